// Stand-in for palio.application.gui.SelectionFrame, written from this project's calls.
package palio.application.gui;

import javax.swing.JButton;
import javax.swing.JFrame;

import palio.application.util.CommonsLanguage;
import torn.delegate.SelectionDelegate;
import torn.util.Disposables;

/**
 * A window from which the user picks an item: {@link #select(Object)} gives it to the delegate and closes
 * the window. Its disposables are disposed with it.
 */
public abstract class SelectionFrame extends JFrame {

    private final Disposables disposables = new Disposables();
    private SelectionDelegate delegate;

    /** The flag is a mode of the application's frames that this stand-in has not. */
    public SelectionFrame(String title, boolean flag) {
        super(title);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void setSelectionDelegate(SelectionDelegate delegate) {
        this.delegate = delegate;
    }

    protected void select(Object item) {
        if (delegate != null) {
            delegate.objectSelected(item);
        }
        dispose();
    }

    protected Disposables getDisposables() {
        return disposables;
    }

    protected JButton createCloseButton() {
        JButton button = new JButton(CommonsLanguage.getText("generics.close"));
        button.addActionListener(e -> dispose());
        return button;
    }

    @Override
    public void dispose() {
        disposables.disposeAll();
        super.dispose();
    }
}
