package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelElement;

/**
 * An element whose name has a range of its own in the text (caret offsets, both ends inclusive).
 */
public abstract class PalioModelNamedElement extends PalioModelElement {

    private final int nameStart;
    private final int nameEnd;

    /**
     * The offsets are kept as given, unchecked, and do not change after construction.
     */
    protected PalioModelNamedElement(String name, int nameStart, int nameEnd) {
        setName(name);
        this.nameStart = nameStart;
        this.nameEnd = nameEnd;
    }

    @Override
    public int getNameStartOffset() {
        return nameStart;
    }

    @Override
    public int getNameEndOffset() {
        return nameEnd;
    }
}
