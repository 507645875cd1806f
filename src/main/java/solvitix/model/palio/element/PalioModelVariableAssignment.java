/*
 * Node of an assignment $=(@name, value): the name and its offsets go to the superclass, and the
 * value becomes this node's child and only entry of getChildren, so tree walks such as collect
 * reach it.
 */
package solvitix.model.palio.element;

import java.util.List;

import solvitix.model.palio.PalioModelElement;

/**
 * <code>$=(@name, value)</code>: assigns the local variable; its name is given without the <code>@</code>.
 */
public class PalioModelVariableAssignment extends PalioModelNamedElement {

    private final PalioModelElement value;

    public PalioModelVariableAssignment(String name, int nameStart, int nameEnd, PalioModelElement value) {
        super(name, nameStart, nameEnd);
        this.value = value;
        // The value must not be null: setParent on it would throw NullPointerException.
        value.setParent(this);
    }

    public PalioModelElement getValue() {
        return value;
    }

    @Override
    public List<PalioModelElement> getChildren() {
        // List.of returns a new unmodifiable list on each call.
        return List.of(value);
    }
}
