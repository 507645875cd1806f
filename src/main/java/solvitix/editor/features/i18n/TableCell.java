package solvitix.editor.features.i18n;

import java.util.Objects;

/**
 * A cell of the proposal table: the shown value and the category of its row.
 */
public class TableCell {

    private final Object value;
    private final Object category;

    public TableCell(Object value, Object category) {
        this.value = value;
        this.category = category;
    }

    public Object getCategory() {
        return category;
    }

    public String toString() {
        return Objects.toString(value, "");
    }
}
