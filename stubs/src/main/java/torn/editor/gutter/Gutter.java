// Stand-in for torn.editor.gutter.Gutter, written from this project's calls.
package torn.editor.gutter;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;

/** The line numbers beside a text component, following its scrolling. */
public class Gutter extends JComponent {

    private final JTextComponent text;
    private final boolean leftToRight;

    public Gutter(JTextComponent text, boolean leftToRight) {
        this.text = text;
        this.leftToRight = leftToRight;
        setOpaque(true);
        new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent e) {
                refresh();
            }

            public void removeUpdate(DocumentEvent e) {
                refresh();
            }

            public void changedUpdate(DocumentEvent e) {
                refresh();
            }

            public void propertyChange(PropertyChangeEvent e) {
                super.propertyChange(e);
                refresh();
            }
        }.install(text);
        text.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                repaint();
            }

            public void componentResized(ComponentEvent e) {
                repaint();
            }
        });
    }

    private void refresh() {
        revalidate();
        repaint();
    }

    private int lines() {
        return text.getDocument().getDefaultRootElement().getElementCount();
    }

    public Dimension getPreferredSize() {
        return new Dimension(getFontMetrics(getFont()).stringWidth(String.valueOf(lines())) + 10, 0);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(getForeground());
        FontMetrics metrics = g.getFontMetrics(getFont());
        Rectangle visible = text.getVisibleRect();
        Point origin = SwingUtilities.convertPoint(text, 0, 0, this);
        Element root = text.getDocument().getDefaultRootElement();
        int first = root.getElementIndex(text.viewToModel2D(new Point(0, visible.y)));
        int last = root.getElementIndex(text.viewToModel2D(new Point(0, visible.y + visible.height)));
        try {
            for (int line = first; line <= last; line++) {
                Rectangle bounds = text.modelToView2D(root.getElement(line).getStartOffset()).getBounds();
                String number = String.valueOf(line + 1);
                int x = leftToRight ? getWidth() - 5 - metrics.stringWidth(number) : 5;
                g.drawString(number, x, origin.y + bounds.y + bounds.height - metrics.getDescent());
            }
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
