/*
 * Builds a form that lets the user pick or create a translation key, edit its text in every
 * project language and insert a call expression for it. The constructor loads languages and
 * categories from the session, seeds the key token and one text token per language, and starts a
 * first background search. The updater either rereads translations for the key or translates from
 * the language being edited, then searches again. Searches run on a single-thread scheduler, and
 * their rows reach the proposal table on the event thread. Context language, category and the
 * include-category box are static, so they carry over between dialogs. On OK, translations are
 * written or replaced according to the key's link state, and the replacement expression is built.
 */
package solvitix.editor.features.i18n;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import solvitix.gui.OkCancelFormsPane;
import solvitix.gui.UIModelElement;
import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.util.Timeout;

public class InternationalizationFrame2 extends OkCancelFormsPane implements InternationalizationFrameInterface {
    /**
     * Matches each '<' so updateFitsTable can escape it as &lt; before wrapping cell text in HTML;
     * selectRow turns the escape back into '<'.
     */
    private final static Pattern LESS_THAN_PATTERN = Pattern.compile("<");

    private final Session session;

    /**
     * Maps language code to display name, as returned first by langSearchByValue;
     * addNewLanguageAction adds entries whose display name is the code itself.
     */
    private final Map<String, String> languages;

    /**
     * Position of each language in the iteration order of languages; a row's translation for a
     * language sits at that position plus 2, after key and category. Rebuilt whenever a language
     * is added.
     */
    private Map<String, Integer> languagesIndexes;

    /**
     * Category names offered in the category combo, taken from the second element of the search
     * result.
     */
    private final Set<String> categories;

    /**
     * Shared by all dialogs, so the chosen context language survives closing; null means none is
     * chosen. It picks which language column the proposal table shows and, when no key is given,
     * keeps the input text as translation text.
     */
    private static String currentLanguage = null;

    /**
     * Last category chosen in any dialog; it becomes the initial selection when the caller passes
     * no category.
     */
    private static Object currentCategory = null;

    /**
     * Passed to createReplacement to choose the form of the inserted call.
     */
    private final Long typeOfConnectedObject;

    private final JComponent categoryLabel;

    private final JComboBox categorySelectionComboBox;

    /**
     * Created once and reused by later dialogs, so its checked state carries over;
     * createReplacement adds the category argument only while it is checked.
     */
    private static JCheckBox includeCategoryCheckBox;

    private final KeyToken keyToken;

    /**
     * Text token per language code, filled in createTranslationFields and extended by
     * addNewLanguageAction.
     */
    private Map<String, TranslationToken> translation;

    private final JTable proposalTable;

    /**
     * Rows from the last search: key, category, then one value per language in languagesIndexes
     * order. updateFitsTable replaces the list whole, and the table model reads this field on
     * every call.
     */
    private List<Object[]> proposalData;

    private final JComboBox transformationComboBox;

    /**
     * Expression built by createReplacement after a successful write; stays null when the write
     * fails or is cancelled.
     */
    private String replacement;

    /**
     * Language whose text was last edited; a non-empty value makes updateTranslationsAction
     * translate from it when the key is not changing.
     */
    private String actualChangingLanguage = null;

    /**
     * Kept so addNewLanguageAction can remove the current form panel before building a new one.
     */
    private DefaultFormBuilder lastFormBuilder;

    /**
     * Builds components in dependency order: keyToken and the category combo must exist before
     * createTranslationFields, which may run updateTranslationsAction and read both. The scheduler
     * and updater fields are initialised before this body runs, even though they are declared
     * further down.
     */
    public InternationalizationFrame2(final Session session, String inputText, final String code, final Long typeOfConnectedObject,
                                      String inputKey, String inputCategory) throws OmeaException {
        super(Language.getText("editor.lang-i18n"));
        this.session = session;

        this.typeOfConnectedObject = typeOfConnectedObject;
        // searchResults[0] is the language map and [1] the category set; a remembered language the
        // session no longer knows is dropped, so later lookups in languagesIndexes find every
        // chosen language.
        final Object[] searchResults = session.langSearchByValue(true, currentLanguage, null, true);
        languages = (Map<String, String>) searchResults[0];
        if (currentLanguage != null && !languages.containsKey(currentLanguage)) {
            currentLanguage = null;
        }
        languagesIndexes = createLanguagesIndexes();
        categories = (Set<String>) searchResults[1];

        // An empty key counts as no key; a given key without a category is looked up under the
        // empty category.
        if (inputKey != null) {
            if (inputKey.isEmpty()) {
                inputKey = null;
            } else if (inputCategory == null) {
                inputCategory = "";
            }
        }
        // Without a key there is nothing to link to. If no context language is set, the input text
        // itself is proposed as the key and the translation tokens start without text; with a
        // language set, the text stays as translation text.
        boolean doNotLink = false;
        if (inputKey == null) {
            if (InternationalizationFrame2.currentLanguage == null) {
                inputKey = inputText;
                inputText = null;
            }
            doNotLink = true;
        }

        keyToken = new KeyToken(this, inputKey, languages);
        // The check box is static; only the first dialog creates it.
        if (InternationalizationFrame2.includeCategoryCheckBox == null) {
            InternationalizationFrame2.includeCategoryCheckBox = createIncludeCategoryCheckBox();
        }
        categoryLabel = createCategoryLabel(code);
        categorySelectionComboBox = createCategorySelectionComboBox(inputCategory);
        // Must be set before the table is built, because the model reads proposalData for its row
        // count.
        proposalData = new ArrayList<>();
        proposalTable = createProposalTable(session);
        createTranslationFields(inputKey, inputCategory, inputText, doNotLink);
        transformationComboBox = createTransformationComboBox();

        // A known key fills the translation fields from the database; updateFromKeyAction returns
        // true only when translations exist for it, and only then is the key token linked.
        if (inputKey != null) {
            if (updateFromKeyAction(false) && !doNotLink) {
                keyToken.link();
            }
        }

        // Runs the first proposal search on the scheduler; its results appear asynchronously.
        search();

        // force okButton to appear:
        setOkButtonUpdaterEnabled(true);
        // the searches end with the dialog
        addDisposal(() -> {
            updater.stop();
            scheduler.shutdown();
        });
    }

