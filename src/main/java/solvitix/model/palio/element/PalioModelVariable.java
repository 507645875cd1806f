package solvitix.model.palio.element;

/**
 * <code>$@name</code>: reads the local variable; its name is given without the <code>@</code>.
 */
public class PalioModelVariable extends PalioModelNamedElement {

    public PalioModelVariable(String name, int nameStart, int nameEnd) {
        super(name, nameStart, nameEnd);
    }
}
