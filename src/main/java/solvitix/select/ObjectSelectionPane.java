/*
 * Lets the user pick one object out of several Palio types by typing a filter. Text edits go
 * through the updater timeout to search(), which collects matching ids for each type whose toggle
 * button is selected into setModel, the set the list shows through visibleElements, and refills
 * the two name sets handed to the list comparator. configureAndShow sets the delegate, filter text
 * and toggles, runs one search at once and then opens a document-modal dialog. Enter in the list
 * or a double-click closes the window and hands the chosen object to the selection delegate.
 */
package solvitix.select;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import solvitix.gui.FormsPane;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.PalioType;
import solvitix.util.Language;

import palio.application.gui.CommonList;
import palio.application.util.GUICreator;
import palio.application.util.Utils;
import palio.services.designer.PalioMetaData;

import torn.delegate.SelectionDelegate;
import torn.dynamic.MethodInvocation;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.gui.Comparators;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.Functions;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.CompoundPresentation;
import torn.omea.gui.models.presentation.ObjectPresentation;
import torn.omea.gui.models.sets.RedirectedSetModel;
import torn.omea.gui.models.sets.StaticSetModel;
import torn.omea.gui.selectors.ListSelector;
import torn.omea.gui.selectors.SelectorPopupHandler;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.util.Property;
import torn.util.Timeout;

public class ObjectSelectionPane extends FormsPane implements DocumentListener {

	private final List<PalioType> types;

	private JTextField searchInput;
	private ListSelector<OmeaObjectId> selector;
	private SelectionDelegate selectionDelegate;
	@SuppressWarnings("unchecked")
	private final RedirectedSetModel<OmeaObjectId> visibleElements;
	private StaticSetModel<OmeaObjectId> setModel;
	private Map<PalioType, JToggleButton> filterButtons;
	/**
	 * Hold the code strings of pattern-fit and case-insensitive exact matches; both are cleared on
	 * each search and feed the list's layered comparator ahead of the default ascending order.
	 */
	private Set<Object> nameFitCollection;
	private Set<Object> thisObjectCollection;

	@SuppressWarnings("unchecked")
	public ObjectSelectionPane(final PalioType type1, final PalioType type2,
			final PalioType type3, final PalioType type4) {
		super("");

		types = new ArrayList<PalioType>();
		types.add(type1);
		types.add(type2);
		types.add(type3);
		types.add(type4);

		// The list's visible set spans the metadata type pool and all four type pools, and is
		// redirected to setModel further down, so only search results appear.
		visibleElements = new RedirectedSetModel(
				Spaces.union(new ObjectSpace[] {
						Spaces.omeaPool(PalioMetaData.types()),
						Spaces.omeaPool(type1.pool()),
						Spaces.omeaPool(type2.pool()),
						Spaces.omeaPool(type3.pool()),
						Spaces.omeaPool(type4.pool()) }));
		Functions.compound(new ObjectFunctionModel[] {
				type1.reference("type"),
				type1.environment().types.reference("parent"),
				type2.reference("type"),
				type3.reference("type"),
				type4.reference("type") });
		ObjectFunctionModel<OmeaObjectId, ?> nameElement = Functions
				.compound(new ObjectFunctionModel[] { type1.attribute("code"),
						type1.environment().types.attribute("name"),
						type2.attribute("code"), type3.attribute("code"),
						type4.attribute("code") });
		initialize(type1.environment(), nameElement);
		initializeButtons();
	}

	@SuppressWarnings({ "unchecked", "serial" })
	private void initializeButtons() {
		// With no buttons, filterButtons stays null, which search() treats as "search every type"
		// and defineLayout() as "no filter panel".
		if (types.size() <= 1)
			return;
		
		filterButtons = new LinkedHashMap<PalioType, JToggleButton>();
		// LinkedHashMap keeps the buttons in the order of types; if the same type is passed twice,
		// the later button replaces the earlier one under that key.
		for (final PalioType type : types) {
			JToggleButton filterButton = GUICreator
					.createToggleButton(
							new ExtendedAction(new Property("ShortDescription",
									Language.getText(
											"objectSelectionPane.show",
											Language.getText(type
													.lang("title")))),
									new Property("SmallIcon", type.getIcon())) {

								public void actionPerformed(ActionEvent e) {
									search();
								}
							});
			// Buttons start unselected; configureAndShow decides which ones are selected before
			// the first search.
			filterButton.setSelected(false);
			filterButtons.put(type, filterButton);
		}
	}

