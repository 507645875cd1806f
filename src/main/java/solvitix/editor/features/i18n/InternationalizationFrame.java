/*
 * Shows a Swing dialog that turns a piece of text into a translation lookup expression and stores
 * translations for it through the Session. It searches existing translations either by value or by
 * category and lists the matches, ranked by how closely they equal the text. The user picks a
 * category and key, edits one translation per language, and can choose a wrapping transformation.
 * A status bar previews the expression, and a key border flags whether the category and key
 * already have translations. The static currentLanguage and currentCategory fields carry the last
 * choices from one dialog to the next: the constructor and preparePane read them and
 * windowDisposed saves them.
 */
package solvitix.editor.features.i18n;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import solvitix.gui.MenuFactory;
import solvitix.gui.OkCancelFormsPane;
import solvitix.gui.UIModelElement;
import solvitix.gui.blinker.BlinkerFactory;
import solvitix.gui.blinker.CautionBlinker;
import solvitix.project.Session;
import solvitix.util.AutoCompleteComboBox;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.utils.TimeoutExecutor;
import torn.util.Disposable;

@SuppressWarnings({"serial"})
public class InternationalizationFrame extends OkCancelFormsPane implements InternationalizationFrameInterface
  {
    private final JComboBox languageField;
    private final JTextField textField;
    private final JRadioButton searchByValue;
    private final JRadioButton searchAllFromCategory;
    private final JComboBox searchCategory;
    private final JTable fitsTable;
    private final AutoCompleteComboBox categoryField;
    private final JCheckBox includeCategoryField;
    // Copies the code passed to the constructor into the category field; it is enabled only when
    // that code is non-empty.
    private final JButton getCategoryButton = new JButton(Language.getText("editor.lang-i18n.retrieve-category"));
    private final JTextField keyField;
    // Receives the language map and the key field; its language combo and copy button are placed
    // next to the key in defineLayout.
    private final CamelKeyTransformation camelKeyTransformation;
    private final JTable translationTable;
    private final JComboBox transformationField;
    private final JLabel statusBar;

    private final Session session;
    // Passed to createReplacement only in executeAction, where type ids 101 and 102 select the
    // Groovy call form instead of the $# form.
    private final Long type;
    // The text being internationalized; the fits renderer, the fits sort and the translation table
    // all compare against it.
    private final String pattern;
    // Shared by every dialog instance; null means no language has been chosen yet, which disables
    // both search modes and skips the fits refresh in searchAction.
    private static String currentLanguage;
    // Carries a category between dialogs: the constructor preselects it, then overwrites it with
    // the code argument, which preparePane consumes once and resets to null.
    private static String currentCategory;
    // Stays null until executeAction has written the translations successfully; getReplacement
    // returns it.
    private String replacement = null;

    @SuppressWarnings({"unchecked"})
    public InternationalizationFrame(final Session session, final String text, String code, final Long type) throws OmeaException
      {
        super(Language.getText("editor.lang-i18n"));
        this.session = session;
        pattern = text;
        this.type = type;

        // The result array is read by position: index 0 is the language map (code to name), index
        // 1 the category set and index 2 the list of fit rows, each holding category, key and
        // translation at indexes 0, 1 and 2.
        final Object[] searchResults = session.langSearchByValue(true, currentLanguage, text, true);
        final Map<String, String> languages = (Map<String, String>) searchResults[0];
        languageField = createLanguageField(languages, currentLanguage);
        textField = new JTextField(text);
        textField.setEditable(false);
        // Value search is preselected only for non-empty text, so empty text falls back to
        // category search; value search also needs a known language to be enabled.
        searchByValue = new JRadioButton(Language.getText("editor.lang-i18n.search-value"), text != null && text.length() > 0);
        searchByValue.setEnabled(currentLanguage != null && text != null && text.length() > 0);
        searchAllFromCategory = new JRadioButton(Language.getText("editor.lang-i18n.search-category"), text == null || text.length() == 0);
        searchAllFromCategory.setEnabled(currentLanguage != null);
        MenuFactory.createRadioGroup(searchByValue, searchAllFromCategory);
        searchCategory = new JComboBox(createCategorySelectionModel((Set<String>) searchResults[1], true));
        searchCategory.setEditable(false);
        searchCategory.setEnabled(searchAllFromCategory.isSelected());
        fitsTable = createFitsTable(session);

        // Built without the null entry, so this combo's items are plain Strings and can be cast
        // directly in executeAction and updateKeyBorder.
        categoryField = new AutoCompleteComboBox(createCategorySelectionModel((Set<String>) searchResults[1], false));
        categoryField.setEditable(true);
        categoryField.getEditor().getEditorComponent().setFont(UIManager.getFont("TextField.font"));
        categoryField.setSelectedItem(currentCategory);
        includeCategoryField = new JCheckBox(Language.getText("editor.lang-i18n.include-category"), true);
        getCategoryButton.setToolTipText(Language.getText("editor.lang-i18n.retrieve-category-tooltip"));
        getCategoryButton.setEnabled(code != null && code.length() > 0);
        keyField = new JTextField();
        revalidateOnChange(keyField);
        camelKeyTransformation = new CamelKeyTransformation(this, keyField, languages);
        translationTable = createTranslationTable(languages);

        // Each element holds the name of the function that createReplacement wraps around the
        // lookup; the first entry holds null, which means no wrapping.
        transformationField = new JComboBox(new Object[]{
                new UIModelElement<String>(null, Language.getText("editor.lang-i18n.no-transformation")),
                new UIModelElement<String>("$text.toLower", Language.getText("editor.lang-i18n.to-lower")),
                new UIModelElement<String>("$text.toUpper", Language.getText("editor.lang-i18n.to-upper")),
                new UIModelElement<String>("$text.toUpperFirst", Language.getText("editor.lang-i18n.first-upper")),
                new UIModelElement<String>("$text.toInitCap", Language.getText("editor.lang-i18n.capitalize")),
        });
        statusBar = hintLabel("", true);

        List<Object[]> fitResults;
        if (searchByValue.isSelected())
            fitResults = (List<Object[]>) searchResults[2];
        else
          {
            final Object selectedCategory = searchCategory.getSelectedItem();
            // The first item of the search combo is a UIModelElement wrapping null, while the
            // other items are Strings, so both kinds must be unwrapped.
            final String category = selectedCategory instanceof UIModelElement ? ((UIModelElement<String>) selectedCategory).getElement() : (String) selectedCategory;
            fitResults = (List<Object[]>) session.langGetAllFromCategory(false, currentLanguage, category)[2];
          }
        updateFitsTable(fitResults);
        // Puts the text into the current language's row of the translation table so that it is
        // saved as that language's translation.
        if (currentLanguage != null)
            updateTranslationTable(null, currentLanguage, text);

        // Used by both radio buttons, the category combo and language changes: it first recomputes
        // which search controls are enabled, then re-queries only when a language is known.
        final ActionListener searchAction = new ActionListener()
          {
            public void actionPerformed(final ActionEvent e)
              {
                try
                  {
                    searchByValue.setEnabled(currentLanguage != null && text != null && text.length() > 0);
                    searchAllFromCategory.setEnabled(currentLanguage != null);
                    searchCategory.setEnabled(currentLanguage != null && searchAllFromCategory.isSelected());
                    if (currentLanguage == null)
                        return;
                    final List<Object[]> fitResults;
                    if (searchByValue.isSelected())
                        fitResults = (List<Object[]>) session.langSearchByValue(false, currentLanguage, text, true)[2];
                    else
                      {
                        final Object selectedCategory = searchCategory.getSelectedItem();
                        fitResults = (List<Object[]>) session.langGetAllFromCategory(false,
                                                                                     currentLanguage,
                                                                                     selectedCategory instanceof UIModelElement ? ((UIModelElement<String>) selectedCategory).getElement() : (String) selectedCategory)[2];
                      }
                    updateFitsTable(fitResults);
                  }
                catch (OmeaException e1)
                  {
                    Messages.showErrorMessage(e1);
                  }
              }
          };

        // Changes of the language combo update the static language, move the text from the old
        // language's row to the new one, then rerun the search.
        languageField.addActionListener(new ActionListener()
          {
            @SuppressWarnings({"unchecked"})
            public void actionPerformed(final ActionEvent e)
              {
                final String lastLanguage = currentLanguage;
                if (languageField.getSelectedItem() == null)
                    return;
                currentLanguage = ((UIModelElement<String>) languageField.getSelectedItem()).getElement();
                // Reselecting the language that is already current is ignored, so the translation
                // row isn't cleared and no query is sent.
                if (currentLanguage.equals(lastLanguage))
                    return;
                updateTranslationTable(lastLanguage, currentLanguage, text);
                searchAction.actionPerformed(e);
              }
          });
        searchByValue.addActionListener(searchAction);
        searchAllFromCategory.addActionListener(searchAction);
        searchCategory.addActionListener(searchAction);

        // Fills the category with the code and clears include-category, which removes the category
        // argument from the generated expression.
        getCategoryButton.addActionListener(new ActionListener()
          {
            public void actionPerformed(final ActionEvent e)
              {
                categoryField.setSelectedItem(code);
                includeCategoryField.setSelected(false);
              }
          });
        updateStatusBar();

        // Recomputes the preview whenever the category, key, include checkbox or transformation
        // changes.
        final class StatusListener implements ActionListener, DocumentListener
          {
            public void actionPerformed(final ActionEvent e)
              {
                updateStatusBar();
              }

            public void insertUpdate(final DocumentEvent e)
              {
                updateStatusBar();
              }

            public void removeUpdate(final DocumentEvent e)
              {
                updateStatusBar();
              }

            public void changedUpdate(final DocumentEvent e)
              {
                updateStatusBar();
              }
          }
        final StatusListener statusListener = new StatusListener();
        categoryField.addActionListener(statusListener);
        ((JTextComponent) categoryField.getEditor().getEditorComponent()).getDocument().addDocumentListener(statusListener);
        keyField.addActionListener(statusListener);
        keyField.getDocument().addDocumentListener(statusListener);
        includeCategoryField.addActionListener(statusListener);
        transformationField.addActionListener(statusListener);

        // Gives feedback on the key field: every edit shows a yellow waiting border and queues
        // this listener on a TimeoutExecutor, and the queued check later asks the session whether
        // the category and key already have translations.
        final class KeyStatusListener implements ActionListener, DocumentListener, TimeoutExecutor.Task, Disposable
          {
            KeyStatusListener()
              {
                categoryField.addActionListener(this);
                keyField.addActionListener(this);
                keyField.getDocument().addDocumentListener(this);
              }

            private final TimeoutExecutor executor = new TimeoutExecutor(1000, this);

            /**
             * Moves back to the Swing event thread with invokeLater before touching the key
             * field's border.
             */
            public void performObjects(final Collection objects) throws Throwable
              {
                SwingUtilities.invokeLater(new Runnable()
                  {
                    public void run()
                      {
                        updateKeyBorder();
                      }
                  });
              }

            /**
             * The key field's border from construction time; it is restored when the key is empty
             * and used as the inner part of the green and yellow compound borders.
             */
            private final Border none = keyField.getBorder();
            private final CautionBlinker red = BlinkerFactory.cautionBlinker(BlinkerFactory.borderTarget(keyField, Color.red));
            private Border green;
            private Border yellow;

            /**
             * An empty key restores the plain border without a session call. Existing translations
             * start the red blink; no translations stop it and show a green ready border.
             */
            private void updateKeyBorder()
              {
                final String category = (String) categoryField.getSelectedItem();
                final String key = keyField.getText();
                if (key == null || key.length() == 0)
                  {
                    keyField.setBorder(none);
                    return;
                  }
                try
                  {
                    final Map<String, String> translations = session.langReadTranslations(category, key);
                    if (translations != null && !translations.isEmpty())
                      {
                        red.startBlinking();
                      }
                    else
                      {
                        red.stopBlinking();
                        // Each compound border is created once, on first use, and then reused.
                        if (green == null)
                            green = BorderFactory.createCompoundBorder(ObjectTransferBorder.readyIndicator.getBorder(getBackground()), none);
                        keyField.setBorder(green);
                      }
                  }
                catch (OmeaException e)
                  {
                    Messages.showErrorMessage(e);
                  }
              }

            /**
             * Stops any red blink before showing the waiting border, so a stale red result isn't
             * shown while the new check is pending.
             */
            public void actionPerformed(final ActionEvent e)
              {
                red.stopBlinking();
                if (yellow == null)
                    yellow = BorderFactory.createCompoundBorder(ObjectTransferBorder.waitingIndicator.getBorder(getBackground()), none);
                keyField.setBorder(yellow);
                executor.addObject(this);
              }

            /**
             * The document callbacks pass null because actionPerformed doesn't use its event.
             */
            public void insertUpdate(final DocumentEvent e)
              {
                actionPerformed(null);
              }

            public void removeUpdate(final DocumentEvent e)
              {
                actionPerformed(null);
              }

            public void changedUpdate(final DocumentEvent e)
              {
                actionPerformed(null);
              }

            /**
             * Stops the blinker and removes the listeners this object added in its constructor;
             * addDisposal registers it so the pane can call this.
             */
            public void dispose()
              {
                red.stopBlinking();
                categoryField.removeActionListener(this);
                keyField.removeActionListener(this);
                keyField.getDocument().removeDocumentListener(this);
              }
          }
        addDisposal(new KeyStatusListener());

        // preparePane later uses this code to start the category field's completion.
        currentCategory = code;
      }

    // With addNull, a UIModelElement wrapping null and carrying the null-category label comes
    // first, followed by the categories in the set's iteration order; for example {a, b} gives
    // [null entry, a, b].
    private static ComboBoxModel createCategorySelectionModel(final Set<String> categories, final boolean addNull)
      {
        if (!addNull)
            return new DefaultComboBoxModel(categories.toArray());
        final Object[] categoriesWithNull = new Object[categories.size() + 1];
        categoriesWithNull[0] = new UIModelElement<String>(null, Language.getText("editor.lang-i18n.search-category-null"));
        int index = 1;
        for (final String category : categories)
            categoriesWithNull[index++] = category;
        return new DefaultComboBoxModel(categoriesWithNull);
      }

    // Uses a 9-column grid: label, gap, field, gap, growing right-aligned column, gap, two
    // trailing columns. A span of 7 fills columns 3 to 9 and a span of 9 the whole row; the
    // category and key rows put extra controls in columns 7 and 9.
    public DefaultFormBuilder defineLayout()
      {
        final DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("right:p, 4dlu, p, 8dlu, right:d:grow, 4dlu, p, 4dlu, p", ""));

        formBuilder.appendSeparator(Language.getText("editor.lang-i18n.current-language-text"));
        formBuilder.append(Language.getText("editor.lang-i18n.current-language"), languageField, 7);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.current-text"), textField, 7);
        formBuilder.nextLine();

        formBuilder.appendSeparator(Language.getText("editor.lang-i18n.fits"));
        formBuilder.append(searchByValue, 9);
        formBuilder.nextLine();
        final FormLayout searchFormLayout = new FormLayout("right:p, 4dlu, p:grow", "");
        final DefaultFormBuilder searchFormBuilder = new DefaultFormBuilder(searchFormLayout);
        searchFormBuilder.append(searchAllFromCategory);
        searchFormBuilder.append(searchCategory);
        formBuilder.append(searchFormBuilder.getPanel(), 9);
        formBuilder.nextLine();
        formBuilder.append(hintLabel(Language.getText("editor.lang-i18n.colors"), false), 9);
        formBuilder.nextLine();
        formBuilder.appendRelatedComponentsGapRow();
        formBuilder.nextLine();
        // The rows before each scroll pane use fill and grow, so extra height goes to the two
        // tables.
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(createScrollPane(fitsTable, 300, 100), 9);

        formBuilder.appendSeparator(Language.getText("editor.lang-i18n.translations"));
        formBuilder.append(Language.getText("editor.lang-i18n.category"), categoryField, 3);
        formBuilder.append(includeCategoryField);
        formBuilder.append(getCategoryButton);
        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.key"), keyField, 3);
        formBuilder.append(camelKeyTransformation.getKeyLanguageField());
        formBuilder.append(camelKeyTransformation.getCopyButton());
        formBuilder.nextLine();
        formBuilder.appendRelatedComponentsGapRow();
        formBuilder.nextLine();
        formBuilder.appendRow("fill:default:grow");
        formBuilder.append(createScrollPane(translationTable, 300, 100), 9);

        formBuilder.nextLine();
        formBuilder.append(Language.getText("editor.lang-i18n.transformation"), transformationField, 7);
        formBuilder.nextLine();
        formBuilder.append(statusBar, 9);
        return formBuilder;
      }

    // Focuses the language combo when no language is known; otherwise it focuses the category and,
    // after pending events, starts completion from the remembered category and clears it so this
    // happens only once.
    @Override
    public void preparePane()
      {
        super.preparePane();
        if (currentLanguage == null)
          {
            languageField.requestFocusInWindow();
          }
        else
          {
            categoryField.requestFocusInWindow();
            if (currentCategory != null)
              {
                SwingUtilities.invokeLater(new Runnable()
                  {
                    public void run()
                      {
                        categoryField.startFromNeighborhood(currentCategory);
                        currentCategory = null;
                      }
                  });
              }
          }
      }

    // Returns null when the key is empty. The category comes from the combo's editor, so typed
    // text counts. For key "greeting", category "ui", include checked and transformation
    // "$text.toUpper", a null id gives $text.toUpper($#("greeting", "ui")), and id 101 gives
    // $text.toUpper(palio.Groovy.module("lang").getTranslation("greeting", "ui")).
    private String createReplacement(final Long id)
      {
        final String category = (String) categoryField.getEditor().getItem();
        final String key = keyField.getText();
        if (key == null || key.length() == 0)
            return null;
        final String transformation = transformationField.getSelectedItem() != null ? ((UIModelElement<String>) transformationField.getSelectedItem()).getElement() : null;
        final StringBuilder builder = new StringBuilder();
        if (transformation != null)
            builder.append(transformation).append('(');
        if (id != null && (id == 101L || id == 102L))
            builder.append("palio.Groovy.module(\"lang\").getTranslation(\"");
        else
            builder.append("$#(\"");
        builder.append(keyField.getText()).append('"');
        // With include checked and an empty category, the category argument is still written, as
        // an empty string literal.
        if (includeCategoryField.isSelected())
          {
            builder.append(", \"");
            if (category != null && category.length() > 0)
                builder.append(category);
            builder.append('"');
          }
        builder.append(')');
        if (transformation != null)
            builder.append(')');
        return builder.toString();
      }

    // Passes no type, so the status bar and validateFields always see the $# form, even when
    // executeAction will produce the Groovy form.
    private String createReplacement()
      {
        return createReplacement(null);
      }

    private void updateStatusBar()
      {
        final String replacement = createReplacement();
        statusBar.setText(replacement != null ? replacement : Language.getText("editor.lang-i18n.no-key-provided"));
      }

    // Returns null when a key is present, and a message otherwise.
    public Object validateFields()
      {
        return createReplacement() != null ? null : "Cannot internationalize";
      }

    // Gathers the table rows into a map sorted by language, with blank or null values kept as they
    // are, and writes them for the selected category and key. The replacement is stored only on
    // success; on failure the error is shown and false is returned, leaving any earlier
    // replacement unchanged.
    public boolean executeAction()
      {
        final String replacement = createReplacement(type);
        final String category = (String) categoryField.getSelectedItem();
        final String key = keyField.getText();
        final Map<String, String> translations = new TreeMap<String, String>();
        for (int row = 0; row < translationTable.getModel().getRowCount(); ++row)
          {
            translations.put((String) translationTable.getModel().getValueAt(row, 0),
                             (String) translationTable.getModel().getValueAt(row, 1));
          }
        try
          {
            session.langWriteTranslations(category, key, translations);
            this.replacement = replacement;
            return true;
          }
        catch (OmeaException e)
          {
            Messages.showErrorMessage(e);
            return false;
          }
      }

    public String getReplacement()
      {
        return replacement;
      }

    // Saves the selected language and category into the static fields so that the next dialog
    // starts from them.
    @Override
    @SuppressWarnings({"unchecked"})
    protected void windowDisposed()
      {
        super.windowDisposed();
        final UIModelElement<String> entry = (UIModelElement<String>) languageField.getSelectedItem();
        currentLanguage = entry != null ? entry.getElement() : null;
        currentCategory = (String) categoryField.getSelectedItem();
        dispose();

      }

    // Builds a read-only table of category, key and translation, with a tinting renderer and a
    // click handler that loads a match into the editing controls.
    private JTable createFitsTable(final Session session)
      {
        final TableCellRenderer renderer = new DefaultTableCellRenderer()
          {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus, final int row, final int column)
              {
                // The row tint is chosen from column 2: green for an exact match with the text,
                // yellow for a match ignoring case, red otherwise. It is mixed at 15% into the
                // background, which selection first blends half-and-half with the selection color.
                final Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                Color background = table.getBackground();
                if (isSelected)
                    background = mixColors(table.getSelectionBackground(), background, 0.5f);
                String text = (String) table.getModel().getValueAt(row, 2);
                if (text == null)
                    text = "";
                final Color mixWith = text.equals(pattern) ? Color.GREEN : text.equalsIgnoreCase(pattern) ? Color.YELLOW : Color.RED;
                result.setBackground(mixColors(mixWith, background, 0.15f));
                return result;
              }

            // Linear mix per channel: f is the weight of c1. Green (0,255,0) at 0.15 over white
            // gives (216,255,216), since 0*0.15+255*0.85 = 216.75 truncates to 216.
            private Color mixColors(final Color c1, final Color c2, final float f)
              {
                return new Color(blend(c1.getRed(), c2.getRed(), f), blend(c1.getGreen(), c2.getGreen(), f), blend(c1.getBlue(), c2.getBlue(), f));
              }

            private int blend(final int a, final int b, final float f)
              {
                return (int) (a * f + b * (1f - f));
              }
          };
        final JTable table = new JTable(new DefaultTableModel(new Object[]{
                Language.getText("editor.lang-i18n.category"),
                Language.getText("editor.lang-i18n.key"),
                Language.getText("editor.lang-i18n.translation")}, 0)
        {
          @Override
          public boolean isCellEditable(final int row, final int column)
            {
              return false;
            }
        })
        {
          // Returns the same tinting renderer for every column class, so each column is colored.
          @Override
          public TableCellRenderer getDefaultRenderer(final Class<?> columnClass)
            {
              return renderer;
            }
        };
        table.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseClicked(final MouseEvent e)
            {
              // A double-click loads the row's translations into the translation table, one per
              // language, and fills category, include-category and key, which triggers the preview
              // and key-check listeners. A triple-click also confirms the dialog through onOK.
              if (e.getClickCount() < 2)
                  return;
              int row = table.rowAtPoint(e.getPoint());
              if (row == -1)
                  return;
              final String category = (String) table.getModel().getValueAt(row, 0);
              final String key = (String) table.getModel().getValueAt(row, 1);
              try
                {
                  final Map<String, String> translations = session.langReadTranslations(category, key);
                  for (row = 0; row < translationTable.getModel().getRowCount(); ++row)
                    {
                      final String language = (String) translationTable.getModel().getValueAt(row, 0);
                      // Languages missing from the loaded translations get a null cell, which
                      // clears any earlier value.
                      translationTable.getModel().setValueAt(translations.get(language), row, 1);
                    }
                  categoryField.setSelectedItem(category);
                  includeCategoryField.setSelected(true);
                  keyField.setText(key);
                }
              catch (OmeaException e1)
                {
                  Messages.showErrorMessage(e1);
                }
              if (e.getClickCount() >= 3)
                  onOK();

            }
        });
        return table;
      }

    // Does nothing for empty text. Otherwise it writes the text into the new language's row and
    // clears the old language's row. It edits the model's data vector directly, which fires no
    // table events, so the repaint is needed to show the change.
    @SuppressWarnings({"unchecked"})
    public void updateTranslationTable(final String lastLanguage, final String currentLanguage, final String text)
      {
        if (text == null || text.length() == 0)
            return;
        for (final Object row : ((DefaultTableModel) translationTable.getModel()).getDataVector())
          {
            if (((Vector) row).elementAt(0).equals(currentLanguage))
              {
                ((Vector) row).setElementAt(text, 1);
                break;
              }
          }
        if (lastLanguage != null)
          {
            for (final Object row : ((DefaultTableModel) translationTable.getModel()).getDataVector())
              {
                if (((Vector) row).elementAt(0).equals(lastLanguage))
                  {
                    ((Vector) row).setElementAt(null, 1);
                    break;
                  }
              }
          }
        translationTable.repaint();
      }

    // Creates one row per language with only the translation column editable. The language column
    // is fixed at 100 pixels, and the current language's row is seeded with the text.
    private JTable createTranslationTable(final Map<String, String> languages)
      {
        final JTable table = new JTable(new DefaultTableModel(new Object[]{
                Language.getText("editor.lang-i18n.language"),
                Language.getText("editor.lang-i18n.translation")}, 0)
        {
          @Override
          public boolean isCellEditable(int row, int column)
            {
              return column == 1;
            }
        });
        final TableColumn leftColumn = table.getColumnModel().getColumn(0);
        leftColumn.setPreferredWidth(100);
        leftColumn.setMinWidth(100);
        leftColumn.setMaxWidth(100);
        for (final Map.Entry<String, String> entry : languages.entrySet())
          {
            final String value = currentLanguage != null && currentLanguage.equals(entry.getKey()) ? pattern : "";
            ((DefaultTableModel) table.getModel()).addRow(new Object[]{entry.getKey(), value});
          }
        // Stops cell editing when focus leaves the table, so a value still being typed reaches the
        // model before executeAction reads it.
        table.putClientProperty("terminateEditOnFocusLost", true);
        return table;
      }

    // Removes all rows from the end, then sorts the given list in place and adds it. Exact matches
    // come first, then matches ignoring case, then the rest, with alphabetical order ignoring case
    // inside each group. For the text "Save", ["save", "Open", "Save"] becomes Save, save, Open.
    private void updateFitsTable(final List<Object[]> rows)
      {
        final DefaultTableModel model = (DefaultTableModel) fitsTable.getModel();
        while (model.getRowCount() > 0)
            model.removeRow(model.getRowCount() - 1);
        if (rows != null)
          {
            Collections.sort(rows, new Comparator<Object[]>()
            {
              public int compare(final Object[] row1, final Object[] row2)
                {
                  String text1 = (String) row1[2];
                  if (text1 == null)
                      text1 = "";
                  String text2 = (String) row2[2];
                  if (text2 == null)
                      text2 = "";

                  final int fit1 = text1.equals(pattern) ? 0 : text1.equalsIgnoreCase(pattern) ? 1 : 2;
                  final int fit2 = text2.equals(pattern) ? 0 : text2.equalsIgnoreCase(pattern) ? 1 : 2;
                  if (fit1 != fit2)
                      return fit1 - fit2;

                  return text1.compareToIgnoreCase(text2);
                }
            });
            for (final Object[] row : rows)
                model.addRow(row);
          }

        fitsTable.repaint();
      }

    // Labels each entry as code(name), for example "en(English)" for the key en with the value
    // English. If no code equals current, nothing is selected.
    static JComboBox createLanguageField(final Map<String, String> languages, final String current)
      {
        final DefaultComboBoxModel model = new DefaultComboBoxModel();
        UIModelElement<String> entryToSelect = null;
        for (final Map.Entry<String, String> entry : languages.entrySet())
          {
            final UIModelElement<String> langEntry = new UIModelElement<String>(entry.getKey(), entry.getKey() + '(' + entry.getValue() + ')');
            if (entry.getKey().equals(current))
                entryToSelect = langEntry;
            model.addElement(langEntry);
          }
        final JComboBox combo = new JComboBox(model);
        combo.setSelectedItem(entryToSelect);
        return combo;
      }
  }
