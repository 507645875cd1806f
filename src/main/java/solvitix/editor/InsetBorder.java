package solvitix.editor;

import javax.swing.border.BevelBorder;

/**
 * The sunken border around the editor box.
 */
public class InsetBorder extends BevelBorder {

    public InsetBorder() {
        super(LOWERED);
    }
}
