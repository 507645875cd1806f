/*
 * Contract for an i18n dialog: shown modally over a parent, then asked for the text to insert.
 */
package solvitix.editor.features.i18n;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JDialog;

public interface InternationalizationFrameInterface {
    public String getReplacement();

    JDialog showAsDialog(Component parent, Dialog.ModalityType modality);
}
