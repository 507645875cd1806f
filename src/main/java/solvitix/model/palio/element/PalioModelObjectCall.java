package solvitix.model.palio.element;

/**
 * <code>$*code</code>: calls the Palio object whose code is this element's name.
 */
public class PalioModelObjectCall extends PalioModelNamedElement {

    public PalioModelObjectCall(String code, int nameStart, int nameEnd) {
        super(code, nameStart, nameEnd);
    }
}
