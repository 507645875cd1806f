// Stand-in for torn.util.ResourceManager, written from this project's calls.
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

/** Loads the icons bundled on the class path. */
public class ResourceManager {

    public static ImageIcon getIcon(String path) {
        URL url = ResourceManager.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new IllegalArgumentException("No icon " + path);
        }
        return new ImageIcon(url);
    }
}
