package solvitix.model;

import java.util.Collections;
import java.util.List;

/**
 * A node of a source code model: parent, children and its range in the text (both ends inclusive).
 */
public abstract class AbstractModelElement {

    private AbstractModelElement parent;
    private int elementStart;
    private int elementEnd;

    public AbstractModelElement getParent() {
        return parent;
    }

    public List<? extends AbstractModelElement> getChildren() {
        return Collections.emptyList();
    }

    public int getElementStart() {
        return elementStart;
    }

    public int getElementEnd() {
        return elementEnd;
    }
}