	@SuppressWarnings("unchecked")
	private void initialize(PalioEnvironment environment,
			ObjectFunctionModel<OmeaObjectId, ?> nameElement) {

		nameFitCollection = new HashSet<Object>();
		thisObjectCollection = new HashSet<Object>();

		setModel = new StaticSetModel<OmeaObjectId>(Spaces
				.<OmeaObjectId> javaClass(OmeaObjectId.class));

		ObjectPresentation<OmeaObjectId> content = environment
				.cachedGlobalPresentationForList();

		SetBasedListModel<OmeaObjectId> list = new SetBasedListModel(
				visibleElements,
				nameElement,
				Comparators.layers(new Comparator[] {
						Comparators.ContainedObjectFirst(thisObjectCollection),
						Comparators.ContainedObjectFirst(nameFitCollection),
						Comparators.default_ascending }));

		CommonList<OmeaObjectId> jList = new CommonList<OmeaObjectId>(list,
				content);
		jList.setCellRenderer(SwingModels
				.createListRenderer(new CompoundPresentation(
						new ObjectPresentation[] { content })));

		ObjectTransferModel allTransfers = OmeaModels
				.compoundTransferModels(new ObjectTransferModel[] { content,
						list });

		// Redirecting here makes setModel.setContent in search() the only source of what the list
		// shows.
		visibleElements.setModel(setModel);

		selector = new ListSelector<OmeaObjectId>(jList,
				new ObjectTransferBorder(createScrollPane(jList, 300, 100),
						allTransfers), list, setModel);

		// A double-click only selects objects the selector reports as selectable.
		selector.setPopupHandler(new SelectorPopupHandler<OmeaObjectId>() {

			@Override
			public void performDoubleClick(OmeaObjectId object) {
				if (selector.canSelect(object))
					select(object);
			}
		});
		selector.setAutoSelectionEnabled(true);

		// registering action for open
		Action genericAction = new GenericAction(new Property(
				"AcceleratorKey",
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0)),
				new MethodInvocation(this, "openObject"));
		// Enter on the list calls openObject by name through MethodInvocation, so renaming that
		// method breaks this binding.
		Utils.registerActionKeyBinding(selector.getControl(), "open",
				genericAction);

		searchInput = new JTextField();
		// Wraps the field's own border in a line of the panel background colour, as wide as the
		// left inset of ObjectTransferBorder.emptyBorder.
		searchInput.setBorder(new CompoundBorder(new LineBorder(UIManager
				.getColor("Panel.background"),
				ObjectTransferBorder.emptyBorder.getBorderInsets(searchInput).left),
				searchInput.getBorder()));

