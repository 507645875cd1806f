package solvitix.model;

import java.util.Collections;
import java.util.List;

/**
 * A node of a source code model: parent, children and its range in the text. The range holds caret offsets,
 * both ends inclusive: the start is before the first character, the end after the last one.
 */
public abstract class AbstractModelElement {

    private AbstractModelElement parent;
    private int elementStart;
    private int elementEnd;

    public AbstractModelElement getParent() {
        return parent;
    }

    public void setParent(AbstractModelElement parent) {
        this.parent = parent;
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

    public void setRange(int elementStart, int elementEnd) {
        this.elementStart = elementStart;
        this.elementEnd = elementEnd;
    }
}
