// Stand-in for palio.util.FileStorage, written from this project's calls.
package palio.util;

import java.io.File;

public class FileStorage {

    /** The file's name without its extension. */
    public static String getFileName(File file) {
        String name = file.getName();
        return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
