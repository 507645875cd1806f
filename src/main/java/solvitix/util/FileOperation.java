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
        File file = choose(parent);
        try (InputStream stream = file != null ? new FileInputStream(file) : null) {
            return file != null ? operation.perform(stream, file) : null;
        } catch (IOException e) {
            Messages.showErrorMessage(e);
            return null;
        }
    }

    /** @return what the operation returns; null when the user cancels or the file cannot be written */
    public static Object performFileOperation(Component parent, SaveFileOperation operation) {
        return performFileOperation(parent, null, operation);
    }

    /** As {@link #performFileOperation(Component, SaveFileOperation)}, the chooser offering the file name first. */
    public static Object performFileOperation(Component parent, String defaultFileName, SaveFileOperation operation) {
        JFileChooser chooser = new JFileChooser(directory);
        if (defaultFileName != null) {
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultFileName));
        }
        File file = show(parent, chooser, true) ? chooser.getSelectedFile() : null;
        try (OutputStream stream = file != null ? new FileOutputStream(file) : null) {
            return file != null ? operation.perform(stream, file) : null;
        } catch (IOException e) {
            Messages.showErrorMessage(e);
            return null;
        }
    }

    /** @return the files the user chooses to open; null when the user cancels */
    public static File[] getFilesToOpen(Component parent) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setMultiSelectionEnabled(true);
        if (!show(parent, chooser, false)) {
            return null;
        }
        return chooser.getSelectedFiles().length > 0 ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
    }

    private static File choose(Component parent) {
        JFileChooser chooser = new JFileChooser(directory);
        return show(parent, chooser, false) ? chooser.getSelectedFile() : null;
    }

    private static boolean show(Component parent, JFileChooser chooser, boolean save) {
        int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        directory = chooser.getCurrentDirectory();
        return answer == JFileChooser.APPROVE_OPTION;
    }
}
