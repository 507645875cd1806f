// Stand-in for palio.application.session.LoginDialog, written from this project's calls.
package palio.application.session;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/** The login window: login and password fields with OK and Cancel. */
public class LoginDialog extends JDialog {

    private final JTextField login = new JTextField(16);
    private final JPasswordField password = new JPasswordField(16);
    final JButton ok = new JButton("OK");
    final JButton cancel = new JButton("Cancel");

    public LoginDialog(Window owner, String title, Image icon, boolean modal) {
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setIconImage(icon);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(new JLabel("Login"));
        panel.add(login);
        panel.add(new JLabel("Password"));
        panel.add(password);
        panel.add(ok);
        panel.add(cancel);
        setContentPane(panel);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(owner);
    }

    void onOk(ActionListener listener) {
        ok.addActionListener(listener);
    }

    public String getLogin() {
        return login.getText();
    }

    public void setLogin(String value) {
        login.setText(value);
    }

    public String getPassword() {
        return new String(password.getPassword());
    }

    public void setPassword(String value) {
        password.setText(value);
    }
}
