/*
 * Defines the "globals" Palio type, whose objects are named parameters with a value, a default
 * value and a description, keyed by their string name. The selector puts a sorted table of all
 * objects in a panel with a refresh button. Unless it is read-only, it also gets create, delete
 * and edit buttons. Create and edit each open one reused modal frame built on the shared form from
 * createForm. Each frame writes into the environment's shared local context and then either
 * commits or cancels all pending changes. Because the name is the object's key, a rename is done
 * as creating a new object and dropping the old one.
 */
package solvitix.types.palio;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

import solvitix.util.DefaultActionLocale;

import palio.application.gui.CommonTable;
import palio.application.gui.FormUtils;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.StandardFormFrame;
import palio.application.gui.Swing;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataTransfer;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Factory;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.StandardForm;
import torn.gui.frame.WindowPopupManager;
import torn.gui.frame.WindowPopupProxy;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.models.OmeaModels;
import torn.omea.framework.models.OmeaObjectSetModel;
import torn.omea.framework.queries.Queries;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.models.presentation.MatrixPresentation;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.selectors.TableSelector;
import torn.omea.gui.swing.ObjectTransferBorder;
import torn.omea.gui.swing.SwingModels;
import torn.omea.utils.OmeaLogger;
import torn.util.Function;
import torn.util.ResourceManager;

/**
 * Type Globals reps global parameters.
 * 
 */
public class Globals extends PalioType {

	public Globals(PalioEnvironment env) {
		super(env, "globals");
	}

