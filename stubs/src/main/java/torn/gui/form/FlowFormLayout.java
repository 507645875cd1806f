// Stand-in for torn.gui.form.FlowFormLayout, written from this project's calls.
package torn.gui.form;

import java.awt.GridBagLayout;

/** The layout of a form: a line of labelled fields after another. */
public class FlowFormLayout extends GridBagLayout {
}
