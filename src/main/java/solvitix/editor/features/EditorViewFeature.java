/*
 * Registers the font-size actions and builds three menu factories, storing them as editor client
 * properties for other code to fetch. The font-size actions change the shared font-size
 * preference, the same value the customize dialog writes. The line-numbering and line-wrap toggles
 * each hold one button model, so every menu item built from a factory shows and changes the same
 * state.
 */
package solvitix.editor.features;

import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

import solvitix.util.Language;

import palio.application.util.GUICreator;
import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;

/**
 * Quick view settings of an editor: font size (of all editors, kept in the preferences), line numbers, line wrap.
 */
public class EditorViewFeature {

    private static final Preferences text = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");

    public static void install(final JTextComponent editor, final Gutter gutter) {
        final Action[] fontSizes = { Features.action(editor, "font-bigger", () -> fontSize(2)),
                Features.action(editor, "font-smaller", () -> fontSize(-2)),
                Features.action(editor, "font-default", () -> fontSize(0)) };
        editor.putClientProperty("quick-font-size-adjust-menu",
                (MenuCapable) () -> GUICreator.createMenu(Language.getText("editor.font-size"), fontSizes));
        editor.putClientProperty("line-numbering-menu", toggle("editor.line-numbering", gutter.isVisible(), on -> {
            gutter.setVisible(on);
            // Revalidating the parent lets its layout give space to the gutter or take it back.
            gutter.getParent().revalidate();
        }));
        // Line wrap starts as on. The toggle stores the line-wrap client property and then marks
        // every view's size preference as changed.
        editor.putClientProperty("line-wrap-menu", toggle("editor.line-wrap", true, on -> {
            editor.putClientProperty("line-wrap", on);
            relayout(editor.getUI().getRootView(editor));
        }));
    }

    /** A step bigger or smaller; 0 goes back to the default size. */
    private static void fontSize(int step) {
        int size = SyntaxHighlightingFeature.getFont(text).getSize() + step;
        // For example, a 12-point font with step -2 becomes 10. There is a floor of 6, so step -2
        // at 7 gives 6, and there is no upper cap. Step 0 discards the computed size.
        text.putInt("font-size", step == 0 ? SyntaxHighlightingFeature.DEFAULT_FONT_SIZE : Math.max(6, size));
    }

    /** Check box menu items sharing one state, which the change is given. */
    private static MenuCapable toggle(final String key, boolean on, final Consumer<Boolean> change) {
        final JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();
        model.setSelected(on);
        // The listener is added after the starting state is set, so the starting state is never
        // passed to change.
        model.addItemListener(e -> change.accept(model.isSelected()));
        return () -> {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(Language.getText(key));
            item.setModel(model);
            return item;
        };
    }

    private static void relayout(View view) {
        for (int i = 0; i < view.getViewCount(); i++) {
            relayout(view.getView(i));
        }
        // Children are marked first, then the view itself, with both width and height flagged as
        // changed.
        view.preferenceChanged(null, true, true);
    }
}
