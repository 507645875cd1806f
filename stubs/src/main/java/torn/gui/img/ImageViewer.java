// Stand-in for torn.gui.img.ImageViewer, written from this project's calls.
package torn.gui.img;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/** Shows an image in its middle; repaints as the image loads. */
public class ImageViewer extends JComponent {

    private Image image;

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public Image getImage() {
        return image;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null) {
            g.drawImage(image, (getWidth() - image.getWidth(this)) / 2, (getHeight() - image.getHeight(this)) / 2, this);
        }
    }
}
