/*
 * Builds a tabbed Swing text editor for the object contents of one session. The constructor
 * creates a root editor with createFullFeaturedEditor, places it in an ObjectTabbedEditor, and
 * listens to the tab selector so that each selected object is loaded into the root editor through
 * the shared ObjectEditContext. createFullFeaturedEditor puts together a JEditorPane with a
 * gutter, features, a popup menu, undo/redo, refactoring, browsing and a status line, and
 * createEditorWrapper turns it into a RichTextEditor whose edited item and type id are kept in the
 * text component's client properties. Cloned views reuse the same builder in their own frames.
 * activeEditorWrapper follows whichever of these windows was activated last, and resources that
 * need cleanup go into Disposables, which dispose releases.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;

import solvitix.editor.features.AutomatedTextManagement;
import solvitix.editor.features.BrowseSymbolAtCursor;
import solvitix.editor.features.Features;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.TextTransformFeature;
import solvitix.editor.features.ToolTipResolver;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.i18n.InternationalizationUsingModuleLang;
import solvitix.editor.features.refactoring.ExtractLocalVariableRefactorFeature;
import solvitix.editor.features.refactoring.ExtractObjectRefactorFeature;
import solvitix.editor.features.refactoring.InlineLocalVariableRefactorFeature;
import solvitix.editor.features.refactoring.RefactorFeature;
import solvitix.editor.features.refactoring.RefactorManager;
import solvitix.editor.features.refactoring.RenameRefactorFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.gui.actions.PreferencedGenericAction;
import solvitix.modules.ObjectManager;
import solvitix.modules.object.ObjectEditContext;
import solvitix.navigator.Navigator;
import solvitix.parts.TextInsertable;
import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Disposal;
import solvitix.util.FileOperation;
import solvitix.util.Language;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonUIManager;
import palio.application.gui.SharedBorders;
import palio.application.gui.Swing;
import palio.application.session.CommonSession;
import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;
import palio.application.util.GUICreator;
import palio.application.util.MenuCapable;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Dynamic;
import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.dynamic.StaticInvocation;
import torn.editor.RichTextEditor;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.context.AbstractEditor;
import torn.editor.context.EditContext;
import torn.editor.context.EditContextAdapter;
import torn.editor.context.EditContextEvent;
import torn.editor.context.Editor;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.frame.WindowPopupManager;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Manages one or more editors to edit object contents associated with a
 * single editing session. To edit multiple objects in tabbed browsing manner,
 * use a panel from this editor and place it into any kind of container you like.<p>
 * 
 * You should <b>dispose</b> this editor when done.
 */
public class ObjectContentEditor extends JPanel implements Disposable {

	/**
	 * Tab container that holds the root editor; its content selector decides which object the root
	 * editor shows.
	 */
	private final ObjectTabbedEditor openEditors;
	/**
	 * Both preference nodes are static, so every instance shares them; the constructor passes them
	 * to SyntaxHighlightingFeature.createStyleContext to build the style context.
	 */
	private static final Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
	private static final Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");

	/**
	 * Collects what this editor and its root view create (style context, sharing context, editor
	 * wrappers, activator listener) so dispose can release it all in one call.
	 */
	private final Disposables disposables = new Disposables();

	private final Session session;

	public Session getSession() {
		return session;
	}

	/** read-and-writable object context */
	private final ObjectEditContext editContext;
	public ObjectEditContext getEditContext() { return editContext; }

	/**
	 * Returns the object manager; objects are edited using
	 * {@link #getEditContext()} and corresponding code editors.
	 */
	public ObjectManager getObjectManager() { return objectManager; }

	private final ObjectManager objectManager;

	private final BrowseRequestHandler browseRequestHandler;
	/**
	 * Hands out the shared documents per object id and keeps each object's highlighting level and
	 * web language; the root editor and cloned views both draw documents from it.
	 */
	private final DocumentSharingContext documentSharingContext;

	/** used to translate object IDs ==&gt; printable names */
	private final DescriptionResolver describer;

	/**
	 * Returns the root editor associated with this editor context.
	 */
	public RichTextEditor getEditor() { return rootEditorWrapper; }

	/**
	 * For internal purposes and for extensions of this class.
	 * @return document sharing context
	 */
	public DocumentSharingContext getDocumentSharingContext() { return documentSharingContext; }

	/**
	 * Built once in the constructor and reused by every editor that createFullFeaturedEditor
	 * builds, root and clones alike.
	 */
	private final StyleContext styleContext;
	/**
	 * Set by setInsertPartActions; read again each time the insert menu is built, and appended to
	 * a cloned view's toolbar.
	 */
	private Action[] insertPartActions;
	private Action[] insertRefactorActions;

	/**
	 * The refactoring fields are assigned inside createFullFeaturedEditor only when that editor is
	 * not read-only, and each such call reassigns them to the features of the editor it has just
	 * built.
	 */
	private RefactorManager refactorManager;

	private RefactorFeature renameLocalRefactorFeature;

	private RefactorFeature extractLocalVariableRefactorFeature;

	private InlineLocalVariableRefactorFeature inlineLocalRefactorFeature;

	private ExtractObjectRefactorFeature extractObjectRefactorFeature;

	private final RichTextEditor rootEditorWrapper;
	/**
	 * Editor that text insertion and the insert-target pane use; it starts as the root editor and
	 * is switched by the window activation listeners.
	 */
	private RichTextEditor activeEditorWrapper;
	/**
	 * Kept so cloneView can build its extra editor with the same read-only setting.
	 */
	private boolean readOnly;

	private final Navigator navigator;

	private final SemanticAnalyzer semanticAnalyzer;

	/**
	 * Reassigned by every createFullFeaturedEditor call, so it holds the undo feature of the
	 * editor built most recently.
	 */
	private UndoRedoFeature undoRedoFeature;