	/**
	 * The key becomes the title, "value" the info text and "description" the hint; the tree flag
	 * makes no difference to the result.
	 */
	public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
		MatrixPresentation<OmeaObjectId> content = new MatrixPresentation<OmeaObjectId>(
				space());
		content.setTitle(key(String.class));
		content.setInfo(attribute("value", String.class));
		content.setHint(attribute("description", String.class));
		return content;
	}

	public Selector createSelectionPane(boolean readOnly) {
		return createSelector(readOnly);
	}

	/**
	 * Built lazily on first use and cached, so the delete, create and edit actions and both frames
	 * share one locale instance.
	 */
	private ActionLocale actionLocale = null;

	private ActionLocale actionLocale() {
		if (actionLocale == null) {
			actionLocale = new DefaultActionLocale(type());
		}
		return actionLocale;
	}

	/**
	 * The list model tracks the set of all objects, sorted ascending by string key, and the column
	 * model reads the same key and attributes that the form edits. Both models feed one compound
	 * transfer model, so the scroll pane border and the error display cover list and columns
	 * together.
	 */
	private Selector<OmeaObjectId> createSelector(boolean readOnly) {
		OmeaObjectSetModel set = all();
		ObjectListModel<OmeaObjectId> list = new SetBasedListModel<OmeaObjectId>(
				set, key(String.class), Comparators.default_ascending);
		OmeaTypeColumnModel content = new OmeaTypeColumnModel(this);
		content.addKey(CommonsLanguage.getText("generics.name"), String.class);
		content.addAttribute(CommonsLanguage.getText("generics.value"), "value",
				String.class);
		content.addAttribute(CommonsLanguage.getText("generics.default_value"), "default_value",
				String.class);
		content.addAttribute(CommonsLanguage.getText("generics.description"), "description",
				String.class);
		CommonTable jTable = new CommonTable(
				SwingModels.createTable(list, content));
		ObjectTransferModel allTransfers = OmeaModels
				.compoundTransferModels(new ObjectTransferModel[] { list, content });

		JLabel header = new JLabel(lang("title"));
		header.setHorizontalAlignment(SwingConstants.CENTER);

		JPanel top = Swing.borderHorizontal(
				2,
				null,
				header,
				Swing.toolBar(false, new Object[] { ActionBuilder
						.defaultRefreshAction(set), }));
		// Sets the preferred size of the top strip to 26 by 26 pixels.
		top.setPreferredSize(new Dimension(26, 26));

		TableSelector<OmeaObjectId> selector = new TableSelector<OmeaObjectId>(
				jTable, Swing.borderVertical(
						2,
						top,
						new ObjectTransferBorder(new JScrollPane(jTable),
								allTransfers), null), list, set);
		OmeaLogger.showTransferErrors(selector.getPane(), allTransfers);

		selector.setAutoSelectionEnabled(false);
		// The edit toolbar goes on the west side, so the centred header and the refresh toolbar
		// stay where they were placed in the top panel.
		if (readOnly == false) {
			Action deleteAction = ActionBuilder.actionDeleteSelected(selector,
					environment(), actionLocale());
			Action createAction = ActionBuilder.actionCreate(selector,
					create_form(selector), actionLocale());
			Action editAction = ActionBuilder.actionEdit(selector,
					edit_form(selector), actionLocale());
			Object[] actions = { createAction, deleteAction, editAction };
			top.add(Swing.toolBar(false, actions), BorderLayout.WEST);
		}
		return selector;
	}

	/**
	 * Builds the same fields whatever the edition flag is. The field names match the attribute
	 * names used by the presentation and table, and "name" holds the object key rather than an
	 * attribute. The numbers passed are 256 for name, 200 for each value field and 500 for the
	 * description.
	 */
	public Form createForm(boolean edition) {
		StandardForm form = new StandardForm(new FlowFormLayout());
		FormUtils.addStringField(form, "name",
				CommonsLanguage.getText("generics.name"), true, 256);
		form.nextLine();
		FormUtils.addStringField(form, "value",
				CommonsLanguage.getText("generics.value"), false, 200);
		form.nextLine();
		FormUtils.addStringField(form, "default_value",
				CommonsLanguage.getText("generics.default_value"), false, 200);
		form.nextLine();
		FormUtils.addTextAreaField(form, "description",
				CommonsLanguage.getText("generics.description"), false, 500);
		form.nextLine();
		return form;
	}

	/**
	 * The popup proxy creates the frame on demand through createObject and reuses that one window
	 * on later calls. The item passed to invoke is forwarded, but editItem reads the selector's
	 * current selection instead.
	 */
	public Function edit_form(final Selector<OmeaObjectId> selector) {
		class Handler extends Function implements Factory {
			final WindowPopupProxy popupProxy = WindowPopupManager
					.reuseOneWindow(this);

			public Handler() {
				super(0);
			}

			public Object invoke(Object item) {
				GenericEditItemFrame frame = (GenericEditItemFrame) popupProxy
						.getWindow();
				frame.editItem(item);
				return null;
			}

			public Object createObject() {
				return new GenericEditItemFrame(selector, actionLocale());
			}
		}
		;
		return new Handler();
	}

	private class GenericEditItemFrame extends StandardFormFrame {
		private static final long serialVersionUID = 608169660732961116L;

		final Selector<OmeaObjectId> selector;
		final Form form;

		public GenericEditItemFrame(Selector<OmeaObjectId> selector,
				ActionLocale names) {
			// The second argument to the superclass is 11, where the create frame passes 75.
			super(names.edition(), 11);
			this.selector = selector;
			form = Globals.this.createForm(false);
			setModal(true);
			setParentFrameFromComponent(selector.getPane());
			setupFrame();
			pack();

			// When the selector pane sits inside a scroll pane's viewport, the frame is centred on
			// the viewport so it lands over the visible area.
			GUIUtils.centerOn(this, (selector.getPane().getParent() instanceof JViewport) ? selector
					.getPane().getParent()
					: selector.getPane());
		}

		@Override
		protected Form createForm() {
			return form;
		}

		/**
		 * Returns false, leaving the frame open, when nothing or a non-id is selected.
		 */
		@Override
		protected boolean performAction() {
			Object selected = selector.getSelectedItem();
			if (!(selected instanceof OmeaObjectId)) {
				return false;
			}
			final OmeaObjectId parameter = (OmeaObjectId) selected;

			try {
				if (form.getFields().contains("parent")) {
					Utils.checkForCircularity(environment().context(), parameter,
							(OmeaObjectId) getForm().getField("parent"),
							"parent");
				}
				// If the name field differs from the stored key, the object cannot be re-keyed in
				// place. A new permanent object is made under the new name and filled from the
				// form, and the old one is made transitory. For example, renaming "timeout" to
				// "timeout_ms" yields a new object keyed "timeout_ms" carrying the form values. An
				// unchanged name just overwrites the existing object's attributes.
				if (!getForm().getField("name")
						.equals(((SimplePool.Id) environment()
								.sharedLocalContext().getEditable(parameter).getId())
								.getKey())) {
					String name = (String) getForm().getField("name");
					OmeaObject newObject = environment().sharedLocalContext()
							.newTransitoryObject(
									Queries.is(pool().getObjectId(name)));
					newObject.makePermanent();
					DataTransfer.exportDataToObject(newObject, getForm());
					environment().sharedLocalContext().getEditable(parameter)
							.makeTransitory();
				} else {
					DataTransfer.exportDataToObject(
							environment().sharedLocalContext()
									.getEditable(parameter), getForm());
				}
				// A single commit covers both the new object and the old one's removal; either
				// failure path cancels every pending change in the shared context, so no
				// half-applied rename remains.
				environment().sharedLocalContext().commitChanges();
				close();
				// Selection is looked up again by name because after a rename the earlier id
				// refers to the dropped object.
				selector.setSelectedItem(pool().getObjectId(getForm().getField("name")));
				return true;
			} catch (FieldValidationException ex) {
				environment().sharedLocalContext().cancelChanges();
				Messages.showErrorMessage(ex);
				return false;
			} catch (OmeaException ex) {
				environment().sharedLocalContext().cancelChanges();
				Messages.showErrorMessage(ex);
				return false;
			}
		}

		/**
		 * Loads the stored attributes into the form and then sets "name" from the key, since the
		 * key is not one of the copied attributes. The frame is shown only when loading succeeds;
		 * on an OmeaException the error is reported and the frame stays hidden.
		 */
		public void editItem(Object object) {
			Object parameter = selector.getSelectedItem();
			if (parameter instanceof OmeaObjectId) {
				try {
					DataTransfer.importDataFromObject(getForm(), environment()
							.context().get((OmeaObjectId) parameter));
					getForm().setField(
							"name",
							((SimplePool.Id) environment().context()
									.get((OmeaObjectId) parameter).getId()).getKey());
					setVisible(true);
				} catch (OmeaException ex) {
					Messages.showErrorMessage(ex);
				}
			}
		}
	}

	;

	/**
	 * Invoking this shows the single reused create frame. The frame is built on first use, with
	 * the selector pane as its parent.
	 */
	public Function create_form(final Selector<OmeaObjectId> selector) {
		class Handler extends Function implements Factory {
			final WindowPopupProxy popupProxy = WindowPopupManager
					.reuseOneWindow(this);

			public Handler() {
				super(0);
			}

			public Object invoke() {
				popupProxy.popupWindow();
				return null;
			}

			public Object createObject() {
				return new CreateParameterFrame(selector.getPane(), selector);
			}
		}
		;
		return new Handler();
	}

	private class CreateParameterFrame extends StandardFormFrame {
		private final Selector<OmeaObjectId> selector;
		private final Form form;

		public CreateParameterFrame(Component parent,
				Selector<OmeaObjectId> selector) {
			super(Globals.this.actionLocale().creation(), 75);
			this.selector = selector;
			form = Globals.this.createForm(false);
			setModal(true);
			setParentFrameFromComponent(parent);
			setupFrame();
			pack();
			// Same centring rule as the edit frame: move up to the viewport when the pane is
			// scrolled.
			if (parent.getParent() instanceof JViewport) {
				parent = parent.getParent();
			}

			GUIUtils.centerOn(this, parent);
		}

		@Override
		protected Form createForm() {
			return form;
		}

		/**
		 * The name typed into the form becomes the key of a new object, which is made permanent,
		 * filled from the form fields and committed. The new id is then selected in the table. On
		 * an OmeaException all pending changes are cancelled and false keeps the frame open.
		 */
		@Override
		protected boolean performAction() {
			try {
				String name = (String) getForm().getField("name");
				OmeaObject newObject = environment().sharedLocalContext()
						.newTransitoryObject(
								Queries.is(pool().getObjectId(name)));
				newObject.makePermanent();
				DataTransfer.exportDataToObject(newObject, getForm());
				environment().sharedLocalContext().commitChanges();
				close();
				selector.setSelectedItem(newObject.getId());
				return true;
			} catch (OmeaException ex) {
				environment().sharedLocalContext().cancelChanges();
				Messages.showErrorMessage(ex);
				return false;
			}
		}
	}

	/**
	 * Loaded by resource path through ResourceManager.
	 */
	public Icon getIcon() {
		return ResourceManager.getIcon("cool/parameters.png");
	}
}
