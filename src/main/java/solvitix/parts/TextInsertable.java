package solvitix.parts;

import java.awt.Component;

/**
 * Where a part chosen by the user (a media, an object reference) is inserted as text.
 */
public interface TextInsertable {

    void insertText(String text);

    boolean canInsert();

    Component getPane();
}
