package solvitix.parts;

/**
 * An image media chosen by the user: its name, key and size in pixels (0 when unknown).
 */
public class ImageInfo {

    private final String name;
    private final Object key;
    private final int width;
    private final int height;

    public ImageInfo(String name, Object key, int width, int height) {
        this.name = name;
        this.key = key;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public Object getKey() {
        return key;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
