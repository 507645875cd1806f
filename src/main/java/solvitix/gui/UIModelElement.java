package solvitix.gui;

/**
 * A combo box item: an element and the label shown for it.
 */
public class UIModelElement<T> {

    private final T element;
    private final String label;

    public UIModelElement(T element, String label) {
        this.element = element;
        this.label = label;
    }

    public T getElement() {
        return element;
    }

    public String toString() {
        return label;
    }
}
