// Stand-in for palio.application.session.LoginProcess, written from this project's calls.
package palio.application.session;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Client;
import torn.util.process.ProcessMonitor;

/**
 * Drives an interactive login: the dialog asks for the credentials, then the connection is
 * made and initialized in the background. A failed attempt leaves the dialog for another try.
 */
public abstract class LoginProcess {

    private final Window owner;
    private final boolean modal;
    private final boolean retry;
    private final Runnable onCancel;
    private Image loginDialogIcon;
    private String loginDialogTitle = "Login";
    private volatile Client connection;

    public LoginProcess(Window owner, boolean modal, boolean retry, Runnable onCancel) {
        this.owner = owner;
        this.modal = modal;
        this.retry = retry;
        this.onCancel = onCancel;
    }

    protected abstract Client createConnection(String login, String password);

    protected abstract void initializeSession(Client session) throws OmeaException;

    protected abstract void showErrorMessage(Exception ex);

    protected void loginAttemptFinished() {
    }

    protected ProcessMonitor createLoginMonitor(Runnable process) {
        ProcessMonitor monitor = new ProcessMonitor(process, loginDialogTitle);
        monitor.setWaitDialogParent(owner);
        return monitor;
    }

    protected LoginDialog createLoginDialog() {
        return new LoginDialog(owner, loginDialogTitle, loginDialogIcon, modal);
    }

    public Client getConnection() {
        return connection;
    }

    public void setLoginDialogIcon(Image icon) {
        loginDialogIcon = icon;
    }

    public String getLoginDialogTitle() {
        return loginDialogTitle;
    }

    public void setLoginDialogTitle(String title) {
        loginDialogTitle = title;
    }

    public void start() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final LoginDialog dialog = createLoginDialog();
                dialog.onOk(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dialog.ok.setEnabled(false);
                        createLoginMonitor(attempt(dialog, dialog.getLogin(), dialog.getPassword())).start();
                    }
                });
                dialog.cancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    private Runnable attempt(final LoginDialog dialog, final String login, final String password) {
        return new Runnable() {
            public void run() {
                Client client = null;
                boolean success = false;
                try {
                    client = createConnection(login, password);
                    client.connect();
                    initializeSession(client);
                    connection = client;
                    success = true;
                } catch (Exception ex) {
                    if (client != null) {
                        client.shutdown();
                    }
                    showErrorMessage(ex);
                } finally {
                    final boolean close = success || !retry;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (close) {
                                dialog.dispose();
                            } else {
                                dialog.ok.setEnabled(true);
                            }
                        }
                    });
                    loginAttemptFinished();
                }
            }
        };
    }
}
