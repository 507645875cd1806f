/*
 * Builds a selection window for browsing, uploading, downloading, editing and previewing media
 * objects kept in the session's Palio store, grouped under a tree of media types. The constructor
 * stacks a type tree, a media table that cascades from it, a tabbed editor (a properties form plus
 * a preview tab) and a button bar. Each media selection runs mediaSelectionChanged, which enables
 * the file actions and puts either an image viewer or a syntax-highlighted text editor into the
 * preview tab, based on the MIME type. Image decoding waits until the preview tab is showing,
 * using the imageNeedsUpdate and instantImageUpdate flags. New media are uploaded in a background
 * process with one transaction per file, while edits to existing media go through the shared local
 * context.
 */
package solvitix.parts;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.sql.Timestamp;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyleContext;

import solvitix.editor.DocumentSharingContext;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.gui.GenericComponents;
import solvitix.gui.MenuFactory;
import solvitix.gui.SmartTabbedPane;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.project.Session;
import solvitix.types.palio.Media;
import solvitix.types.palio.Types;
import solvitix.util.FileOperation;
import solvitix.util.Language;
import solvitix.util.Shared;

import palio.application.Home;
import palio.application.editors.Editors;
import palio.application.gui.CommonTree;
import palio.application.gui.CommonUIManager;
import palio.application.gui.SelectionFrame;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.GUICreator;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess2;
import palio.application.util.Utils;
import palio.services.designer.PalioMetaData;
import palio.util.FileStorage;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import torn.dynamic.MethodInvocation;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.gui.ButtonPane;
import torn.gui.GenericAction;
import torn.gui.form.FieldAccessMethod;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.img.ImageViewer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.ErrorReportingEditableContextListener;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.Comparators;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.QuerySetModel;
import torn.omea.gui.models.sets.RecursiveAccessedSetModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.SetBasedTreeModel;
import torn.omea.gui.models.trees.SwitchableTreeModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TreeSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.prefs.Preferences;
import torn.util.Disposables;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Frame whose selection result is handed to the inherited select: an ImageInfo for image media,
 * otherwise the media object id.
 */
public class SelectMediaFrame extends SelectionFrame {

    /* ********** FIELDS ********** */

    private final Action action_putImage = new GenericAction(Language.getText("media.put-image-title"),
        new Property("ShortDescription", Language.getText("media.put-image-description")),
        new Property("SmallIcon", ResourceManager.getIcon("small/data-store.png")),
        new MethodInvocation(this, "putImage"));

    /**
     * The action reaches getImage by its name as a string, so this literal and the public method
     * name must stay in step; the same holds for the other actions and for createElement and
     * updateFilter.
     */
    private final Action action_getImage = new GenericAction(Language.getText("media.get-image-title"),
        new Property("ShortDescription", Language.getText("media.get-image-description")),
        new Property("SmallIcon", ResourceManager.getIcon("small/data-extract.png")),
        new MethodInvocation(this, "getImage"));

    /**
     * Also placed in the button bar, so the menu item and the button share one enabled state.
     */
    private final Action action_selectImage = new GenericAction(Language.getText("media.select-image"),
        new Property("SmallIcon", ResourceManager.getIcon("basic/ok.png")),
        new MethodInvocation(this, "selectImage"));

    /**
     * Re-runs mediaSelectionChanged on the current selection, reloading the preview from the
     * store.
     */
    private final Action action_refresh = new GenericAction(Language.getText("media.refresh-image"),
        new MethodInvocation(this, "refresh"));

    /**
     * Tree of media types; its selection feeds the media table and gives the target folder for new
     * uploads in createElement.
     */
    private final Selector mediaTypeSelector;
    /**
     * Media table; every change of its selection is routed to mediaSelectionChanged by the
     * listener added in the constructor.
     */
    private final Selector mediaSelector;
    private final ImageViewer imageViewer = new ImageViewer();
    private final JEditorPane textViewerText = new JEditorPane();
    /**
     * Panel holding textViewerText, the encoding combo and the save button; setPreview puts it
     * into tab 1 for media that are not images.
     */
    private final JComponent textViewer;
    private JButton textViewerSaveButton;
    /**
     * True once the user has typed since the last load or save; while true, changing the encoding
     * keeps the edited text instead of reloading it.
     */
    private boolean textViewerDocumentEdited;
    /**
     * Java charset name used both to decode content for display and to encode it on save; it must
     * match one of the combo entries so the initial setSelectedItem finds it.
     */
    private String textViewerCoding = "UTF8";
    private JToggleButton filteredTreeToggle;
    private JComboBox textViewerEncodingComboBox;
    private SyntaxDocument textViewerSyntaxDocument;

