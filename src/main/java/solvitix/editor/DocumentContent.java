package solvitix.editor;

import java.util.Objects;

/**
 * The code of an object as the text editors show it: the object's type and its text.
 */
public class DocumentContent {

    private final Long typeId;
    private final String tag;

    public DocumentContent(Long typeId, String tag) {
        this.typeId = typeId;
        this.tag = tag;
    }

    public Long getTypeId() {
        return typeId;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentContent && Objects.equals(typeId, ((DocumentContent) other).typeId)
                && tag.equals(((DocumentContent) other).tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
