package solvitix.gui;

import javax.swing.JTabbedPane;

/**
 * The Designer's tabbed pane; a tab's component can be replaced while it is shown.
 */
public class SmartTabbedPane extends JTabbedPane {
}