    /**
     * The four tokenizers are built once and swapped onto the single textViewerSyntaxDocument
     * according to the MIME type of the selected media.
     */
    private Tokenizer<ParagraphContext> htmlTokenizer;
    private Tokenizer<ParagraphContext> cssTokenizer;
    private Tokenizer<ParagraphContext> javaScriptTokenizer;
    private Tokenizer<ParagraphContext> plainTokenizer;

    private final Session session;
    /**
     * Passed to the media table pane when it is built.
     */
    private final boolean readOnly;

    /* ********** METHODS ********** */

    public void selectMedia(OmeaObjectId object) {
        mediaSelector.setSelectedItem(object);
    }

    /**
     * One menu titled by the first element and holding the upload, download, select and refresh
     * actions.
     */
    private JMenuBar createMenuBar() {
        return GUICreator.createMenuBar(new Object[] { new Object[] {
            Language.getText("media.operations-menu"), action_putImage, action_getImage,
            action_selectImage, "-", action_refresh } });
    }

    /**
     * Order matters here: the type selector must exist before createMediaSelector, which passes it
     * into the cascade, and the media selector must exist before createMediaEditor, which is
     * called while the content pane is built.
     */
    public SelectMediaFrame(Session context, boolean readOnly) {
        super(Language.getText("media.title"), false);
        session = context;
        this.readOnly = readOnly;
        mediaTypeSelector = createTypeSelector();
        mediaSelector = this.createMediaSelector();
        setJMenuBar(createMenuBar());
        // Both file actions start disabled because nothing is selected yet; mediaSelectionChanged
        // enables them once a media object is chosen.
        action_getImage.setEnabled(false);
        action_putImage.setEnabled(false);
        mediaSelector.addObjectSelectionListener(new SelectedObjectListener() {
            public void selectedObjectChanged(Object oldObject, Object newObject) {
                SelectMediaFrame.this.mediaSelectionChanged();
            }
        });
        setContentPane(Swing.borderVertical(
            0,
            null,
            GenericComponents.createSelectorEditorPane(mediaSelector,
                createMediaEditor(), 0.4f),
            createButtonBar()));
        // The text viewer is built after the content pane and only becomes visible when setPreview
        // puts it into the preview tab.
        this.textViewer = this.createTextViewer();
        // The overridden getPreferredSize makes pack size the window to 800×600.
        this.pack();
    }

    /**
     * Must run after any setText on the viewer, because setText fires insert and remove events
     * that turn the save button on and set the edited flag.
     */
    private void refreshTextViewerControls() {
        this.textViewerSaveButton.setEnabled(false);
        this.textViewerDocumentEdited = false;
    }

    /**
     * Static, so every instance reads the same syntax and text appearance nodes.
     */
    private static final Preferences syntaxPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");
    private static final Preferences textPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");

    private StyleContext styleContext;


    /**
     * Builds the text preview: an editor over a SyntaxDocument, an encoding chooser and a save
     * button that writes the text back to the selected media.
     */
    private JComponent createTextViewer() {

        textViewerEncodingComboBox = new JComboBox(new Object[] {
            "ASCII", "Cp1250", "UTF8", "UTF-16", "ISO8859_2"
        });
        // Saving encodes the editor text with textViewerCoding and stores it into the content
        // object of whichever media is selected at the time of the click.
        textViewerSaveButton = new JButton(new PreferencedGenericAction("editor.save",
            textViewerText, null) {
            public void actionPerformed(ActionEvent e) {
                setTextForMedia((OmeaObjectId) mediaSelector.getSelectedItem(),
                    textViewerText.getText());
            }
        });

        this.textViewerSaveButton.setEnabled(false);
        // The style context gets its own new Disposables rather than the frame's getDisposables().
        styleContext = SyntaxHighlightingFeature.createStyleContext(
            syntaxPreferences,
            textPreferences,
            new Disposables());
        htmlTokenizer = SyntaxHighlightingFeature
            .getPalioWebTokenizer(DocumentSharingContext.WebLanguage.HTML);
        cssTokenizer = SyntaxHighlightingFeature
            .getPalioWebTokenizer(DocumentSharingContext.WebLanguage.CSS);
        plainTokenizer = SyntaxHighlightingFeature.getEmptyTokenizer();
        javaScriptTokenizer = SyntaxHighlightingFeature
            .getPalioWebTokenizer(DocumentSharingContext.WebLanguage.JAVA_SCRIPT);
        // The document starts with the HTML tokenizer; mediaSelectionChanged replaces the
        // tokenizer for each text media shown.
        textViewerSyntaxDocument = new SyntaxDocument(styleContext, htmlTokenizer);
        textViewerText.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
        textViewerText.setDocument(textViewerSyntaxDocument);
        // Inserts and removals mark the text as edited and enable saving; attribute-only changes
        // (changedUpdate) do not.
        textViewerSyntaxDocument.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                documentChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                documentChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                // nothing to do
            }

