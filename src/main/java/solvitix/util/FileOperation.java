package solvitix.util;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;

import palio.application.util.Messages;

/**
 * Reads or writes a file the user chooses; a failure is shown to the user.
 */
public class FileOperation {

    public interface FileLoadOperation {
        Object perform(InputStream stream, File file) throws IOException;
    }

    public interface SaveFileOperation {
        Object perform(OutputStream stream, File file) throws IOException;
    }

    private static File directory;

    /** @return what the operation returns; null when the user cancels or the file cannot be read */
    public static Object performFileOperation(Component parent, FileLoadOperation operation) {
        File file = choose(parent, false);
        try (InputStream stream = file != null ? new FileInputStream(file) : null) {
            return file != null ? operation.perform(stream, file) : null;
        } catch (IOException e) {
            Messages.showErrorMessage(e);
            return null;
        }
    }

    /** @return what the operation returns; null when the user cancels or the file cannot be written */
    public static Object performFileOperation(Component parent, SaveFileOperation operation) {
        File file = choose(parent, true);
        try (OutputStream stream = file != null ? new FileOutputStream(file) : null) {
            return file != null ? operation.perform(stream, file) : null;
        } catch (IOException e) {
            Messages.showErrorMessage(e);
            return null;
        }
    }

    private static File choose(Component parent, boolean save) {
        JFileChooser chooser = new JFileChooser(directory);
        int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        directory = chooser.getCurrentDirectory();
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }
}
