package solvitix.model.palio.element;

import java.util.List;

import solvitix.model.palio.PalioModelElement;

/**
 * One argument of a PalioModelMethod: wraps the argument's element and has its range, but no name.
 */
public class PalioModelParameter extends PalioModelElement {

    private final List<PalioModelElement> children;

    PalioModelParameter(PalioModelElement element, PalioModelMethod method) {
        // The single child list is immutable, so callers of getChildren cannot change it.
        children = List.of(element);
        element.setParent(this);
        setParent(method);
        // The range is copied once from the element, so it does not follow later changes to the
        // element's range.
        setRange(element.getElementStart(), element.getElementEnd());
    }

    @Override
    public int getNameStartOffset() {
        // A parameter has no name, so both name offsets are INCORRECT_OFFSET.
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
