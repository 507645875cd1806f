package solvitix.model.palio.element;

import solvitix.model.palio.PalioModelElement;

/**
 * A string constant (its value is the unquoted text) or a number (its value is a BigDecimal).
 */
public class PalioModelConstant extends PalioModelElement {

    private final Object value;

    public PalioModelConstant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public int getNameStartOffset() {
        return getElementStart();
    }

    @Override
    public int getNameEndOffset() {
        return getElementEnd();
    }
}
