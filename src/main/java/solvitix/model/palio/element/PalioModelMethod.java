package solvitix.model.palio.element;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.palio.PalioModelElement;

/**
 * A call <code>$module.function(args)</code>; <code>$#(args)</code> is <code>$lang.getTranslation(args)</code>.
 * Its children are one PalioModelParameter per argument.
 */
public class PalioModelMethod extends PalioModelNamedElement {

    private final List<PalioModelElement> parameters;
    private final List<PalioModelParameter> children = new ArrayList<>();

    public PalioModelMethod(String internalName, int nameStart, int nameEnd, List<PalioModelElement> parameters) {
        super(internalName, nameStart, nameEnd);
        this.parameters = parameters;
        for (PalioModelElement parameter : parameters) {
            children.add(new PalioModelParameter(parameter, this));
        }
    }

    /**
     * @return the qualified name, e.g. <code>lang.getTranslation</code>
     */
    public String getInternalName() {
        return getName();
    }

    /**
     * @return the argument elements themselves
     */
    public List<PalioModelElement> getParameters() {
        return parameters;
    }

    @Override
    public List<PalioModelParameter> getChildren() {
        return children;
    }
}
