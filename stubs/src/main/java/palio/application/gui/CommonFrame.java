// Stand-in for palio.application.gui.CommonFrame, written from this project's calls.
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JToolBar;

import torn.util.Disposables;

/** The application's frame: closing it calls {@link #close()}; its disposables are disposed with it. */
public abstract class CommonFrame extends JFrame {

    private final Disposables disposables = new Disposables();

    public CommonFrame(String title) {
        super(title);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public abstract void close();

    public Disposables getDisposables() {
        return disposables;
    }

    /** Puts the tool bar at the top of the content pane. */
    public void setToolBar(JToolBar toolBar) {
        getContentPane().add(toolBar, BorderLayout.NORTH);
    }

    public void dispose() {
        disposables.disposeAll();
        super.dispose();
    }
}