	/**
	 * The order of steps matters: the style context and sharing context must exist before
	 * createFullFeaturedEditor reads them from fields, and the root editor must exist before the
	 * tabbed editor and createGlobalActions, which reads refactoring fields set while the root
	 * editor was built.
	 */
	public ObjectContentEditor(final Session session, final Navigator navigator, final ObjectEditContext editContext,
			final DescriptionResolver describer, final BrowseRequestHandler browseRequestHandler,
			final SemanticAnalyzer semanticAnalyzer,
			final boolean readOnly, final ObjectManager objectManager)
	{
		super(new BorderLayout());

		this.navigator = navigator;
		this.objectManager = objectManager;
		this.semanticAnalyzer = semanticAnalyzer;
		this.readOnly = readOnly;
		this.session = session;
		this.editContext = editContext;
		this.describer = describer;
		this.browseRequestHandler = browseRequestHandler;

		styleContext = SyntaxHighlightingFeature.createStyleContext(
				syntaxPreferences, textPreferences, disposables);

		documentSharingContext = new DocumentSharingContext(session,
				styleContext, editContext, semanticAnalyzer);
		// Registered so that dispose releases the sharing context along with the editors that use
		// it.
		disposables.add(documentSharingContext);

		// create a root editor
		rootEditorWrapper = createFullFeaturedEditor(disposables, true, true, readOnly, true,
				null/*forcedFeatures*/, semanticAnalyzer);
		// The root editor stays active until another tracked window is activated.
		activeEditorWrapper = rootEditorWrapper;

		
		openEditors = new ObjectTabbedEditor(session.palio(), this, navigator.getSelector(), rootEditorWrapper, editContext);
		add(openEditors, BorderLayout.CENTER);

		// When an object is deleted from the edit context its tab is closed, so no tab keeps
		// showing an item that no longer exists.
		editContext.addEditContextListener(new EditContextAdapter() {
			public void itemDeleted(EditContextEvent e) {
				openEditors.dropTab((OmeaObjectId)e.getItem());
			}
		});

		installRootEditorActivator();
		createGlobalActions();

		// edit the item selected in the content selector
		getContentSelector().addObjectSelectionListener(new SelectedObjectListener<OmeaObjectId>() {
			@Override
			public void selectedObjectChanged(OmeaObjectId previous, OmeaObjectId next)
			{
				try {
					if (next != null)
						editContext.setEditedItem(rootEditorWrapper, next);
					else editContext.clearEditedItem(rootEditorWrapper);
				} catch (StorageException ex) {
					// If loading fails the root editor is cleared instead of keeping the previous
					// item's text; the navigator is still synced afterwards because that step
					// comes after the try block.
					editContext.clearEditedItem(rootEditorWrapper);
					Messages.showErrorMessage(ex);
				}

				// sync navigators when switched views
				navigator.getSelector().setSelectedItem(next);
			}
		});

		// Giving focus back to the root text brings the navigator back to the tab's object, for
		// example after working in a cloned view.
		rootEditorWrapper.getTextComponent().addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e)
			{
				navigator.getSelector().setSelectedItem(getContentSelector().getSelectedItem());
			}
		});
	}

	public Navigator getNavigator() { return navigator; }

	/**
	 * Delegates to the tabbed editor; selection changes here are what the constructor's listener
	 * turns into setEditedItem calls.
	 */
	public Selector<OmeaObjectId> getContentSelector() {
		return openEditors.getContentSelector();
	}

	//
	// GLOBAL ENTITY-BASED ACTIONS
	//

	private void createGlobalActions()
	{
		// imports the text file specified by user into the content editor,
		// regardless of the text file content
		ActionMap actionMap = getActionMap();
		// MethodInvocation calls importContentFromFile by name, so that public method must keep
		// its name; the action goes into this panel's action map, not the text component's.
		Action importContentFromFileAction = new GenericAction(
				Language.getText("editor.import-content-from-file"),
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/import-from-file.png")),
				new MethodInvocation(this, "importContentFromFile")); // NOI18N

		// disable the action if there's no document edited
		enableWhenItemEdited(rootEditorWrapper, importContentFromFileAction);

		actionMap.put("import-content-from-file", importContentFromFileAction); // NOI18N

		Action exportContentToFileAction  = new GenericAction(
				Language.getText("editor.export-content-to-file"),
				new Property("MenuItemIcon", ResourceManager.getIcon("actions/export-to-file.png")),
				new MethodInvocation(this, "exportContentToFile")); // NOI18N

		// disable the action if there's no document edited
		enableWhenItemEdited(rootEditorWrapper, exportContentToFileAction);

		actionMap.put("export-content-to-file", exportContentToFileAction); // NOI18N


		// refactoring
		Action action_refactorLocalRename=
			new PreferencedGenericAction("refactor.localRename", new MethodInvocation(renameLocalRefactorFeature,"start"));
		// These actions bind to the refactoring feature objects held in the fields at this moment,
		// which are those of the root editor, and call their start method by name.
		Action action_refactorExtractLocal=
			new PreferencedGenericAction("refactor.extractLocal", new MethodInvocation(extractLocalVariableRefactorFeature,"start"));
		Action action_refactorInlineLocal=
			new PreferencedGenericAction("refactor.inlineLocal", new MethodInvocation(inlineLocalRefactorFeature,"start"));
		Action action_refactorExtractObject=
			new PreferencedGenericAction("refactor.extractObject", new MethodInvocation(extractObjectRefactorFeature,"start"));
		actionMap.put("refactor-local-rename",action_refactorLocalRename);
		actionMap.put("refactor-extract-local",action_refactorExtractLocal);
		actionMap.put("refactor-inline-local",action_refactorInlineLocal);
		actionMap.put("refactor-extract-object",action_refactorExtractObject);
		
		// Stored on the text component of the editor active at construction, which is the root
		// editor; createPopupMenu lists "refactor-menu" only when "insertsAction-menu" is also
		// set, so the refactoring submenu appears only after setInsertPartActions.
		activeEditorWrapper.getTextComponent().putClientProperty("refactor-menu", new MenuCapable() {
			public JMenuItem createMenuElement()
			{
				return GUICreator.createMenu(Language.getText("refactor.refactor"),
					new Object[] {
					action_refactorLocalRename,
					action_refactorExtractLocal,
					action_refactorInlineLocal,
					action_refactorExtractObject,
					});
			}
		});
		
	}

	/**
	 * The actions are kept in a field so that later calls replace what the insert menu and cloned
	 * toolbars show.
	 */
	public void setInsertPartActions(Action[] actions) {
		this.insertPartActions = actions;

		// The menu reads insertPartActions each time it is built, so the newest array is used; the
		// property is put on whichever editor is active at the time of the call.
		activeEditorWrapper.getTextComponent().putClientProperty("insertsAction-menu", new MenuCapable() {
			public JMenuItem createMenuElement() {
				return GUICreator.createMenu(Language.getText("objects.insert"), insertPartActions);
			}
		});
	}


	/** Lays out and sizes only the components on the default layer. */
	private static final class JLayoutPaneLayoutManager implements LayoutManager2 {

		public void addLayoutComponent(String name, Component comp) {}
		public void addLayoutComponent(Component comp, Object constr) {}
		public void removeLayoutComponent(Component comp) {}
		public void invalidateLayout(Container parent) {}

		/**
		 * Each default-layer component gets the parent's bounds; components on other layers are
		 * not placed here and must be positioned by whoever adds them. The cast means the manager
		 * works only on a JLayeredPane.
		 */
		public void layoutContainer(Container parent) {
			int n = parent.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component comp = parent.getComponent(i);
				if (((JLayeredPane)parent).getLayer(comp) == JLayeredPane.DEFAULT_LAYER) {
					comp.setBounds(parent.getBounds());
				}
			}
		}

		/**
		 * The size comes from the first default-layer component and any further ones are ignored;
		 * with none, the result is 0 by 0. Here the only such component is the editor box, so the
		 * layered pane takes its sizes.
		 */
		public Dimension minimumLayoutSize(Container parent) {
			int n = parent.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component comp = parent.getComponent(i);
				if (((JLayeredPane)parent).getLayer(comp) == JLayeredPane.DEFAULT_LAYER) {
					return comp.getMinimumSize();
				}
			} return new Dimension(0,0);
		}

		/**
		 * Same lookup as minimumLayoutSize, giving the preferred size of the first default-layer
		 * component.
		 */
		public Dimension preferredLayoutSize(Container parent) {
			int n = parent.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component comp = parent.getComponent(i);
				if (((JLayeredPane)parent).getLayer(comp) == JLayeredPane.DEFAULT_LAYER) {
					return comp.getPreferredSize();
				}
			} return new Dimension(0,0);
		}

		/**
		 * Same lookup again, for the maximum size; the parameter is named target but plays the
		 * same role as parent.
		 */
		public Dimension maximumLayoutSize(Container target) {
			int n = target.getComponentCount();
			for (int i = 0; i < n; i++) {
				Component comp = target.getComponent(i);
				if (((JLayeredPane)target).getLayer(comp) == JLayeredPane.DEFAULT_LAYER) {
					return comp.getMaximumSize();
				}
			} return new Dimension(0,0);
		}

		/**
		 * Alignment is not used to place anything, so both axes report zero.
		 */
		public float getLayoutAlignmentX(Container target) { return 0; }
		public float getLayoutAlignmentY(Container target) { return 0; }

	}

	/**
	 * Creates an editor to be used in this editor (and in cloned views).<p>
	 * 
	 * Changes done here affect the {@link #cloneEditor}'s behavior as well;
	 * the intention is sharing common editor initialization code between
	 * this editor and cloned views.
	 *
	 * @param enableBrowseAction whether clicking with <tt>ctrl</tt> held
	 * 	browses the symbol at cursor.
	 */
	private RichTextEditor createFullFeaturedEditor(
		final Disposables disposables,
		final boolean enableBrowseAction,
		final boolean enableCloneViewAction,
		final boolean readOnly,
		final boolean leftToRight,
		final Map<Class, Boolean> forcedFeatures,
		SemanticAnalyzer semanticAnalyzer
		)
	{
		// create an editor
		final TextInsertionModeSwitch textInsertionModeSwitch = new TextInsertionModeSwitch();
		// Anonymous JEditorPane subclass that customises tool tips, selection replacement and Tab
		// and Page key handling for every editor this method builds.
		JEditorPane _editor = new JEditorPane() {
			// The text comes from the "tool-tip-resolver" client property set on the pane; while
			// it is unset the method returns null and no tool tip is shown.
			public String getToolTipText(MouseEvent e) {
				ToolTipResolver toolTipResolver = (ToolTipResolver)getClientProperty("tool-tip-resolver");
				return toolTipResolver != null ? toolTipResolver.getToolTipText(e) : null;
			}

			public JToolTip createToolTip() {
				JToolTip toolTip = super.createToolTip();
				// Every tool tip from this pane is drawn on a pale yellow background of RGB 255,
				// 255, 200.
				toolTip.setBackground(new Color(255, 255, 200));
				return toolTip;
			}

			public void replaceSelection(String content) {
				// Typed characters reach the document through replaceSelection, so the
				// insertion-mode switch can adjust things before Swing's default replacement runs.
				textInsertionModeSwitch.prepareReplaceSelection(this, content);
				super.replaceSelection(content);
			}
			/**
			 * Tab shifts the lines right when the selection spans several lines
			 * or consists of whole lines; Ctrl/Meta with Page Up or Page Down
			 * is passed to the window instead of the editor.
			 */
			protected void processKeyEvent(KeyEvent e) {
				// A plain Tab press with no modifiers shifts lines only when the selected text
				// contains a newline or isTabable finds that whole lines are covered; any other
				// Tab goes to the default handling.
				if	(e.getKeyCode() == KeyEvent.VK_TAB
					&& e.getModifiers() == 0
					&& e.getID() == KeyEvent.KEY_PRESSED
					&& (getSelectedText() != null && getSelectedText().contains("\n") || isTabable(this))
				)
				{
					// The selection bounds are saved because shiftLineRight edits the text and the
					// selection start is set back afterwards.
					int tempSelectionStart = getSelectionStart(),
					    tempSelectionEnd = getSelectionEnd();
					AutomatedTextManagement.shiftLineRight(this);
					// The old start is restored only when something was selected; a bare caret is
					// left where shiftLineRight put it.
					if (tempSelectionEnd != tempSelectionStart)	setSelectionStart(tempSelectionStart);
					// Consuming the event and skipping super keeps the default Tab binding from
					// inserting a tab character as well.
					e.consume();
				} 
				else if (
					// CTRL [Page Down | Page Up] does not work in html component
        			(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP)
        			&& (e.isControlDown() || e.isMetaDown()) )
				{
					// Redirecting the source to the window and not calling super means the
					// editor's own key bindings never handle Ctrl or Meta with Page Up or Page
					// Down.
					e.setSource(SwingUtilities.getWindowAncestor(this));
				}
				else {
					super.processKeyEvent(e);
				}
			}

			// Reports whether the selection starts at the document start or just after a newline
			// and ends at the text end or just before a newline.
			private boolean isTabable(JEditorPane jEditorPane) {
				try {
					// Example: in "ab\ncd", selecting 3 to 5 gives a '\n' at 2 and an end of 5
					// equal to the length, so the result is true; a bare caret at 3 fails because
					// the char at 3 is 'c'. A bare caret in an empty document is true, since start
					// is 0 and end equals the length.
					if (((jEditorPane.getSelectionStart() == 0) || (jEditorPane.getText(jEditorPane.getSelectionStart() - 1,1).charAt(0) == '\n'))
						&&
							((jEditorPane.getSelectionEnd() == jEditorPane.getText().length()) || (jEditorPane.getText(jEditorPane.getSelectionEnd(),1).charAt(0) == '\n')))
					{
						return true;
					}
				} catch (BadLocationException e) { e.printStackTrace(); } return false;
			}
		};

		// Ctrl+H does nothing
		_editor.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_H, java.awt.event.InputEvent.CTRL_MASK), "null-action");

		// The switch is installed once the pane exists; the replaceSelection override above uses
		// the same instance.
		textInsertionModeSwitch.install(_editor);

		// create and append a gutter to the editor box
		final Gutter gutter = createGutter(_editor, leftToRight);

		// install some other features
		Features.installAllFeatures(
				session,
				_editor,
				styleContext,
				gutter,
				describer,
				disposables,
				editContext,
				documentSharingContext,
				this.semanticAnalyzer,
				forcedFeatures);

		// create a bit enhanced popup menu
		installPopupMenu(_editor, Dynamic.factory(
			new StaticInvocation(this.getClass(), "createPopupMenu"),
			new Object[] { _editor, Boolean.valueOf(readOnly) }
		), "editor.showPopupMenu"); // NOI18N


		// The undo and redo actions are put under the names "undo" and "redo", which is how the
		// status line, the edit menu and the popup menu find them.
		undoRedoFeature = new UndoRedoFeature(_editor, Preferences.getGlobalInstance().node("/gui/editor/misc"), disposables);

		_editor.getActionMap().put("undo", undoRedoFeature.undoAction);
		_editor.getActionMap().put("redo", undoRedoFeature.redoAction);

		
		// Refactoring is built only for editable editors; all four features share one new
		// RefactorManager and this editor's undo feature.
		if (!readOnly) {
			this.refactorManager=new RefactorManager();
			this.renameLocalRefactorFeature =
				new RenameRefactorFeature(_editor, session, semanticAnalyzer, undoRedoFeature, refactorManager);
			this.extractLocalVariableRefactorFeature =
				new ExtractLocalVariableRefactorFeature(_editor, session, semanticAnalyzer, undoRedoFeature, refactorManager);
			this.inlineLocalRefactorFeature =
				new InlineLocalVariableRefactorFeature(_editor, session, semanticAnalyzer, undoRedoFeature, refactorManager);
			this.extractObjectRefactorFeature =
				new ExtractObjectRefactorFeature(_editor, session, semanticAnalyzer, undoRedoFeature, refactorManager);
		}
		
		// JUST CREATED editor actions
		ActionMap actionMap = _editor.getActionMap();

		// The customize dialog is created by class name with this editor and the session as
		// arguments; WindowPopupManager is asked for a single window.
		Action customizeAction =
			new GenericAction(Language.getText("editor.customize"),
					new Property("MenuItemIcon", ResourceManager.getIcon("small/options.png")),
					WindowPopupManager.invocation_createSingleWindow(
							Dynamic.factory("solvitix.editor.CustomizeEditorDialog", new Object[] { this, session })));

		actionMap.put("customize", customizeAction);

		// Only the root editor is built with this flag, so cloned views cannot clone themselves
		// again.
		if(enableCloneViewAction) {
			actionMap.put("clone-view", new PreferencedGenericAction("editor.clone-view",
					new Property(Action.SMALL_ICON, ResourceManager.getIcon("cool/clone.png")),
					new Property("MenuItemIcon", ResourceManager.getIcon("cool/clone.png")),
					new MethodInvocation(this, "cloneView")));
		}

		// The browse action is added only to the root editor; clones are built with the flag off.
		if(enableBrowseAction) {
			addBrowseAction(readOnly, semanticAnalyzer, _editor, actionMap);
		}

		// Internationalisation rewrites text, so it is registered only for editable editors.
		if(!readOnly) {
			actionMap.put("lang-i18n", new InternationalizationUsingModuleLang(_editor, session, semanticAnalyzer));
		}

		Object[] statusLineActions;
		// These names are looked up in the pane's action map; a read-only editor's status line
		// offers only find and go-to-line.
		if(!readOnly) {
			statusLineActions = new Object[]{
					"undo", "redo", "-",
					"find-text", "search-and-replace", "go-to-line", "-",
					"shift-line-left", "shift-line-right", "-",
					"comment", "commentBlock", "-",
					"lang-i18n" };

		} else {
			statusLineActions = new Object[]{ "find-text", "go-to-line" };
		}
		
		// create the status line
		final EditorStatusLine statusLine = new EditorStatusLine(_editor, textInsertionModeSwitch,
				Utils.lookupActions(_editor, statusLineActions));

		// The empty border leaves a small gap between the text and the gutter.
		_editor.setBorder(SharedBorders.empty2Pixels);

		// Orientation follows leftToRight so the scroll pane also lays out right-to-left when
		// needed.
		final JScrollPane editorScroller = new JScrollPane(_editor);
		editorScroller.setComponentOrientation(leftToRight
				? ComponentOrientation.LEFT_TO_RIGHT
						: ComponentOrientation.RIGHT_TO_LEFT);
		editorScroller.setBorder(null);

		JPanel editorBox = new JPanel(new BorderLayout());
		editorBox.setComponentOrientation(leftToRight
				? ComponentOrientation.LEFT_TO_RIGHT
						: ComponentOrientation.RIGHT_TO_LEFT);
		editorBox.setBorder(new InsetBorder());
		// The gutter goes on the leading side: west for left-to-right, east for right-to-left.
		editorBox.add(gutter, leftToRight ? BorderLayout.WEST : BorderLayout.EAST);
		editorBox.add(editorScroller, BorderLayout.CENTER);
		editorBox.setOpaque(false);

		// The editor box is the only component on the default layer, and JLayoutPaneLayoutManager
		// stretches it over the layered pane.
		JLayeredPane editorLayers = new JLayeredPane(); // the editor box goes
		editorLayers.setLayout(new JLayoutPaneLayoutManager()); // to the default layer
		editorLayers.add(editorBox, JLayeredPane.DEFAULT_LAYER);
		// to add others, the add(...) method must accept parameters for layer...

		Component pane = Swing.borderVertical(0, null, editorLayers, statusLine);
		// Registering the wrapper means that disposing this set runs its dispose, which
		// unregisters it from the edit context.
		RichTextEditor editorWrapper = createEditorWrapper(
				editContext, documentSharingContext, statusLine, _editor, gutter, editorLayers, pane, readOnly,
				semanticAnalyzer);
		disposables.add(editorWrapper);

		return editorWrapper;
	}

	/**
	 * Adds the browse action and the Ctrl or Meta click and hover behaviour that goes with it.
	 */
	private void addBrowseAction(final boolean readOnly, SemanticAnalyzer semanticAnalyzer, final JEditorPane _editor,
			final ActionMap actionMap) {
		// Stored under the name that createPopupMenu checks for when it decides whether to list
		// the browse entry.
		actionMap.put("browse-symbol-at-cursor", new BrowseSymbolAtCursor(_editor, browseRequestHandler, semanticAnalyzer, readOnly));

		_editor.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			// A click with Ctrl or Meta held runs the browse action directly and passes a null
			// event.
			public void mouseClicked(MouseEvent e) {
				if (e.isControlDown() || e.isMetaDown())
					actionMap.get("browse-symbol-at-cursor").actionPerformed(null);
			}
		});

		// Captured once at setup so that leaving hover mode can always put back the pane's own
		// cursor.
		final Cursor originalCursor = _editor.getCursor();
		final Cursor hand = new Cursor(Cursor.HAND_CURSOR);

		final MouseMotionListener browseSymbolAtCursorMouseMotionListener = new MouseMotionListener() {
			public void mouseMoved(MouseEvent e) {
				// The hand cursor is shown only while Ctrl or Meta is held and the action says
				// browsing is possible at the pointer's screen location.
				if ((e.isControlDown() || e.isMetaDown())
						&&
							((BrowseSymbolAtCursor)actionMap.get("browse-symbol-at-cursor"))
								.isPossible(e.getLocationOnScreen()))
				{
					_editor.setCursor(hand);
				} else {
					_editor.setCursor(originalCursor);
				}
			}

			public void mouseDragged(MouseEvent e) {}
		};

		// The motion listener is attached only while a key is down, so plain mouse moves do no
		// hover checks.
		_editor.addKeyListener(new KeyListener() {
			// The flag stops auto-repeated key presses from adding the same motion listener more
			// than once.
			boolean on = false;
			public void keyTyped(KeyEvent e) {}

			// Releasing any key detaches hover tracking and restores the cursor, even if another
			// key is still held.
			public void keyReleased(KeyEvent e) {
				if (on) {
					_editor.removeMouseMotionListener(browseSymbolAtCursorMouseMotionListener);
					_editor.setCursor(originalCursor);
					on = false;
				}
			}

			public void keyPressed(KeyEvent e) {
				if (!on) {
					_editor.addMouseMotionListener(browseSymbolAtCursorMouseMotionListener);
					on = true;
				}
			}
		});
	}

	/**
	 * Popup menu enabling.
	 * 
	 * @param component component showing the popup menu
	 * @param popupFactory creates the popup menu on first use
	 * @param optionalAcceleratorKey preference key of the accelerator showing the menu
	 */
	public static void installPopupMenu(final JComponent component, Factory popupFactory, final String optionalAcceleratorKey)
	{
		// Opens a lazily created popup menu on mouse popup triggers and through the
		// preference-bound accelerator.
		class PopupMouseAdapter extends MouseAdapter {

			/**
			 * The accelerator's actionPerformed casts the event source to JEditorPane, so the
			 * keyboard path works only when the component is an editor pane.
			 */
			PopupMouseAdapter() {
				//	hack: create and abandon an action to implicitly register the accelerator string
				new PreferencedGenericAction(optionalAcceleratorKey, component, null) {
					private static final long serialVersionUID = 1057115979423447922L;
					public void actionPerformed(ActionEvent event)
					{
						JEditorPane editor = (JEditorPane)event.getSource();
						// The keyboard-opened menu is shown at a caret point in the component's
						// own coordinates, like the mouse point below.
						Point p = editor.getCaret().getMagicCaretPosition();
						try {
							// before any vertical move the caret has no magic position
							showPopupMenu(p != null ? p : editor.modelToView2D(editor.getCaretPosition()).getBounds().getLocation());
						} catch (BadLocationException e) {
							// the caret is always inside the document
						}
					}
				};
			}

			/**
			 * Built by the factory on first display and reused after that.
			 */
			JPopupMenu popupMenu = null;

			/**
			 * Both press and release check isPopupTrigger because platforms differ in which of the
			 * two events is the popup trigger.
			 */
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopupMenu(e.getPoint());
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopupMenu(e.getPoint());
				}
			}

			/**
			 * Creates the menu on the first call, then shows it at p relative to the component.
			 */
			public void showPopupMenu(Point p) {
				if (popupMenu == null)	{
					popupMenu = (JPopupMenu)popupFactory.createObject();
				}

				popupMenu.show(component, p.x, p.y);
			}
		}

		component.addMouseListener(new PopupMouseAdapter());
	}

	/**
	 * The gutter background is the look-and-feel panel colour passed through Utils.brighter with a
	 * factor of 0.85.
	 */
	private Gutter createGutter(JTextComponent textComponent, boolean leftToRight) {
		Gutter gutter = new Gutter(textComponent, leftToRight);
		gutter.setBackground(Utils.brighter(UIManager.getColor("Panel.background"), 0.85));  // NOI18N

		return gutter;
	}

	/**
	 * Enables and disables the action basing on the content changes.
	 */
	public static void enableWhenItemEdited(
		final Editor editor,
		final Action action)
	{
		// Every content change recomputes the state: enabled exactly while the editor has an
		// edited item.
		editor.addContentChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean enabled = editor.getEditedItem() != null;
				// setEnabled is called only when the state really changes, which avoids firing a
				// property change on every edit.
				if (enabled != action.isEnabled()) {
					action.setEnabled(enabled);
				}
			}
		});

		// The initial state is set right away because the listener reacts only to later changes.
		action.setEnabled(editor.getEditedItem() != null);
	}

	/**
	 * Returns an insertion target that always writes into the editor active at the time of the
	 * call, not the one active when the target was created.
	 */
	public TextInsertable textInsertionTarget() {
		return new TextInsertable() {
			public void insertText(String text) {
				// The assertion is checked only when assertions are enabled; otherwise insertText
				// runs without it.
				assert canInsert();

				JTextComponent textComponent = activeEditorWrapper.getTextComponent();
				textComponent.requestFocusInWindow();

				int caretPosition = textComponent.getCaretPosition();
				Document document = textComponent.getDocument();
				try {
					document.insertString(caretPosition, text, null);
					// The inserted text is selected; for example, inserting "abc" at caret 10
					// selects 10 to 13. A BadLocationException is ignored and nothing is inserted.
					textComponent.select(caretPosition, caretPosition + text.length());
				} catch (BadLocationException ex) {}
			}

			public boolean canInsert() {
				// Insertion is allowed only while the active editor's text component is enabled,
				// which is the case while an item is being edited.
				return activeEditorWrapper != null &&
					activeEditorWrapper.getTextComponent().isEnabled();
			}

			public Component getPane() { return activeEditorWrapper.getPane(); }
		};
	}

	/**
	 * Looks up the search actions of the root editor.
	 */
	public Object[] getSearchActions(boolean readOnly) {
		// Always uses the root editor's actions; the readOnly argument only decides whether
		// search-and-replace is included.
		JTextComponent textComponent = rootEditorWrapper.getTextComponent();

		return Utils.lookupActions(textComponent,
				!readOnly ? new Object[] {
					"find-text", "find-next", "search-and-replace", "go-to-line" // NOI18N
				} : new Object[] {
						"find-text", "find-next", "go-to-line" // NOI18N
				});
	}

	/**
	 * The edit menu is built fresh on each call from the root text component's action map, with
	 * the text-transform submenu created for that component.
	 */
	public JMenu createEditMenu(String title) {
		JTextComponent textComponent = rootEditorWrapper.getTextComponent();
		return GUICreator.createMenu(title, Utils.lookupActions(
				textComponent,
				new Object[] {
						"undo", "redo", "-", // NOI18N
						"copy-to-clipboard", "cut-to-clipboard", "paste-from-clipboard", "-", // NOI18N
						GUICreator.createMenu(Language.getText("editor.transform.title"), TextTransformFeature.createTextTransformActions(textComponent)),
						"-", "clone-view", "-", "lang-i18n",
				}));
	}

	/**
	 * Same lookup as the edit menu, listing the customize action and the appearance submenus.
	 */
	public JMenu createCustomizeMenu(String title) {
		JTextComponent textComponent = rootEditorWrapper.getTextComponent();
		return GUICreator.createMenu(title, Utils.lookupActions(
				textComponent,
				new Object[] {
					"customize", // NOI18N
					"quick-font-size-adjust-menu", // NOI18N
					"html-text-conversion-menu", // NOI18N
					"line-numbering-menu", "line-wrap-menu" // NOI18N
				}));
	}

	/**
	 * Wraps the pane in a RichTextEditor registered with the edit context; the item id and type id
	 * live in the client properties "content" and "typeID".
	 */
	private static RichTextEditor createEditorWrapper(
			final EditContext editContext,
			final DocumentSharingContext documentSharingContext,
			final EditorStatusLine statusLine,
			final JTextComponent textComponent,
			final Gutter gutter,
			final JLayeredPane layers,
			final Component pane,
			final boolean readOnly,
			final SemanticAnalyzer semanticAnalyzer)
	{
		// Serves as both the editor and the action listener of the two highlighting combos in the
		// status line.
		class DefaultTextEditor extends AbstractEditor implements RichTextEditor, ActionListener {

			/** set while the combos are updated programmatically */
			private boolean ignoreComboActions = false;
			/**
			 * Combo changes made by setContent are skipped because the flag is set while they
			 * happen; a user's change is saved for the current object and applied to the semantic
			 * analyzer and tokenizer.
			 */
			public void actionPerformed(ActionEvent e) {
				if (ignoreComboActions) return;

				// With no edited item a combo change has nothing to apply to and is dropped.
				OmeaObjectId id = (OmeaObjectId)textComponent.getClientProperty("content"); // NOI18N

				if (id != null) {
					DocumentSharingContext.Level highlightingLevelValue = (DocumentSharingContext.Level)statusLine.getHighlightingLevelCombo().getSelectedItem();
					DocumentSharingContext.WebLanguage webLanguageValue = (DocumentSharingContext.WebLanguage)statusLine.getHighlightingTypeCombo().getSelectedItem();
					documentSharingContext.setHighlightingLevel(id, highlightingLevelValue);
					documentSharingContext.setHighlightingType(id, webLanguageValue);
					// The tokenizer is refreshed after level and type are both stored, so it is
					// rebuilt with the new combination.
					semanticAnalyzer.setHighlightingLevel(textComponent, id, highlightingLevelValue);

					// refresh the tokenizer for the new settings
					documentSharingContext.updateTokenizer(id);
				}
			}

			/**
			 * The documentChangeForwarder field initializer runs before this body, so the field is
			 * already set when it is installed below.
			 */
			DefaultTextEditor() {
				// start with an empty shared document
				textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
				// The text and both combos stay disabled until setContent supplies an item.
				textComponent.setEnabled(false);

				statusLine.getHighlightingLevelCombo().addActionListener(this);
				statusLine.getHighlightingLevelCombo().setEnabled(false);

				statusLine.getHighlightingTypeCombo().addActionListener(this);
				statusLine.getHighlightingTypeCombo().setEnabled(false);

				// Registration lets the edit context call setContent and clearContent on this
				// editor.
				editContext.register(this);

				documentChangeForwarder.install(textComponent);
			}

			/**
			 * Undoes the constructor: it swaps in an empty shared document, unregisters, and
			 * detaches the document and combo listeners.
			 */
			public void dispose() {
				// leave an empty shared document
				textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
				editContext.unregister(this);

		        documentChangeForwarder.uninstall(textComponent);
				statusLine.getHighlightingLevelCombo().removeActionListener(this);
				statusLine.getHighlightingTypeCombo().removeActionListener(this);
			}

			public String getContentType() { return "DOCUMENT"; }
			/**
			 * The client property "content" is the single source of the edited item; null means
			 * nothing is edited.
			 */
			public Object getEditedItem() {
				return textComponent.getClientProperty("content"); // NOI18N
			}

			/**
			 * Returns null with no item; otherwise a DocumentContent holding the "typeID"
			 * property, cast to Long, and the full document text.
			 */
			public Object getContent() {
				if (getEditedItem() == null) {
					return null;
				} else {
					Document document = textComponent.getDocument();
					return new DocumentContent((Long)textComponent.getClientProperty("typeID"), Utils.getText(document));
				}
			}

			/**
			 * Does nothing when no item is edited; otherwise it clears both properties and shows
			 * an empty shared document.
			 */
			public void clearContent() {
				if (getEditedItem() != null) {
					textComponent.putClientProperty("content", null); // NOI18N
					textComponent.putClientProperty("typeID", null); // NOI18N

					textComponent.setEnabled(false);
					textComponent.setDocument(documentSharingContext.getSharedDocument(null, null, null));
					statusLine.getHighlightingLevelCombo().setEnabled(false);
				}
			}

			/**
			 * A new item switches to that item's shared document; the same item only has its text
			 * replaced in the current document.
			 */
			public void setContent(Object itemID, Object _content) {
				DocumentContent content = (DocumentContent)_content;
				// eq treats two nulls as equal, so setting null while nothing is edited takes the
				// same-item branch.
				if (!ObjectContentEditor.eq(itemID, getEditedItem())) {
					textComponent.putClientProperty("content", itemID); // NOI18N
					textComponent.putClientProperty("typeID", content.getTypeId()); // NOI18N
					textComponent.setEnabled(itemID != null);

					// activate styling control
					ignoreComboActions = true; try {
						// The combos are set while ignoreComboActions is true, so their action
						// events do not write back to the sharing context.
						statusLine.getHighlightingLevelCombo().setSelectedItem(
								documentSharingContext.getHighlightingLevel((OmeaObjectId)itemID));
						statusLine.getHighlightingLevelCombo().setEnabled(itemID != null);
						statusLine.getHighlightingTypeCombo().setSelectedItem(
								documentSharingContext.getWebLanguage((OmeaObjectId)itemID));
						statusLine.getHighlightingTypeCombo().setEnabled(itemID != null);
					} finally { ignoreComboActions = false; }

					// setup a document in the frame
					Document document = documentSharingContext.getSharedDocument(
							(OmeaObjectId)itemID, content.getTypeId(), content.getTag());
					// Each item id maps to one shared document from the sharing context, so
					// another editor on the same item shows the same text.
					textComponent.setDocument(document);
					// Listeners are told about a switch of item here; edits inside a document
					// reach them through documentChangeForwarder.
					fireContentChanged();
				} else {
					// Same item: the document stays and its text is overwritten with the content's
					// tag.
					Document document = textComponent.getDocument();
					Utils.setText(document, content.getTag());
				}

				// Read-only is enforced again on every load, after the document has been set.
				if(readOnly) {
					textComponent.setEditable(false);
				}
				// Focus moves to the text after each load so the user can type straight away.
				textComponent.requestFocusInWindow();
			}

			public Component getPane() { return pane; }
			public JTextComponent getTextComponent() { return textComponent; }
			public Gutter getGutter() { return gutter; }
			public JLayeredPane getLayers() { return layers; }

			public Document getDocument() { return textComponent.getDocument(); }

			/** Replaces the whole text of the document. */
			public void setText(String text) {
				Document document = textComponent.getDocument();
				Utils.setText(document, text);
			}

			/** Returns the whole text of the document. */
			public String getText() {
				Document document = textComponent.getDocument();
				return Utils.getText(document);
			}

			/**
			 * Moves the caret and focuses the text; a position outside the document makes
			 * setCaretPosition throw IllegalArgumentException.
			 */
			public void moveCaretTo(int position) {
				textComponent.setCaretPosition(position);
				textComponent.requestFocusInWindow();
			}

			/**
			 * Turns document insert and remove events into content-changed notifications for
			 * listeners such as enableWhenItemEdited.
			 */
			final TextComponentDocumentHandler documentChangeForwarder =
				new TextComponentDocumentHandler() {
		            public void insertUpdate(final DocumentEvent e) { fireContentChanged(); }
		            public void removeUpdate(final DocumentEvent e) { fireContentChanged(); }
				};
		}

		return new DefaultTextEditor();
	}

	/**
	 * Null-safe equality: two nulls are equal, and otherwise a.equals(b) decides.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Called by name through StaticInvocation from createFullFeaturedEditor, so its name and
	 * parameter types must stay as they are. Entries are action names, "-" separators, or an
	 * action object.
	 */
	public static JPopupMenu createPopupMenu(JTextComponent textComponent, boolean readOnly)
	{
		List<Object> list = new ArrayList<Object>();
		ActionMap actionMap = textComponent.getActionMap();
		// The browse entry is listed only when that editor was built with the browse action
		// enabled.
		if (actionMap.get("browse-symbol-at-cursor") != null) { // NOI18N
			list.add("browse-symbol-at-cursor"); } // NOI18N
		list.add("jump-to-related-token"); // NOI18N

		if (!readOnly) {
			list.add("-"); // NOI18N
			list.add("lang-i18n"); // NOI18N
			list.add("-"); // NOI18N
			list.add("undo"); // NOI18N
			list.add("redo"); // NOI18N
		}
		list.add("-"); // NOI18N
		list.add("copy-to-clipboard"); // NOI18N
		if (!readOnly) {
			list.add("cut-to-clipboard"); // NOI18N
			list.add("paste-from-clipboard"); // NOI18N
		}
		// Insert and refactoring submenus are listed only for editable editors that have received
		// setInsertPartActions.
		if (!readOnly && (textComponent.getClientProperty("insertsAction-menu") != null)) { // NOI18N
			list.add("-"); // NOI18N
			list.add("insertsAction-menu"); // NOI18N
			list.add("refactor-menu"); // NOI18N
		}
		list.add("-"); // NOI18N
		if (actionMap.get("customize") != null) { // NOI18N
			list.add("customize"); // NOI18N
		}
		list.add("quick-font-size-adjust-menu"); // NOI18N
		// The PL/SQL conversion entry appears only when some feature has set that client property.
		if (textComponent.getClientProperty("plsql-text-conversion-menu") != null) { // NOI18N
			list.add("plsql-text-conversion-menu"); // NOI18N
		}
		list.add("html-text-conversion-menu"); // NOI18N
		list.add("line-numbering-menu"); // NOI18N
		list.add("line-wrap-menu"); // NOI18N
		// clone-view is added as the action object itself, and only for the root editor, the only
		// one built with it.
		if (actionMap.get("clone-view") != null) { // NOI18N
			list.add("-"); // NOI18N
			list.add(actionMap.get("clone-view")); // NOI18N
		}

		return GUICreator.createPopupMenu(Utils.lookupActions(textComponent, list.toArray()));
	}

	/**
	 * Creates an editor constructed using the same rules as the internal editor,
	 * without the browse and clone-view actions. Remember to completely
	 * dispose the editor when done.
	 * 
	 * @param disposables empty wrapper for cleaning things up later
	 */
	public RichTextEditor cloneEditor(Disposables disposables, boolean readOnly,
			boolean leftToRight, final Map<Class, Boolean> forcedFeatures) {
		// Uses the same builder as the root editor, but with browse and clone-view off and with
		// the caller's disposables, which the caller must dispose.
		return createFullFeaturedEditor(disposables, false, false, readOnly, leftToRight, forcedFeatures,
			semanticAnalyzer);
	}

	/**
	 * Creates a document outside the main {@link ObjectTabbedEditor} context,
	 * highlighted as HTML at syntax level.
	 */
	public Document createExternalDocument(long typeID, String initialText) {
		// The document comes from the sharing context, but it is not tied to any object id or tab.
		return documentSharingContext.createDocument(typeID, DocumentSharingContext.WebLanguage.HTML, DocumentSharingContext.Level.SYNTAX, initialText);
	}

	/**
	 * Opens the root editor's current item in a separate maximised frame with its own editor, save
	 * button and lifecycle.
	 */
	public void cloneView() {
		// gets the edited item ID
		final Object itemID = rootEditorWrapper.getEditedItem();

		// nothing edited, nothing to clone
		if (itemID == null) return;

		// The title uses the id's key and the describer's name for the object; the cast means the
		// item ids shown here must be SimplePool.Id.
		final CommonFrame clonedViewFrame = new CommonFrame(Language.getText("editor.clone-view_title",
			((SimplePool.Id)itemID).getKey().toString(), describer.describe("object", itemID, null))) {
				public void close() { dispose(); }
		};

		// Everything created for the clone goes into the frame's own disposables, separate from
		// this editor's set.
		final Disposables disposables = clonedViewFrame.getDisposables();

		// creates the same editor
		final RichTextEditor editorWrapper = createFullFeaturedEditor(disposables, false, false, readOnly, true,
			null/*forcedFeatures*/, semanticAnalyzer);

		// sets the edited item to the associated object
		try {
			editContext.setEditedItem(editorWrapper, itemID);
		} catch (StorageException ex) {
			Messages.showErrorMessage(ex);
			// If loading fails, what was built so far is disposed and the frame is never shown.
			disposables.disposeAll();
			return;
		}

		// create a toolbar save action
		Action saveAction = new PreferencedGenericAction(
			"editor.save", // NOI18N
			new Property(Action.SMALL_ICON, ResourceManager.getIcon("small/save.png")), // NOI18N
			new Property("MenuItemIcon", ResourceManager.getIcon("small/save.png")), null /* invocation */) // NOI18N
		{
			// Save writes the edited item through the edit context and reports a StorageException
			// in a message.
			public void actionPerformed(ActionEvent e) {
				try {
					editContext.saveChanges(itemID);
				} catch (StorageException ex) {
					Messages.showErrorMessage(ex);
				}
			}
		};

		// manage action 'enable state'
		saveAction.setEnabled(editContext.isItemModified(itemID));

		// Save is kept enabled exactly while the edit context reports the item as modified.
		ChangeListener actionUpdater = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				saveAction.setEnabled(editContext.isItemModified(itemID));
			}
		};

		// The modification listener is removed with the frame's disposables.
		disposables.add(Disposal.addModificationStateListenerAndCreateDisposal(editContext, actionUpdater));

		// populates the frame with the editor
		clonedViewFrame.setContentPane((Container)editorWrapper.getPane());

		// also that toolbar save action
		Object[] toolBarData = CollectionUtils.join(new Object[] { saveAction }, insertPartActions);
		// The toolbar shows save first, then the insert-part actions that are current at the
		// moment of cloning.
		clonedViewFrame.setToolBar(Swing.toolBar(false, toolBarData));

		// close the cloned view when the session is removed or switched
			final WorkspaceListener workspaceHandler = new WorkspaceListener() {
				// Removing a session or switching the active session closes the clone, because its
				// item belongs to the session that was open.
				public void sessionAdded(CommonSession context) {}
				public void sessionRemoved(CommonSession context) { clonedViewFrame.dispose(); }
				public void activeSessionChanged(CommonSession oldContext, CommonSession newContext) { clonedViewFrame.dispose(); }
			};

			// Added directly, and also handed to Disposal with the frame's disposables.
			WorkspaceManager.addWorkspaceListener(workspaceHandler);

			disposables.add(Disposal.addWorkspaceListenerAndCreateDisposal(workspaceHandler));

		// install look-and-feel change handler
		CommonUIManager.installLookAndFeelHandler(clonedViewFrame, disposables);

		// Installed before the window is shown so that its first activation already makes this
		// editor the active one.
		installEditorActivator(clonedViewFrame, editorWrapper); // track the active editor
		// pack, maximize and open the window
		clonedViewFrame.pack();
		GUIUtils.maximize(clonedViewFrame);
		clonedViewFrame.setVisible(true);
	}

	/**
	 * Every activation of the given window makes its editor the target of active-editor
	 * operations.
	 */
	private void installEditorActivator(Window window, final RichTextEditor editorWrapper)
	{
		window.addWindowListener(new WindowAdapter() {
			 public void windowActivated(WindowEvent e) {
				 activeEditorWrapper = editorWrapper;
			 }
		});
	}

	/**
	 * Keeps a window listener on whichever window holds the root pane, moving it when the pane is
	 * added to or removed from a hierarchy.
	 */
	private void installRootEditorActivator() {
		class RootEditorActivator extends WindowAdapter implements AncestorListener {

			Window window;

			 public void windowActivated(WindowEvent e)
			 { activeEditorWrapper = rootEditorWrapper; }

			public void ancestorAdded(AncestorEvent event)
			{ update(); }

			public void ancestorRemoved(AncestorEvent event)
			{ update(); }

			public void ancestorMoved(AncestorEvent event) {}

			/**
			 * Looks up the pane's current window; when it differs, the listener moves from the old
			 * window to the new one, and null stands for no window.
			 */
			void update()
			{
				Window newWindow = SwingUtilities.windowForComponent(rootEditorWrapper.getPane());
				if (newWindow != window) {
					if (window != null) window.removeWindowListener(this);
					if (newWindow != null) newWindow.addWindowListener(this);
					window = newWindow;
				}
			}
		}

		// The ancestor listener is removed through this editor's disposables on dispose.
		RootEditorActivator rootEditorActivator = new RootEditorActivator();
		JComponent rootEditorPane = (JComponent)rootEditorWrapper.getPane();

		disposables.add(
			Disposal.addAncestorListenerAndCreateDisposal(rootEditorPane, rootEditorActivator)
		);
	}

	/**
	 * Releases every registered resource, including the root editor's registration with the edit
	 * context.
	 */
	public void dispose() {
		// forcefully dispose all registered
		disposables.disposeAll();
	}

	/**
	 * Replaces the whole text of the root editor with a file's contents; with no edited item it
	 * returns at once.
	 */
	public void importContentFromFile() {
		// gets the edited item ID
		final Object itemID = rootEditorWrapper.getEditedItem();

		// nothing edited, nothing to import into
		if (itemID == null) return;

		FileOperation.performFileOperation(
			(JFrame)Utils.getArbitraryParentFrame(),
			new FileOperation.FileLoadOperation() {
				public Object perform(InputStream stream, File fileName)
					throws IOException
				{
					// No charset is given, so the file is decoded with the platform default
					// charset.
					InputStreamReader reader = new InputStreamReader(stream);

					// read the whole stream
					char[] chars = new char[2048];
					StringBuffer buf = new StringBuffer(2048);
					int numread;
					// The file is read in 2048-char chunks until read returns -1, and the text is
					// set only once all of it has been read.
					while((numread = reader.read(chars)) > 0) {
						buf.append(chars, 0, numread);
					}

					// setText replaces the whole document text; through the forwarder this fires
					// content changes.
					rootEditorWrapper.setText(buf.toString());
					return null;
				}
			}
		);
	}

	/**
	 * Writes the root editor's whole text to a file the user picks; the menu action that calls it
	 * is enabled only while an item is edited.
	 */
	public void exportContentToFile() {
		FileOperation.performFileOperation(
				(JFrame)Utils.getArbitraryParentFrame(),
			new FileOperation.SaveFileOperation() {
				public Object perform(OutputStream stream, File fileName)
					throws IOException
				{
					// Encodes with the platform default charset; the flush pushes the buffered
					// characters into the stream before perform returns.
					OutputStreamWriter writer = new OutputStreamWriter(stream);
					writer.write(rootEditorWrapper.getText());
					writer.flush();
					return null;
				}
			}
		);
	}
}