		// forward navigation keys from the filter field to the list
		searchInput.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (isPossibleToPass(e))
					selector.getControl().dispatchEvent(e);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (isPossibleToPass(e))
					selector.getControl().dispatchEvent(e);

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (isPossibleToPass(e))
					selector.getControl().dispatchEvent(e);
			}

			// Passes Ctrl or Meta with End or Home, Up, Down and Enter; any other key stays in the
			// field. KEY_TYPED events report VK_UNDEFINED as key code, so in practice only pressed
			// and released events are forwarded.
			private boolean isPossibleToPass(KeyEvent e) {
				return ((e.isControlDown() || e.isMetaDown())
						&& e.getKeyCode() == KeyEvent.VK_END)
						|| ((e.isControlDown() || e.isMetaDown()) && e
								.getKeyCode() == KeyEvent.VK_HOME)
						|| e.getKeyCode() == KeyEvent.VK_DOWN
						|| e.getKeyCode() == KeyEvent.VK_UP
						|| e.getKeyCode() == KeyEvent.VK_ENTER;
			}
		});

		searchInput.getDocument().addDocumentListener(this);
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		// Edits only start the updater rather than searching on every keystroke.
		updater.start();
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		updater.start();
	}

	/**
	 * A plain text field gets no attribute changes worth a new search, so nothing is done here.
	 */
	@Override
	public void changedUpdate(DocumentEvent event) {
	}

	/**
	 * With no initialTypes every toggle is selected; otherwise only the listed types are, and a
	 * listed type without a button is ignored. A null initialFilter becomes empty text.
	 */
	public void configureAndShow(Component parent, String title,
			SelectionDelegate selectionDelegate, String initialFilter,
			PalioType... initialTypes) {

		setTitle(title);
		this.selectionDelegate = selectionDelegate;

		searchInput.setText(initialFilter != null ? initialFilter : "");
		if (initialTypes.length == 0)
			for (JToggleButton filterButton : filterButtons.values())
				filterButton.setSelected(true);
		else {
			for (JToggleButton filterButton : filterButtons.values())
				filterButton.setSelected(false);
			for (PalioType type : initialTypes) {
				JToggleButton filterButton = filterButtons.get(type);
				if (filterButton != null)
					filterButton.setSelected(true);
			}
		}
		// setText fires document events that start the updater, so it is stopped before the direct
		// search to keep a second search from running later.
		updater.stop();
		// an empty filter clears the matches of an earlier search
		search();
		showAsDialog(parent, Dialog.ModalityType.DOCUMENT_MODAL, new Dimension(600,
				400));
	}

	/**
	 * Runs search() when the timeout of 200 given to Timeout fires after an edit.
	 */
	protected final Timeout updater = new Timeout(200, new Runnable() {

		public void run() {
			search();
		}
	});

	/**
	 * Deferred with invokeLater so focus and selection apply after the pane is built; the list is
	 * made unfocusable so typing stays in the field. For filter "abc" the caret goes to 3 and the
	 * whole range 0 to 3 is selected, so new typing replaces it.
	 */
	public void preparePane() {
		super.preparePane();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				selector.getControl().setFocusable(false);
				searchInput.requestFocusInWindow();
				int filterLength = searchInput.getDocument().getLength();
				searchInput.setCaretPosition(filterLength);
				searchInput.setSelectionStart(0);
				searchInput.setSelectionEnd(filterLength);
			}
		});
	}

	public void openObject() {
		OmeaObjectId selectedItem = (OmeaObjectId) selector.getSelectedItem();
		if (selectedItem != null)
			select(selectedItem);
	}

	/**
	 * The window is disposed before the delegate is told; with a null delegate selecting just
	 * closes the window.
	 */
	private void select(final Object object) {
		disposeWindow();
		if (this.selectionDelegate != null)
			this.selectionDelegate.objectSelected(object);
	}

	/**
	 * Each call rebuilds the results from scratch and replaces setModel's content; types whose
	 * button is unselected contribute nothing.
	 */
	public void search() {
		Collection<OmeaObjectId> newFoundObjects = new ArrayList<OmeaObjectId>();
		this.nameFitCollection.clear();
		this.thisObjectCollection.clear();
		for (PalioType type : types) {
			if (filterButtons != null && !filterButtons.get(type).isSelected())
				continue;
			searchForType(newFoundObjects, type);
		}
		this.setModel.setContent(newFoundObjects);
	}

	private void searchForType(Collection<OmeaObjectId> newFoundObjects,
			PalioType type) {
		String text = searchInput.getText();
		// Empty filter text yields no results for the type.
		if (text.length() == 0)
			return;

		try {
			// Text that parses as a long, such as "42" or "-5", is looked up as a key and added
			// only if the id is in type.all(); "4.2" throws and takes the pattern path.
			long key = Long.parseLong(text);
			OmeaObjectId objectId = type.pool().getObjectId(key);
			if (type.all().contains(objectId))
				newFoundObjects.add(objectId);
		} catch (NumberFormatException nfe) {

			String nameToFind;
			String packageToFind;
			// Splits at the last dot: "a.b.Foo*" gives package "a" then "[A-Za-z_0-9]*\." then
			// "b", and name "Foo.*", so packages like "alpha.beta" match. Other regex characters
			// in the text pass through unchanged.
			int packageToFindIndicator = text.lastIndexOf('.');
			if (packageToFindIndicator != -1) {
				packageToFind = getPackageName(text, packageToFindIndicator);
				nameToFind = text.substring(packageToFindIndicator + 1)
						.replace("*", ".*").replace('?', '.');
			} else {
				packageToFind = "";
				nameToFind = text.replace("*", ".*").replace('?', '.');
			}

			try {
				// patterns
				Pattern packageToFindPattern = Pattern.compile(packageToFind
						+ ".*");
				// convertToCamelSystem turns "FoBa" into "Fo[a-z_0-9]*Ba", so this pattern matches
				// "FooBar"; the lowercase pattern gives a case-insensitive prefix match as a
				// second chance.
				Pattern nameToFindCamelPattern = Pattern
						.compile(convertToCamelSystem(nameToFind) + ".*");
				Pattern nameToFindLowerPattern = Pattern.compile(nameToFind
						.toLowerCase() + ".*");
				// These match the whole code, where each dot in the text may follow any
				// characters: "b.Foo" becomes ".*\.b.*\.Foo.*", matching "a.bx.Foo", and the
				// from-start form matches "bx.Foo".
				Pattern nameWithMiddleMatchingPatternCamel = Pattern
						.compile(convertToCamelSystem(".*\\."
								+ getFreeName(text) + ".*"));
				Pattern nameWithMiddleMatchingFromStartPatternCamel = Pattern
						.compile(convertToCamelSystem(getFreeName(text)
								+ ".*"));
				Pattern nameWithMiddleMatchingPatternLower = Pattern
						.compile(".*\\."
								+ getFreeName(text.toLowerCase()) + ".*");
				Pattern nameWithMiddleMatchingFromStartPatternLower = Pattern
						.compile(getFreeName(text.toLowerCase())
								+ ".*");

				for (OmeaObjectId objId : type.all().getObjects()) {

					String objName = (String) type.context().get(objId)
							.getAttribute("code");

					String packageName;
					String name;
					int packageIndicator = objName.lastIndexOf('.');

					if (packageIndicator != -1) {
						packageName = objName.substring(0, packageIndicator);
						name = objName.substring(packageIndicator + 1);
					} else {
						packageName = "";
						name = objName;
					}

					// firstly search for direct matching
					if (objName.equalsIgnoreCase(text))
						thisObjectCollection.add(objName);

					// A fit needs both the package pattern and one of the name patterns; continue
					// keeps the same id from being added again by the whole-code checks.
					if (packageToFindPattern.matcher(packageName).matches()
							&& (nameToFindCamelPattern.matcher(name).matches()
							|| nameToFindLowerPattern.matcher(
									name.toLowerCase()).matches())) {
						newFoundObjects.add(objId);
						nameFitCollection.add(objName);
						continue;
					}
					if (nameWithMiddleMatchingPatternCamel.matcher(
							objName).matches()
							|| nameWithMiddleMatchingFromStartPatternCamel
									.matcher(objName).matches()
							|| nameWithMiddleMatchingPatternLower.matcher(
									objName.toLowerCase()).matches()
							|| nameWithMiddleMatchingFromStartPatternLower
									.matcher(objName.toLowerCase()).matches())
						newFoundObjects.add(objId);

				}
			} catch (PatternSyntaxException pse) {
				// All patterns compile before the loop, so an invalid one such as "(" adds nothing
				// for this type while other types are still searched.
				return;
			} catch (OmeaException e) {
				// Ids found before the failure stay in the results.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Captures each ASCII uppercase letter so convertToCamelSystem can insert a lowercase run
	 * before it.
	 */
	private static final Pattern LETTER_PATTERN = Pattern.compile("([A-Z])");

	/**
	 * The first character is kept as typed; only later uppercase letters get "[a-z_0-9]*" put
	 * before them. Empty input stays empty.
	 */
	private static String convertToCamelSystem(String nameToFind) {
		return nameToFind.length() > 0 ? nameToFind.charAt(0)
				+ LETTER_PATTERN.matcher(nameToFind.substring(1))
						.replaceAll("[a-z_0-9]*" + "$1") : "";
	}

	/**
	 * Converts the text before the last dot: a dot becomes "[A-Za-z_0-9]*\." so each typed segment
	 * is a prefix of one package segment, '*' becomes ".*" and '?' any single character.
	 */
	private static String getPackageName(String text, int packageToFindIndicator) {
		StringBuilder builder = new StringBuilder(packageToFindIndicator);
		for (int i = 0; i < packageToFindIndicator; i++)
			switch (text.charAt(i)) {
			case '*':
				builder.append(".*");
				break;
			case '.':
				builder.append("[A-Za-z_0-9]*\\.");
				break;
			case '?':
				builder.append('.');
				break;
			default:
				builder.append(text.charAt(i));
				break;
			}
		return builder.toString();
	}

	/**
	 * Unlike getPackageName, a dot becomes ".*\." so any characters, dots included, may come
	 * before it.
	 */
	private static String getFreeName(String text) {
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
			switch (text.charAt(i)) {
			case '*':
				builder.append(".*");
				break;
			case '.':
				builder.append(".*\\.");
				break;
			case '?':
				builder.append('.');
				break;
			default:
				builder.append(text.charAt(i));
				break;
			}
		return builder.toString();
	}
	@Override
	protected DefaultFormBuilder defineLayout() {
		JPanel filterPanel = null;
		if (filterButtons != null) {
			filterPanel = GUIUtils.createHorizontalPanel();
			for (Map.Entry<PalioType, JToggleButton> filterEntry : filterButtons
					.entrySet())
				filterPanel.add(filterEntry.getValue());
		}
		DefaultFormBuilder formBuilder = new DefaultFormBuilder(
				new FormLayout("100dlu:grow, 4dlu, right:p, 4dlu, right:p",
						""));
		formBuilder.append(Language.getText("navigation.jumpToObject-name"));
		if (filterButtons != null)
			formBuilder.append(filterPanel);
		formBuilder.nextLine();
		formBuilder.append(searchInput, 5);
		formBuilder.nextLine();
		formBuilder.appendRow("fill:default:grow");
		formBuilder.append(selector.getPane(), 5);
		formBuilder.nextLine();
		return formBuilder;
	}
}
