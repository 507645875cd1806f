package solvitix.editor.features;

import java.awt.event.MouseEvent;

/**
 * Gives the tool tip of the code under the mouse; an editor finds it in its client property "tool-tip-resolver".
 */
public interface ToolTipResolver {

    String getToolTipText(MouseEvent e);
}