    /**
     * Numbers languages 0, 1, 2 in keySet order; e.g. keys iterated as de, en give de→0 and en→1,
     * so en's text lives at row index 3.
     */
    private Map<String, Integer> createLanguagesIndexes() {
        Map<String, Integer> languagesIndexes = new HashMap<>();
        int index = 0;
        for (String language : languages.keySet()) {
            languagesIndexes.put(language, index++);
        }
        return languagesIndexes;
    }

    private static JCheckBox createIncludeCategoryCheckBox() {
        JCheckBox includeCategoryCheckBox = new JCheckBox(Language.getText("editor.lang-i18n.include-category"), false);
        includeCategoryCheckBox.setToolTipText(Language.getText("editor.lang-i18n.include-category-hint"));
        return includeCategoryCheckBox;
    }

    /**
     * With a non-empty code the label behaves as a link: a click selects code as the category and
     * clears the include-category box; otherwise a plain label is returned.
     */
    private JComponent createCategoryLabel(final String code) {
        if (code != null && code.length() > 0) {
            final JLabel categoryLabel = new JLabel(Language.getText("editor.lang-i18n.category"));
            categoryLabel.setToolTipText(Language.getText("editor.lang-i18n.retrieve-category"));
            categoryLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            categoryLabel.addMouseListener(new MouseListener() {
                public void mouseClicked(MouseEvent e) {
                    categoryLabel.requestFocusInWindow();
                    // The selection is deferred to a later event-thread turn, after the focus
                    // request has been queued.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            categorySelectionComboBox.setSelectedItem(code);
                        }
                    });
                    includeCategoryCheckBox.setSelected(false);
                }

                public void mousePressed(MouseEvent e) {
                }

                public void mouseReleased(MouseEvent e) {
                }

                public void mouseEntered(MouseEvent e) {
                    // Hover styles the label as a hyperlink: blue, underlined text.
                    Map<TextAttribute, Integer> fontAttributes = new HashMap<>();
                    fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                    categoryLabel.setForeground(Color.blue);
                    categoryLabel.setFont(categoryLabel.getFont().deriveFont(fontAttributes));
                }

                public void mouseExited(MouseEvent e) {
                    // Restores black text and resets the underline attribute set on hover.
                    Map<TextAttribute, Integer> fontAttributes = new HashMap<>();
                    fontAttributes.put(TextAttribute.UNDERLINE, -1);
                    categoryLabel.setForeground(Color.black);
                    categoryLabel.setFont(categoryLabel.getFont().deriveFont(fontAttributes));
                }
            });
            return categoryLabel;
        } else {
            return new JLabel(Language.getText("editor.lang-i18n.category"));
        }
    }

    /**
     * Each item's element is a wrapper prefix used by createReplacement; the first item has a null
     * element, meaning no wrapping.
     */
    private static JComboBox createTransformationComboBox() {
        JComboBox transformationComboBox = new JComboBox(new Object[]{
                new UIModelElement(null, Language.getText("editor.lang-i18n.no-transformation")),
                new UIModelElement("$text.toLower", Language.getText("editor.lang-i18n.to-lower")),
                new UIModelElement("$text.toUpper", Language.getText("editor.lang-i18n.to-upper")),
                new UIModelElement("$text.toUpperFirst", Language.getText("editor.lang-i18n.first-upper")),
                new UIModelElement("$text.toInitCap", Language.getText("editor.lang-i18n.capitalize"))
        });
        transformationComboBox.setToolTipText(Language.getText("editor.lang-i18n.transformation-hint"));
        return transformationComboBox;
    }

    /**
     * Creates one token per language. Without a key every token starts with inputText; with a key
     * each token is put into the map before setFromDB, so a database error on one language is
     * shown, that token stays in the map and the loop continues.
     */
    private void createTranslationFields(final String inputKey, final String inputCategory, final String inputText, final boolean doNotLink) {
        translation = new HashMap<>();
        for (String language : languages.keySet()) {
            if (inputKey == null) {
                translation.put(language, new TranslationToken(language, true, this, inputText));
            } else {
                try {
                    TranslationToken translationToken = new TranslationToken(language, doNotLink, this, null);
                    translation.put(language, translationToken);
                    translationToken.setFromDB(session, inputKey, inputCategory, inputText);
                } catch (OmeaException e) {
                    Messages.showErrorMessage(e);
                }
            }
        }
        // With no key but a context language set, the input text is treated as typed in that
        // language and translated to the others at once.
        if (inputKey == null && currentLanguage != null) {
            actualChangingLanguage = currentLanguage;
            updateTranslationsAction();
        }
    }

    /**
     * Builds the read-only three-column proposal table (key, category, translation in the context
     * language), sorted by key with rows of the current category first.
     */
    private JTable createProposalTable(final Session session) {
        // Tints each cell by how the row's key compares with the key field: green on exact match,
        // yellow when equal ignoring case, gray otherwise.
        final TableCellRenderer renderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                final Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                Color background = table.getBackground();
                Color mixWith;
                if (isSelected) {
                    // Selected rows start from a half-and-half mix of selection and table
                    // background.
                    background = mixColors(table.getSelectionBackground(), background, 0.5f);
                }
                String text = table.getModel().getValueAt(table.convertRowIndexToModel(row), 0).toString();
                if (text == null) {
                    text = "";
                }
                String pattern = keyToken.getText();
                mixWith = text.equals(pattern) ? Color.GREEN : text.equalsIgnoreCase(pattern) ? Color.YELLOW : Color.GRAY;
                // The tint is weak: at 0.15, pure green 255 over a channel of 0 gives
                // (int)(255*0.15 + 0*0.85) = 38.
                result.setBackground(mixColors(mixWith, background, 0.15f));
                return result;
            }

            private Color mixColors(Color c1, Color c2, float f) {
                return new Color(blend(c1.getRed(), c2.getRed(), f), blend(c1.getGreen(), c2.getGreen(), f), blend(c1.getBlue(), c2.getBlue(), f));
            }

            // Linear blend per channel, truncated, with f the weight of a: f = 0.5, a = 200, b =
            // 100 gives 150.
            private int blend(int a, int b, float f) {
                return (int) (a * f + b * (1 - f));
            }
        };

        final TableModel model = new DefaultTableModel(new Object[] {
                Language.getText("editor.lang-i18n.key"),
                Language.getText("editor.lang-i18n.category"),
                Language.getText("editor.lang-i18n.translation")}, 0){
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public Object getValueAt(int row, int col) {
                // Column 2 maps to the context language's slot in the row; with no language chosen
                // it shows row index 2, the first language in languagesIndexes order.
                if (col == 2 && currentLanguage != null) {
                    // rows found before a language was added have no column for it
                    int column = languagesIndexes.get(currentLanguage) + 2;
                    return column < proposalData.get(row).length ? proposalData.get(row)[column] : null;
                } else {
                    return proposalData.get(row)[col];
                }
            }

            @Override
            public int getRowCount() {
                return proposalData.size();
            }

            @Override
            public Class getColumnClass(int c) {
                // Key and translation columns hold TableCell objects, which the sorter orders with
                // the category-aware comparator below.
                return (c == 0 || c == 2) ? TableCell.class : String.class;
            }
        };

        // Every column uses the tinting renderer, whatever its class.
        JTable table = new JTable(model) {
            public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
                return renderer;
            }
        };
        final TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        // Puts cells of the currently selected category ahead of the others. The sign is inverted
        // when the primary sort key is descending, so after the sorter reverses the order those
        // rows still stay on top. The categories compared are the raw values captured by
        // updateFitsTable, before HTML wrapping.
        final Comparator<TableCell> comparator = new Comparator<TableCell>() {
            public int compare(TableCell o1, TableCell o2) {
                if (o1 != o2) {
                    String c1 = (String) o1.getCategory();
                    String c2 = (String) o2.getCategory();
                    if (c1 == null ? c2 != null : !c1.equals(c2)) {
                        final String currentCategory = getCurrentCategory();
                        if (c1 != null && c1.equals(currentCategory)) {
                            if (sorter.getSortKeys().get(0).getSortOrder() == SortOrder.DESCENDING) {
                                return 1;
                            }
                            return -1;
                        } else if (c2 != null && c2.equals(currentCategory)) {
                            if (sorter.getSortKeys().get(0).getSortOrder() == SortOrder.DESCENDING) {
                                return -1;
                            }
                            return 1;
                        }
                    }
                }

                // Same category, or neither in the current one: case-insensitive order by the
                // cells' text.
                final String c1 = o1.toString().toUpperCase();
                final String c2 = o2.toString().toUpperCase();

                return c1.compareTo(c2);
            }
        };
        sorter.setComparator(0, comparator);
        sorter.setComparator(2, comparator);

        // The initial order is ascending by key.
        final List<RowSorter.SortKey> sortKeys = new ArrayList<>();
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));

        sorter.setSortKeys(sortKeys);
        table.setRowSorter(sorter);
        table.addMouseListener(new MouseAdapter() {
            // A double click also delivers a single click first, so the row is loaded before onOK
            // runs.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    selectRow(e);
                }
                if (e.getClickCount() >= 2) {
                    onOK();
                }
            }

            private void selectRow(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (row == -1) {
                    return;
                }
                row = table.convertRowIndexToModel(row);
                if (keyToken.isLinked()) {
                    keyToken.link();
                }
                // updateFitsTable wraps cell text as <html>...</html>; stripping 6 leading and 7
                // trailing characters and turning &lt; back into < recovers the raw value. Only
                // values longer than 12 characters are stripped, since the wrapper alone is 13:
                // <html>ui</html> (15 characters) gives ui.
                String category = (String) table.getModel().getValueAt(row, 1);
                if (category != null) {
                    int length = category.length();
                    if (length > 12) {
                        category = category.substring(6, length - 7).replaceAll("&lt;", "<");
                    }
                }
                try {
                    // The key cell is unwrapped the same way through its toString, without a
                    // length check.
                    String key = table.getModel().getValueAt(row, 0).toString();
                    key = key.substring(6, key.length() - 7).replaceAll("&lt;", "<");

                    // The key, the category and every language's text are then reloaded from the
                    // database for the chosen row.
                    keyToken.setKeyFromDb(key);
                    categorySelectionComboBox.setSelectedItem(category);

                    for (String language : languages.keySet()) {
                        translation.get(language).setFromDB(session, key, category, null);
                    }
                } catch (OmeaException ex) {
                    Messages.showErrorMessage(ex);
                }
            }
        });
        return table;
    }

    /**
     * Item 0 is a UIModelElement with a null element that stands for no category filter;
     * getCurrentCategory maps it to null. The combo is editable, so a typed category not in the
     * list is used as typed.
     */
    private JComboBox createCategorySelectionComboBox(final String currentCategory) {
        Object[] categoriesWithNull = new Object[categories.size() + 1];
        categoriesWithNull[0] = new UIModelElement(null, Language.getText("editor.lang-i18n.search-category-null"));
        int index = 1;
        for (String category : categories) {
            categoriesWithNull[index++] = category;
        }

        final JComboBox categoryField = new JComboBox<>(new DefaultComboBoxModel(categoriesWithNull));
        categoryField.setEditable(true);
        categoryField.getEditor().getEditorComponent().setFont(UIManager.getFont("TextField.font"));
        // An explicit category from the caller wins over the one remembered from the last dialog.
        if (currentCategory != null) {
            categoryField.setSelectedItem(currentCategory);
        } else {
            categoryField.setSelectedItem(InternationalizationFrame2.currentCategory);
        }
        categoryField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Remembers the choice for later dialogs and marks the key as changing, so the
                // next updater run rereads translations for key and category. The table is
                // refreshed because comparator order depends on the category.
                InternationalizationFrame2.currentCategory = categoryField.getSelectedItem();
                keyToken.setKeyChanging(true);
                updater.start();
                ((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
                proposalTable.repaint();
            }
        });
        return categoryField;
    }

    /**
     * Builds the context-language chooser: a combo for more than three languages, otherwise one
     * toggle button per language plus an add-language button.
     */
    private JPanel createLanguagePanel() {
        final JPanel languagePanel = new JPanel();
        languagePanel.setLayout(new BoxLayout(languagePanel, BoxLayout.LINE_AXIS));

        if (languages.size() > 3) {
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            UIModelElement<String> entryToSelect = null;
            // The combo brackets the languages with two plain String items: no-language first,
            // add-language last. Language items are UIModelElements whose element is the code.
            model.addElement(Language.getText("editor.lang-i18n.no-language"));
            for (Map.Entry<String, String> entry : languages.entrySet()) {
                final UIModelElement<String> langEntry = new UIModelElement<>(entry.getKey(), entry.getKey() + '(' + entry.getValue() + ')');
                if (entry.getKey().equals(currentLanguage)) {
                    entryToSelect = langEntry;
                }
                model.addElement(langEntry);
            }
            model.addElement(Language.getText("editor.lang-i18n.add-language"));
            final JComboBox languageCombo = new JComboBox(model);
            if (entryToSelect != null) {
                languageCombo.setSelectedItem(entryToSelect);
            } else {
                languageCombo.setSelectedItem(Language.getText("editor.lang-i18n.no-language"));
            }
            languageCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (languageCombo.getSelectedItem() == null) {
                        return;
                    }
                    // String items are the two bracketing entries; choosing add-language opens the
                    // add dialog but leaves currentLanguage unchanged.
                    if (languageCombo.getSelectedItem() instanceof String) {
                        if (languageCombo.getSelectedItem().equals(Language.getText("editor.lang-i18n.no-language"))) {
                            InternationalizationFrame2.currentLanguage = null;
                        } else if (languageCombo.getSelectedItem().equals(Language.getText("editor.lang-i18n.add-language"))) {
                            addNewLanguageAction();
                        }
                    } else {
                        InternationalizationFrame2.currentLanguage = ((UIModelElement<String>) languageCombo.getSelectedItem()).getElement();
                    }
                    ((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
                    proposalTable.repaint();
                }
            });
            languageCombo.setToolTipText(Language.getText("editor.lang-i18n.set-context-language"));

            languagePanel.add(languageCombo);
        } else {
            // Toggle buttons keyed by language code. Only one stays selected, because selecting
            // one clears the button of the previous currentLanguage; the button text is the code,
            // so it becomes currentLanguage directly.
            final HashMap<String, JToggleButton> languageButtons = new HashMap<>();
            for (Map.Entry<String, String> entry : languages.entrySet()) {
                final JToggleButton toggleToolBarButton = new JToggleButton(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        JToggleButton button = (JToggleButton) e.getSource();
                        if (button.isSelected()) {
                            if (currentLanguage != null) {
                                languageButtons.get(currentLanguage).setSelected(false);
                            }
                            InternationalizationFrame2.currentLanguage = button.getText();
                        } else {
                            InternationalizationFrame2.currentLanguage = null;
                        }
                        ((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
                        proposalTable.repaint();
                    }
                });
                toggleToolBarButton.setText(entry.getKey());
                toggleToolBarButton.setToolTipText(Language.getText("editor.lang-i18n.set-context-language"));
                languageButtons.put(entry.getKey(), toggleToolBarButton);
            }
            if (currentLanguage != null) {
                languageButtons.get(currentLanguage).setSelected(true);
            }

            // Buttons are added in HashMap value order, not in the order of languages.
            for (JToggleButton button : languageButtons.values()) {
                languagePanel.add(button);
            }
            final JButton addLanguage = new JButton(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    addNewLanguageAction();
                }
            });
            addLanguage.setText(Language.getText("editor.lang-i18n.add-language"));
            addLanguage.setToolTipText(Language.getText("editor.lang-i18n.add-language-hint"));
            // The add button takes a toggle button's preferred width and the taller of the two
            // preferred heights, so it lines up with them.
            if (!languageButtons.isEmpty()) {
                // nominal height:
                JToggleButton button = languageButtons.values().iterator().next();
                addLanguage.setSize(button.getWidth(), Math.max(button.getHeight(), addLanguage.getHeight()));
                addLanguage.setPreferredSize(new Dimension((int) button.getPreferredSize().getWidth(), (int) Math.max(
                        button.getPreferredSize().getHeight(), addLanguage.getPreferredSize().getHeight())));
            }
            languagePanel.add(addLanguage);
        }
        return languagePanel;
    }

    /**
     * Seven layout columns: label, gap, growing field, zero gap, link button, gap, language combo;
     * a span of 7 covers a full row. addNewLanguageAction calls this again, so each call builds
     * new language and translation panels and records the builder in lastFormBuilder.
     */
    protected DefaultFormBuilder defineLayout() {
        final DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(
                "left:p, 4dlu, p:grow, 0dlu, p, 4dlu, p", ""));

        formBuilder.append(createLanguagePanel(), 7);
        formBuilder.nextLine();
        formBuilder.append(keyToken.getLabel());
        formBuilder.append(keyToken.getKeyField());
        formBuilder.append(keyToken.getLinkButton());
        formBuilder.append(keyToken.getKeyLanguageCombo());
        formBuilder.nextLine();
        formBuilder.append(categoryLabel);
        formBuilder.append(categorySelectionComboBox, 3);
        formBuilder.append(includeCategoryCheckBox);
        formBuilder.nextLine();
        createTranslationTokens(formBuilder);
        formBuilder.nextLine();
        formBuilder.appendRelatedComponentsGapRow();
        formBuilder.nextLine();
        // Only the proposal table row grows vertically.
        formBuilder.appendRow("fill:pref:grow");
        formBuilder.append(createScrollPane(proposalTable, 300, 100), 7);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.transformation"), transformationComboBox, 5);
        formBuilder.nextLine();

        lastFormBuilder = formBuilder;
        return formBuilder;
    }

    /**
     * Stacks one label and scrolled text area per language inside an outer scroll pane. Listeners
     * fit each text area's pane to its content, up to 80 px, and the outer pane to the stacked
     * panel, up to 150 px.
     */
    private void createTranslationTokens(DefaultFormBuilder formBuilder) {
        DefaultFormBuilder translationBuilder = new DefaultFormBuilder(new FormLayout("left:p, 4dlu, p:grow", ""));
        final JScrollPane translationsPane = new JScrollPane(translationBuilder.getPanel());
        for (final TranslationToken translationEntry : translation.values()) {
            final JScrollPane scrollTranslation = new JScrollPane(translationEntry.getTextArea());
            scrollTranslation.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            translationEntry.getTextArea().addComponentListener(new ComponentListener() {
                public void componentResized(ComponentEvent e) {
                    updateTranslationToken(scrollTranslation, translationEntry.getTextArea(), 5, 80);
                }

                public void componentMoved(ComponentEvent e) {
                }

                public void componentShown(ComponentEvent e) {
                }

                public void componentHidden(ComponentEvent e) {
                }
            });
            translationEntry.getTextArea().getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    updateTranslationToken(scrollTranslation, translationEntry.getTextArea(), 5, 80);
                }

                public void removeUpdate(DocumentEvent e) {
                    updateTranslationToken(scrollTranslation, translationEntry.getTextArea(), 5, 80);
                    // After text is removed the inner pane shrinks at once; the outer pane is
                    // resized on a later event-thread turn, once that change has been laid out.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateTranslationToken(translationsPane, translationBuilder.getPanel(), 3, 150);
                        }
                    });
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });

            translationBuilder.append(translationEntry.getLabel(), scrollTranslation);
            translationBuilder.nextLine();
        }
        // Growth of the stacked panel resizes the outer pane.
        translationBuilder.getPanel().addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                updateTranslationToken(translationsPane, translationBuilder.getPanel(), 3, 150);
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });
        translationsPane.setBorder(null);
        formBuilder.append(translationsPane, 7);
    }

    /**
     * Sets the pane's preferred height to the inner height plus correction plus a visible
     * horizontal bar's height, capped at max: inner 60, correction 5, no bar gives 65, while inner
     * 100 with max 80 gives 80. The width is kept. The window takes its new preferred size as its
     * minimum and is enlarged and repacked only when that size exceeds the current one in either
     * dimension; this method never shrinks it.
     */
    private void updateTranslationToken(JScrollPane scrollComponent, JComponent innerComponent, int correction, int max) {
        scrollComponent.setPreferredSize(new Dimension(scrollComponent.getPreferredSize().width,
                Math.min(innerComponent.getPreferredSize().height + correction + (
                        scrollComponent.getHorizontalScrollBar().isVisible() ? scrollComponent.getHorizontalScrollBar().getHeight() : 0),
                        max)));
        Window window = SwingUtilities.getWindowAncestor(this);
        Dimension preferredSize = window.getPreferredSize();
        Dimension currentSize = window.getSize();
        if (!currentSize.equals(preferredSize)) {
            window.setMinimumSize(preferredSize);
            if (preferredSize.getHeight() > currentSize.getHeight() || preferredSize.getWidth() > currentSize.getWidth()) {
                window.setSize(preferredSize);
                window.pack();
            }
        }
        validate();
    }

    /**
     * Records which language the user is editing and clears the key-changing flag, so the next
     * updater run translates from this language instead of rereading the key.
     */
    public void setActualChangingLanguage(String actualChangingLanguage) {
        this.actualChangingLanguage = actualChangingLanguage;
        keyToken.setKeyChanging(false);
    }

    public String getReplacement() {
        return replacement;
    }

    /**
     * null restores the default OK label.
     */
    public void setOkButtonText(String text) {
        if (text == null) {
            okButton.setText(CommonsLanguage.getText("generics.ok"));
        } else {
            okButton.setText(text);
        }
    }

    /**
     * Returns the element of a UIModelElement item (null for the no-filter entry), otherwise the
     * selected or typed String.
     */
    private String getCurrentCategory() {
        return categorySelectionComboBox.getSelectedItem() instanceof UIModelElement ? (String) ((UIModelElement) categorySelectionComboBox.getSelectedItem()).getElement() : (String) categorySelectionComboBox.getSelectedItem();
    }

    /**
     * One worker thread, so searches and translation runs execute one at a time in submission
     * order; disposal shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public JDialog showAsDialog(final Component parent, Dialog.ModalityType modality) {
        return super.showAsDialog(parent, modality);
    }

    /**
     * Runs off the event thread: gathers each language's non-empty text and queries matching
     * translations. When some texts exist and the key field is empty, the key is passed as null so
     * only the texts filter; otherwise the key text is passed too. The rows reach updateFitsTable
     * on the event thread.
     */
    private void search() {
        scheduler.execute(new Runnable() {
            public void run() {
                try {
                    final Map<String, String> params = new HashMap<>();
                    for (TranslationToken translationToken : translation.values()) {
                        if (translationToken.getText() != null && !translationToken.getText().isEmpty()) {
                            params.put(translationToken.getLanguage(), translationToken.getText());
                        }
                    }
                    final List<Object[]> fitResults;
                    if (!params.isEmpty() && keyToken.getText() != null && keyToken.getText().isEmpty()) {
                        fitResults = session.langGetFilteredTranslation(null, params);
                    } else {
                        fitResults = session.langGetFilteredTranslation(keyToken.getText(), params);
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            updateFitsTable(fitResults);
                        }
                    });
                } catch (OmeaException e) {
                    Messages.showErrorMessage(e);
                }
            }
        });
    }

    /**
     * Replaces the table data with the new rows. Every String cell is escaped and wrapped, e.g.
     * a<b becomes <html>a&lt;b</html>; the key and language cells are then wrapped in TableCell
     * objects carrying the row's raw category, read before wrapping, while the category cell stays
     * a wrapped String. With null rows the old data stays, but the table is still refreshed.
     */
    private void updateFitsTable(List<Object[]> rows) {
        if (rows != null) {
            proposalData = rows;
            for (Object[] objects : proposalData) {
                final Object category = objects[1];
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] instanceof String) {
                        objects[i] = "<html>" + LESS_THAN_PATTERN.matcher((String) objects[i]).replaceAll("&lt;") + "</html>";
                    }
                }
                objects[0] = new TableCell(objects[0], category);
                for (int i = 2; i < objects.length; i++) {
                    objects[i] = new TableCell(objects[i], category);
                }
            }
        }
        ((AbstractTableModel) proposalTable.getModel()).fireTableDataChanged();
        proposalTable.revalidate();
        proposalTable.repaint();
    }

    /**
     * Timeout, built with a value of 500, that runs updateTranslationsAction; category changes
     * start it and disposal stops it.
     */
    protected final Timeout updater = new Timeout(500, new Runnable() {
        public void run() {
            updateTranslationsAction();
        }
    });

    /**
     * If the key is being changed, rereads translations for the key and searches. Otherwise, if a
     * language is being edited, a scheduler task translates from it, lets the key token derive a
     * key from the key language's text and the current category, and then queues a fresh search
     * behind itself on the same scheduler. With neither, nothing happens.
     */
    private void updateTranslationsAction() {
        if (keyToken.isKeyChanging()) {
            updateFromKeyAction(false);
            search();
        } else if (actualChangingLanguage != null && !actualChangingLanguage.isEmpty()) {
            scheduler.execute(new Runnable() {
                public void run() {
                    translateToOtherLanguages(actualChangingLanguage, false);
                    try {
                        keyToken.autoModifyKeyFromText(translation.get(keyToken.getKeyLanguage()).getText(),
                                getCurrentCategory(), session);
                        search();
                    } catch (OmeaException e) {
                        Messages.showErrorMessage(e);
                    }
                }
            });
        }
    }

    /**
     * Looks up the key's translations for the current category; if any exist they replace the
     * token texts and true is returned. If none exist and the key is unlinked with a key language,
     * that language's text is set from the key and translated into the others. Every other path,
     * including a database error that is shown, returns false.
     */
    public boolean updateFromKeyAction(boolean forceUpdate) {
        try {
            final String category = getCurrentCategory();
            final Map<String, String> translationFromDB = keyToken.checkDB(session, category);
            if (translationFromDB == null) {
                if (!keyToken.isLinked()) {
                    String keyLanguage = keyToken.getKeyLanguage();
                    if (keyLanguage != null) {
                        translation.get(keyLanguage).setFromKey(keyToken.getText(), forceUpdate);
                        translateToOtherLanguages(keyLanguage, false);
                        return false;
                    }
                }
                return false;
            } else {
                for (Map.Entry<String, String> translationEntry : translationFromDB.entrySet()) {
                    translation.get(translationEntry.getKey()).setText(translationEntry.getValue());
                }
                return true;
            }
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            return false;
        }
    }

    /**
     * Passes the source text to every token, the source one included; forceTranslate goes through
     * unchanged.
     */
    void translateToOtherLanguages(final String fromLanguage, final boolean forceTranslate) {
        final String textToTranslate = translation.get(fromLanguage).getText();
        for (TranslationToken translationToken : translation.values()) {
            translationToken.translate(fromLanguage, textToTranslate, forceTranslate);
        }
    }

    /**
     * A non-null result marks the invalid field: an empty key returns the key token, and null
     * means the form is valid.
     */
    public Object validateFields() {
        if (keyToken.getText().isEmpty()) {
            return keyToken;
        }
        return null;
    }

    /**
     * Collects every language's text, ordered by code in a TreeMap, and writes it according to the
     * key's link state. Returns true only when a write succeeded; cancelling a prompt or a failed
     * write returns false.
     */
    public boolean executeAction() {
        final String category = getCurrentCategory();
        final Map<String, String> translationsMap = new TreeMap<>();
        for (TranslationToken translationEntry : translation.values()) {
            translationsMap.put(translationEntry.getLanguage(), translationEntry.getText());
        }

        if (keyToken.getState() == KeyToken.State.UNLINKED) {
            final Object[] options = {Language.getText("editor.lang-i18n.warning.yes"),
                    Language.getText("editor.lang-i18n.warning.no")};
            int confirmation = JOptionPane.showOptionDialog(this, Language.getText("editor.lang-i18n.warning.overwriteKey", keyToken.getText()),
                    Language.getText("editor.lang-i18n.warning.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[0]);
            // Option 1 (no) or closing the prompt cancels.
            if (confirmation == 1 || confirmation == JOptionPane.CLOSED_OPTION) {
                return false;
            }

            if (createTranslation(category, translationsMap)) {
                return true;
            }
        } else if (keyToken.getState() == KeyToken.State.LINKED_UNCHANGED) {
            if (createTranslation(category, translationsMap)) {
                return true;
            }
        } else if (keyToken.getState() == KeyToken.State.LINKED_CHANGED) {
            // replaceTranslation deletes the linked key's entry first, then writes under the
            // current key text.
            if (replaceTranslation(category, translationsMap)) {
                return true;
            }
        } else if (keyToken.getState() == KeyToken.State.LINKED_CONFLICT) {
            final Object[] options = {Language.getText("editor.lang-i18n.warning.delete-previous-and-overwrite-new"),
                    Language.getText("editor.lang-i18n.warning.only-overwrite-new"),
                    Language.getText("editor.lang-i18n.warning.cancel")};
            // The default is cancel (index 2). Index 0 deletes the linked key and writes; index 1
            // writes the new key and keeps the old one.
            int i = JOptionPane.showOptionDialog(this, Language.getText("editor.lang-i18n.warning.overwrite-message", keyToken.getLinkedKey(), keyToken.getText()),
                    Language.getText("editor.lang-i18n.warning.title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[2]);
            if (i == 2 || i == JOptionPane.CLOSED_OPTION) {
                return false;
            } else if (i == 1) {
                if (createTranslation(category, translationsMap)) {
                    return true;
                }
            } else if (i == 0) {
                if (replaceTranslation(category, translationsMap)) {
                    return true;
                }
            }
        } else {
            // Any other state writes without asking.
            if (createTranslation(category, translationsMap)) {
                return true;
            }
        }
        return false;
    }

    /**
     * replacement is built only after the write returns without an exception.
     */
    private boolean createTranslation(String category, Map<String, String> translationsMap) {
        try {
            session.langWriteTranslations(category, keyToken.getText(), translationsMap);
            replacement = createReplacement(typeOfConnectedObject);
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * The delete uses getLinkedKey and the write uses getText, so a renamed key moves its
     * translations under the new name in the current category.
     */
    private boolean replaceTranslation(String category, Map<String, String> translationsMap) {
        try {
            session.langDeleteTranslation(keyToken.getLinkedKey(), category);
            session.langWriteTranslations(category, keyToken.getText(), translationsMap);
            replacement = createReplacement(typeOfConnectedObject);
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            return false;
        }
        return true;
    }

    /**
     * Builds the inserted call: the Groovy getTranslation form for id 101 or 102, otherwise
     * $#(...). Example: transformation $text.toLower, another id, key title, box checked, category
     * ui gives $text.toLower($#("title", "ui")). With the box checked and no category, an empty ""
     * argument is added; an empty key returns null. Key and category are inserted verbatim.
     */
    private String createReplacement(final Long id) {
        String category = getCurrentCategory();
        if (keyToken.getText() == null || keyToken.getText().length() == 0) {
            return null;
        }
        String transformation = transformationComboBox.getSelectedItem() != null ? (String) ((UIModelElement) transformationComboBox.getSelectedItem()).getElement() : null;
        final StringBuilder builder = new StringBuilder();
        if (transformation != null) {
            builder.append(transformation).append('(');
        }
        if (id != null && (id == 101 || id == 102)) {
            builder.append("palio.Groovy.module(\"lang\").getTranslation(\"");
        } else {
            builder.append("$#(\"");
        }
        builder.append(keyToken.getText()).append('"');
        if (includeCategoryCheckBox.isSelected()) {
            builder.append(", \"");
            if (category != null && category.length() > 0) {
                builder.append(category);
            }
            builder.append('"');
        }
        builder.append(')');
        if (transformation != null) {
            builder.append(')');
        }
        return builder.toString();
    }

    /**
     * Offers every ISO language code from Locale that is not yet in languages; cancelling returns
     * null and nothing happens. After the session adds the chosen code, it is registered with the
     * code as display name, indexes are rebuilt and an empty token is added. The whole form is
     * then rebuilt, because the language panel and translation rows are fixed at layout time.
     */
    private void addNewLanguageAction() {
        String[] isoLanguages = Locale.getISOLanguages();
        List<Object> newLanguageList = new ArrayList<>();
        for (String isoLanguage : isoLanguages) {
            if (!languages.containsKey(isoLanguage)) {
                newLanguageList.add(isoLanguage);
            }
        }
        String selectedLanguage = (String) JOptionPane.showInputDialog(this,
                Language.getText("editor.lang-i18n.newLanguage.text"),
                Language.getText("editor.lang-i18n.newLanguage.title"),
                JOptionPane.PLAIN_MESSAGE,
                null,
                newLanguageList.toArray(),
                null
        );
        if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
            try {
                session.langAddLanguage(selectedLanguage);
                languages.put(selectedLanguage, selectedLanguage);
                languagesIndexes = createLanguagesIndexes();
                translation.put(selectedLanguage, new TranslationToken(selectedLanguage, true, this, ""));
                remove(lastFormBuilder.getPanel());
                add(defineLayout().getPanel(), BorderLayout.CENTER);
                // Relies on the dialog being three parents above this pane; the dialog is
                // repacked, and its minimum size is set so it cannot shrink below the new layout.
                final JDialog jDialog = (JDialog) getParent().getParent().getParent();
                jDialog.pack();
                jDialog.setMinimumSize(jDialog.getPreferredSize());
            } catch (OmeaException e) {
                Messages.showErrorMessage(e);
            }
        }
    }
}
