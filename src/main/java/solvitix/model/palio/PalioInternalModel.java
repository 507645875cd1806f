/*
 * Root of one parsed text: the constructor makes itself the parent of each top-level element and
 * spans the whole text. It has no name, so both name offsets are INCORRECT_OFFSET.
 */
package solvitix.model.palio;

import java.util.List;

/**
 * Root of the model of one object's code; its children are the top-level elements.
 */
public class PalioInternalModel extends PalioModelElement {

    private final List<PalioModelElement> children;

    /**
     * The list is kept as given, so the caller's list and this model's children are the same
     * object.
     */
    public PalioInternalModel(List<PalioModelElement> children, int length) {
        this.children = children;
        for (PalioModelElement child : children) {
            child.setParent(this);
        }
        // A text of 10 characters gives the range 0 to 10.
        setRange(0, length);
    }

    @Override
    public int getNameStartOffset() {
        return INCORRECT_OFFSET;
    }

    @Override
    public int getNameEndOffset() {
        return INCORRECT_OFFSET;
    }

    @Override
    public List<PalioModelElement> getChildren() {
        return children;
    }
}