            private void documentChanged() {
                SelectMediaFrame.this.textViewerSaveButton.setEnabled(true);
                SelectMediaFrame.this.textViewerDocumentEdited = true;
            }
        });
        // Set before the action is attached, so this initial selection does not trigger a reload.
        textViewerEncodingComboBox.setSelectedItem(textViewerCoding);
        textViewerEncodingComboBox.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // If the text is unedited, the current media is decoded again with the new
                // charset, for example picking Cp1250 re-reads the bytes as Cp1250. If it was
                // edited, only the charset for the next save changes and the typed text stays.
                textViewerCoding = (String) textViewerEncodingComboBox.getSelectedItem();
                if (!textViewerDocumentEdited) {
                    showPreviewText((OmeaObjectId) mediaSelector.getSelectedItem());
                    refreshTextViewerControls();
                }
            }
        });
        // Two rows: a growing editor that spans all five columns, then the encoding label and
        // combo with the save button at the right.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout(
            "left:p, 4dlu, p, p:grow, right:p", "fill:pref:grow, pref"));
        formBuilder.append(new JScrollPane(this.textViewerText), 5);
        formBuilder.nextRow();
        formBuilder.append(Language.getText("prefs.export-import.encoding"),
            textViewerEncodingComboBox);
        formBuilder.append(this.textViewerSaveButton);
        return formBuilder.getPanel();
    }

    /**
     * The JTree is built on a SwitchableTreeModel, so the filter toggle can swap between the full
     * and the filtered type tree without rebuilding the tree component.
     */
    private Selector createTypeSelector() {
        ObjectPresentation<OmeaObjectId> content = session.palio().types.cachedPresentationForTree();
        // Assigned here rather than at declaration because updateFilter, called below, reads it.
        switchableTreeModel = new SwitchableTreeModel();
        switchableTreeModel.setWrapped(getFullTree());
        CommonTree jTree = new CommonTree(switchableTreeModel, new ObjectChangesModel[] { content });
        jTree.setShowsRootHandles(true);
        jTree.setRootVisible(false);
        // Auto-expansion follows a global preference that defaults to enabled.
        if (GenericComponents.facilitiesPreferences.getBoolean("auto-expand-category-trees-enabled", true))
            GenericComponents.expandAllAfterFirstExposition(jTree, switchableTreeModel);
        jTree.setCellRenderer(SwingModels.createTreeRenderer(content));
        // Transfers of the presentation and tree models are combined, so errors from both are
        // reported on the selector pane.
        ObjectTransferModel allTransfers = OmeaModels.compoundTransferModels(new ObjectTransferModel[] { content, switchableTreeModel });
        TreeSelector selector = new TreeSelector(jTree, new ObjectTransferBorder(new JScrollPane(jTree), allTransfers), switchableTreeModel, null);
        OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);

        // Add filter toggle button
        filteredTreeToggle = CommonUIManager.createToggleToolBarButton(new GenericAction(
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/filter.png")),
            new Property(Action.SHORT_DESCRIPTION, Language.getText("media.filter")),
            new MethodInvocation(this, "updateFilter")));
        // The toggle state is bound to a configuration key that defaults to true; updateFilter is
        // then called so the tree matches the restored toggle state from the start.
        Home.getGlobalConfiguration().connect(filteredTreeToggle, "application.media.filter-types", true);
        updateFilter();

        return MenuFactory.appendSmallTopMenu(selector, Language.getText("types.title"), new Object[] { filteredTreeToggle }, null);
    }

    /**
     * Select and close buttons of equal size with a 6-pixel empty border.
     */
    private Component createButtonBar() {
        ButtonPane buttonBar = GUICreator.createButtonBar(true, new Object[] { action_selectImage, createCloseButton() });
        buttonBar.setAllButtonsHaveEqualSize(true);
        buttonBar.setBorder(SharedBorders.empty6Pixels);
        return buttonBar;
    }

    /**
     * The visible-media set starts empty and is given both to the table pane and to the cascade
     * handler that ties it to the type selector.
     */
    private Selector createMediaSelector() {
        QuerySetModel visibleMedia = session.palio().createEmptySet(PalioMetaData.media());
        // Bound by name as the table's create-item action, so creating an item runs createElement.
        Function createItemActionImpl = new MethodInvocation(this, "createElement");
        return GenericComponents.createVerticallySplitCascadeSelector(
            mediaTypeSelector,
            GenericComponents.createPalioTableSelectionPane(
                Language.getText("media.title"),
                session.palio(),
                visibleMedia,
                mediaTypeSelector,
                null,
                createItemActionImpl,
                readOnly,
                null),
            GenericComponents.genericCascadeHandler(
                session.palio(),
                visibleMedia,
                getDisposables()));
    }

    /* ********** IMAGE TABBED PANE ********** */

    private boolean imageNeedsUpdate = false;
    /**
     * True only while the preview tab (index 1) is selected; imageNeedsUpdate records an image
     * load that was skipped because the tab was hidden.
     */
    private boolean instantImageUpdate = false;
    /**
     * Cache for getFilteredTree, built on first use.
     */
    private ObjectTreeModel filteredTree;
    private SwitchableTreeModel switchableTreeModel;
    private JTabbedPane tabbedPane;

    /**
     * Builds the properties editor, then replaces its pane with a tabbed pane whose tab 0 is the
     * form and whose tab 1 is the preview.
     */
    private Editor createMediaEditor() {
        Editor attributesEditor = Editors.createDefaultEntityEditor(session.palio().sharedLocalContext(),
            mediaSelector, Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"), session.palio().sharedLocalContext(), createForm()),
            new Action[] { action_putImage, action_getImage });
        // A zero minimum size lets the surrounding split pane shrink the viewer freely.
        imageViewer.setMinimumSize(new Dimension(0, 0));
        imageViewer.setPreferredSize(new Dimension(500, 400));
        imageViewer.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        tabbedPane = new SmartTabbedPane();
        tabbedPane.addTab(CommonsLanguage.getText("generics.properties"), attributesEditor.getPane());
        tabbedPane.addTab(Language.getText("media.view"), imageViewer);
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // When tab 1 becomes selected and a load was deferred, the image is loaded now;
                // for example, an image picked while on Properties only sets imageNeedsUpdate, and
                // switching to the preview tab decodes it.
                instantImageUpdate = tabbedPane.getSelectedIndex() == 1;
                if (imageNeedsUpdate && instantImageUpdate)
                    showImage((OmeaObjectId) mediaSelector.getSelectedItem());
            }
        });
        return ComponentFactory.replaceEditorPane(attributesEditor, tabbedPane);
    }

    /**
     * Uploads one or more chosen files as new media under the selected type. The work runs on a
     * background process, and the method returns null at once whether or not anything is created.
     */
    public Object createElement() {
        final OmeaObjectId folder = (OmeaObjectId) mediaTypeSelector.getSelectedItem();

        // Without a selected type there is no folder to attach the media to, so creation stops
        // with a message.
        if (folder == null) {
            Messages.showErrorMessage(Language.getText("media.select-directory"));
            return null;
        }
        final StringBuffer buffer = new StringBuffer(256);

        try {
            // Builds a dotted code prefix by walking parent references up to the root and
            // inserting each code at the front; a type "icons" under "web" gives "web.icons.", and
            // a file logo.png then gets the code "web.icons.logo.png".
            for (OmeaObjectId id = folder; id != null;) {
                OmeaObject object = session.palio().context().get(id);
                buffer.insert(0, '.').insert(0, object.getAttribute("code"));
                id = object.getReference("parent");
            }
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
            return null;
        }

        // A null array means the file dialog was cancelled.
        File[] files = FileOperation.getFilesToOpen(this);
        if (files == null)
            return null;
        long completeProgress;
        final boolean noChecksum;

        // The checksum question is asked only for two or more files: option 2 cancels, 0 sets
        // noChecksum, and any other answer clears it. A single file always gets noChecksum false.
        if (files.length >= 2) {
            final int option = Messages.showOptionDialog(getParent(), Language.getText("media.select-noChecksum"), 1);

            if (option == 2)
                return null;
            noChecksum = option == 0;
        } else {
            noChecksum = false;
        }
        // Progress is counted in kilobytes, with 1024 bytes per file for the BLOB save plus each
        // file's length; files of 3000 and 5000 bytes give 2048 + 8000 = 10048, so a maximum of 9.
        completeProgress = 1024 * files.length;
        for (File file : files)
            completeProgress += file.length();

        MonitoredBackgroundProcess2 process = new MonitoredBackgroundProcess2("Sending media to database", this,
            Language.getText("media.sending-files-please-wait"), 0, (int) (completeProgress / 1024)) {
            public void performProcess() {
                long sentProgress = 0;

                for (File file : files) {
                    if (isCanceled())
                        return;

                    setProgress((int) (sentProgress / 1024));
                    // The MIME type comes from the file-name map first; content sniffing below is
                    // used only if that yields null.
                    String mimeType = URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());

                    if (isCanceled())
                        return;
                    byte[] data;

                    try {
                        // The whole file is read into memory before any store work begins.
                        InputStream stream = new BufferedInputStream(new FileInputStream(file), 8192);

                        try {
                            data = new byte[stream.available()];
                            stream.read(data);
                        } finally {
                            try {
                                stream.close();
                            } catch (IOException e) {
                            }
                        }
                    } catch (final IOException e) {
                        // A read failure is reported on the GUI thread and ends the batch, so
                        // later files are not uploaded.
                        executeGUI_ifNotCancelled(new Runnable() {
                            public void run() {
                                Messages.showErrorMessage(e);
                            }
                        });
                        return;
                    }

                    try {
                        if (mimeType == null)
                            mimeType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                    } catch (IOException ex) {
                        // impossible (byte array stream)
                    }

                    // 1KB for saving BLOB
                    sentProgress += 1024;
                    setProgress((int) (sentProgress / 1024));

                    if (isCanceled())
                        return;

                    // Each file gets its own transaction; the listener collects errors, which are
                    // checked and rethrown after the safepoint and after the commit.
                    TransactionContext transaction = new TransactionContext(session.palio().context());
                    ErrorReportingEditableContextListener errors = new ErrorReportingEditableContextListener();
                    transaction.addEditableContextListener(errors);

                    try {
                        // A new object in the media pool, made permanent before its attributes are
                        // set.
                        OmeaObject image = transaction.newTransitoryObject(Queries.all(session.palio().pool("media")));

                        image.makePermanent();
                        image.setReference("type", folder);
                        image.setAttribute("name", FileStorage.getFileName(file));
                        // The shared prefix buffer gets the file name appended for this code and
                        // is then cut back, so each file starts from the same folder prefix.
                        int bufferWas = buffer.length();

                        buffer.append(file.getName());
                        image.setAttribute("code", buffer.toString());
                        buffer.setLength(bufferWas);
                        image.setAttribute("fileName", file.getName());
                        image.setAttribute("lastUpdated", new Timestamp(System.currentTimeMillis()));
                        image.setAttribute("docSize", BigInteger.valueOf(data.length));
                        image.setAttribute("noChecksum", noChecksum);
                        // Media with an undetected MIME type are stored as "unknown".
                        if (mimeType != null)
                            Utils.setMIMEType(transaction, image, mimeType, mimeType);
                        else
                            Utils.setMIMEType(transaction, image, "unknown", "unknown");
                        transaction.safepoint();
                        if (errors.getLastError() != null)
                            throw errors.getLastError();
                        // The new media's key locates the matching media-contents object, and the
                        // file bytes are written there within the same transaction.
                        Object key = ((SimplePool.Id) image.getId()).getKey();
                        transaction.getEditable(PalioMetaData.mediaContents().getObjectId(key)).setAttribute("content", data);
                        transaction.commit();
                        if (errors.getLastError() != null)
                            throw errors.getLastError();
                    } catch (final OmeaException e) {
                        executeGUI_ifNotCancelled(new Runnable() {
                            public void run() {
                                Messages.showErrorMessage(e);
                            }
                        });
                        return;
                    } catch (final Throwable e) {
                        executeGUI_ifNotCancelled(new Runnable() {
                            public void run() {
                                Messages.showErrorMessage(e);
                            }
                        });
                    } finally {
                        // Runs for every file whatever the outcome, releasing that file's
                        // transaction before the next one.
                        transaction.rollback();
                        transaction.dispose();
                    }

                    // send rest of the file
                    sentProgress += file.length();
                }
            }
        };

        // The process runs on its own; the table picks up new media through its models, not
        // through this return value.
        process.start();
        return null;
    }

    /**
     * Replaces the selected media's content and metadata with a chosen file through the shared
     * local context, then commits the content write that storeImageFromFile left pending.
     */
    public void putImage() {
        OmeaObjectId image = (OmeaObjectId) mediaSelector.getSelectedItem();

        if (image != null)
            try {
                byte[] data = storeImageFromFile(session.palio().sharedLocalContext().getEditable(image));

                session.palio().sharedLocalContext().commitChanges();
                // A null result means no file was loaded; otherwise the new bytes are shown, or
                // their display is deferred if the preview tab is hidden.
                if (data != null)
                    showImage(data);
            } catch (OmeaException ex) {
                // On failure, pending shared-context changes are dropped so the next edit starts
                // clean.
                session.palio().sharedLocalContext().cancelChanges();
                Messages.showErrorMessage(ex);
            }
    }

    /**
     * Writes the selected media's content to a file chosen by the user, offering the stored
     * fileName as the default name.
     */
    public void getImage() {
        OmeaObjectId image = (OmeaObjectId) mediaSelector.getSelectedItem();

        if (image != null)
            try {
                saveImageToFile(session.palio().sharedLocalContext().getEditable(image));
            } catch (OmeaException ex) {
                Messages.showErrorMessage(ex);
            }
    }

    /**
     * The single-element arrays let the anonymous loader pass the file and detected MIME type out.
     * Metadata is committed first, then the bytes go onto the content object and stay uncommitted
     * until the caller commits.
     */
    private byte[] storeImageFromFile(final OmeaObject image) throws OmeaException {
        final String[] mimeType = new String[] { null };
        final File[] files = new File[] { null };
        byte[] data = (byte[]) FileOperation.performFileOperation(this, new FileOperation.FileLoadOperation() {
            public Object perform(InputStream stream, File file) throws IOException {
                files[0] = file;
                byte[] fileData = new byte[stream.available()];
                stream.read(fileData);
                String fileMimeType = URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());
                try {
                    if (fileMimeType == null)
                        fileMimeType = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(fileData));
                } catch (IOException ex) {
                    // impossible (byte array stream)
                }
                mimeType[0] = fileMimeType;
                return fileData;
            }
        });

        // Null data means nothing was loaded, and nothing is changed.
        if (data != null) {
            try {
                image.setAttribute("docSize", BigInteger.valueOf(data.length));
                // The stored MIME type is replaced only when one was detected.
                if (mimeType[0] != null)
                    Utils.setMIMEType(session.palio().sharedLocalContext(), image, mimeType[0], mimeType[0]);
                if (files[0] != null)
                    image.setAttribute("fileName", files[0].getName());
                image.setAttribute("lastUpdated", new Timestamp(System.currentTimeMillis()));
                session.palio().sharedLocalContext().commitChanges();
            } catch (OmeaException ex) {
                session.palio().sharedLocalContext().cancelChanges();
                throw ex;
            }
            // Bytes are written to the separate content object named by the "content" reference,
            // not to the media object itself.
            session.palio().sharedLocalContext().getEditable(image.getReference("content")).setAttribute("content", data);
        }

        return data;
    }

    /**
     * perform may only throw IOException, so a store error is returned as the result and rethrown
     * here.
     */
    private void saveImageToFile(final OmeaObject image) throws OmeaException {
        OmeaException ex = (OmeaException) FileOperation.performFileOperation(this,
            (String) image.getAttribute("fileName"), new FileOperation.SaveFileOperation() {
                public Object perform(OutputStream stream, File fileName) throws IOException {
                    try {
                        stream.write((byte[]) session.palio().context().get(image.getReference("content")).getAttribute("content"));
                        return null;
                    } catch (OmeaException ex) {
                        return ex;
                    }
                }
            });

        if (ex != null)
            throw ex;
    }

    public void mediaSelectionChanged() {
        OmeaObjectId newSelection = (OmeaObjectId) mediaSelector.getSelectedItem();

        action_getImage.setEnabled(newSelection != null);
        action_putImage.setEnabled(newSelection != null);

        if (newSelection != null) {
            try {
                OmeaObject image = session.palio().context().get(newSelection);
                String mimeType = Utils.getMIMEType(session.palio().context(), image);
                if (mimeType != null && mimeType.startsWith("image")) {
                    setPreview(imageViewer);
                    showImage(newSelection);
                } else if (mimeType != null && mimeType.startsWith("text")) {
                    // Chosen by substring in this order: "text/css" gets the CSS tokenizer,
                    // "text/javascript" the JavaScript one, "text/html" the HTML one, and any
                    // other text type the plain tokenizer.
                    if (mimeType.contains("css"))
                        textViewerSyntaxDocument.setTokenizer(cssTokenizer);
                    else if (mimeType.contains("javascript"))
                        textViewerSyntaxDocument.setTokenizer(javaScriptTokenizer);
                    else if (mimeType.contains("html"))
                        textViewerSyntaxDocument.setTokenizer(htmlTokenizer);
                    else
                        textViewerSyntaxDocument.setTokenizer(plainTokenizer);

                    // Load first, then reset the save controls (setText marks the document
                    // edited), then show the viewer.
                    showPreviewText(newSelection);
                    refreshTextViewerControls();
                    setPreview(textViewer);
                } else {
                    // A null id gives null text, which empties the viewer.
                    showPreviewText(null);
                    refreshTextViewerControls();
                    setPreview(textViewer);
                    showImage((OmeaObjectId) null);
                }
            } catch (OmeaException ex) {
                Messages.showErrorMessage(ex);
            }
        } else
            showImage((OmeaObjectId) null);
    }

    /**
     * Decodes the media's content with the current encoding and replaces the editor text; a null
     * id or unreadable content clears it.
     */
    private void showPreviewText(OmeaObjectId id) {
        String text = getTextFor(id);

        textViewerText.setText(text);
    }

    /**
     * Encodes with textViewerCoding, writes to the content object, commits and clears the edited
     * state; errors are only reported, and the edited state is then kept.
     */
    private void setTextForMedia(OmeaObjectId id, String text) {
        if (id == null)
            return;
        try {
            OmeaObject obj = session.palio().context().get(id);
            OmeaObject content = session.palio().sharedLocalContext().getEditable(
                obj.getReference("content"));
            content.setAttribute("content", text.getBytes(textViewerCoding));
            session.palio().sharedLocalContext().commitChanges();
            refreshTextViewerControls();
        } catch (OmeaException ex) {
            Messages.showErrorMessage(ex);
        } catch (UnsupportedEncodingException e) {
            Messages.showErrorMessage(e);
        }
    }

    /**
     * Returns null for a null id, a store error or empty content; only an unknown charset is
     * reported to the user.
     */
    private String getTextFor(OmeaObjectId id) {
        if (id == null)
            return null;
        try {
            OmeaObject obj = session.palio().context().get(id);
            byte[] bytes = (byte[]) session.palio().context().get(obj.getReference("content"))
                .getAttribute("content");
            return bytes == null ? null : new String(bytes, textViewerCoding);
        } catch (OmeaException ex) {
            return null;
        } catch (UnsupportedEncodingException e) {
            Messages.showErrorMessage(e);
            return null;
        }
    }

    /**
     * Tab 1 holds whichever preview fits the media; the repaint shows the swapped component at
     * once.
     */
    private void setPreview(Component previewComponent) {
        tabbedPane.setComponentAt(1, previewComponent);
        tabbedPane.repaint();
    }

    /**
     * Decodes the content bytes through the AWT toolkit; a null id, empty content or store error
     * gives null.
     */
    private Image getImageFor(OmeaObjectId id) {
        if (id == null)
            return null;
        try {
            OmeaObject obj = session.palio().context().get(id);
            byte[] bytes = (byte[]) session.palio().context().get(obj.getReference("content")).getAttribute("content");
            return bytes == null ? null : Toolkit.getDefaultToolkit().createImage(bytes);
        } catch (OmeaException ex) {
            return null;
        }
    }

    /**
     * Loads only while the preview tab is visible; otherwise it sets imageNeedsUpdate so the tab
     * listener loads the selected id later.
     */
    private void showImage(OmeaObjectId obj) {
        if (instantImageUpdate) {
            Image image = getImageFor(obj);

            imageViewer.setImage(image);
            imageNeedsUpdate = false;
        } else
            imageNeedsUpdate = true;
    }

    /**
     * Variant for freshly stored bytes; when deferred, the later load reads the bytes of the
     * selected id from the store instead.
     */
    private void showImage(byte[] data) {
        if (instantImageUpdate) {
            Image image = Toolkit.getDefaultToolkit().createImage(data);

            imageViewer.setImage(image);
            imageNeedsUpdate = false;
        } else
            imageNeedsUpdate = true;
    }

    /* ********** TYPE TREE FILTER ********** */

    public void updateFilter() {
        // Called by the toggle and once at startup; the filtered tree is built lazily on first
        // use.
        switchableTreeModel.setWrapped(filteredTreeToggle.isSelected() ?
            getFilteredTree() :
            getFullTree());
    }

    private ObjectTreeModel getFullTree() {
        return session.palio().types.treeModel();
    }

    /**
     * Built once from all media and a compound function that maps a media object to its type and a
     * type to its parent, with titles and sorting from the type presentation.
     */
    private ObjectTreeModel getFilteredTree() {
        if (filteredTree == null) {
            Media media = session.palio().media;
            Types types = session.palio().types;
            ObjectFunctionModel<OmeaObjectId, OmeaObjectId> parentElement = Functions.compound(new ObjectFunctionModel[] { media
                .reference("type"), types.reference("parent") });

            filteredTree = new SetBasedTreeModel(new RecursiveAccessedSetModel(media.all(),
                parentElement, Spaces.omeaPool(PalioMetaData.types())), types.reference("parent"),
                types.cachedPresentationForTree().extractTitle(), Comparators.comparable);
        }
        return filteredTree;
    }

    /**
     * For image media the selection result is an ImageInfo with name, row key and pixel size (0×0
     * if the image cannot be built); for other media, or when the MIME lookup fails and yields
     * "?", it is the plain id.
     */
    public void selectImage() {
        OmeaObjectId imageId = (OmeaObjectId) mediaSelector.getSelectedItem();
        if (imageId == null)
            return;
        OmeaObject imageObj;
        try {
            imageObj = session.palio().context().get(imageId);
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            return;
        }
        String mimeType;
        try {
            mimeType = Utils.getMIMEType(session.palio().context(), imageObj);
        } catch (OmeaException e) {
            mimeType = "?";
        }
        if (mimeType != null && mimeType.startsWith("image")) {
            final String name = (String) imageObj.getAttribute("name");
            final Object rowId = ((SimplePool.Id) imageId).getKey();
            final Image image = getImageFor(imageId);
            if (image == null)
                select(new ImageInfo(name, rowId, 0, 0));
            else {
                // ImageIcon loads the image fully, so the width and height are known here.
                final ImageIcon icon = new ImageIcon(image);
                select(new ImageInfo(name, rowId, icon.getIconWidth(), icon.getIconHeight()));
            }
        } else
            select(imageId);
    }

    public void refresh() {
        mediaSelectionChanged();
    }

    /**
     * Properties form for a media object; docSize is shown in a readable form, and user changes to
     * fileName or mimeType refresh lastUpdated.
     */
    private Form createForm() {
        StandardForm form = new StandardForm();

        form.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
        form.addStringField("code", CommonsLanguage.getText("generics.code"), 2);
        Shared.addChoiceField(session.palio(), form, "mimeType", Language.getText("mime-type.title"), "mime types", false);
        form.addStringField("fileName", Language.getText("media.fileName"), 0);
        form.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 4, 1152);
        form.addSimpleDateField("lastUpdated", Language.getText("media.lastUpdated"), DataFormats.dateFormat, 32);
        form.addStringField("docSize", Language.getText("media.docSize"), 32);
        form.addYesNoField("noChecksum", Language.getText("media.noChecksum"));

        // Keeps the raw number for get while showing formatted text, so a value such as 2048 is
        // displayed through Utils.formatBytes but handed back to the store unchanged.
        class DocSizeHandler implements FieldAccessMethod {
            Object value;

            public void set(FormField field, Object value) {
                this.value = value;
                field.setContentsImpl(value == null ? null : Utils.formatBytes(((Number) value).doubleValue()));
            }

            public Object get(FormField field) {
                return this.value;
            }
        }
        DocSizeHandler docSizeHandler = new DocSizeHandler();
        form.setFieldGetMethod("docSize", docSizeHandler);
        form.setFieldSetMethod("docSize", docSizeHandler);
        form.setControlWidthPreferences("docSize", -1, 120, 120);
        // Only user edits stamp lastUpdated; values loaded by code leave it alone.
        form.addFormListener(new FormAdapter() {
            public void dataChanged(FormEvent e) {
                if (e.isUserAction())
                    if (e.getFieldId().equals("fileName") || e.getFieldId().equals("mimeType"))
                        form.setField("lastUpdated", new Timestamp(System.currentTimeMillis()));
            }
        });
        // Name and code are required and length-limited; fileName may be empty but is capped at
        // 100 characters.
        form.addFieldValidator("name", FieldValidators.notNull());
        form.addFieldValidator("code", FieldValidators.notNull());
        form.addFieldValidator("name", FieldValidators.maxChars(100));
        form.addFieldValidator("code", FieldValidators.maxChars(256));
        form.addFieldValidator("fileName", FieldValidators.maxChars(100));
        form.addFieldValidator("mimeType", FieldValidators.notNull());

        return form;
    }

    /**
     * Fixed size used by pack in the constructor.
     */
    public Dimension getPreferredSize() {
        return new Dimension(800, 600);
    }
}
