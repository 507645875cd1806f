/*
 * Connects the designer to a Palio server and serves as both the user session and the holder of
 * its loaded data. startLogon runs a LoginProcess that builds a DesignerClient from the current
 * source; DesignerClient.initialize fetches the user and checks versions, and openSession then
 * runs on the Swing event thread. openSession attaches the three environments and every registered
 * notification consumer to the new connection, and closeSession detaches them all again. Nearly
 * every public remote method sends one query or message through getConnection(), which throws when
 * no connection is set. When a query replies with a Throwable, the method rethrows it wrapped in
 * an OmeaException.
 */
package solvitix.project;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import solvitix.Globals;
import solvitix.Version;
import solvitix.main.MainFrame;
import solvitix.prefs.TimeoutsManager;
import solvitix.types.palio.PalioEnvironment;
import solvitix.types.palio.extra.VersionControlSupport;
import solvitix.types.versioner.VersionerEnvironment;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.log.CommonsLogger;
import palio.application.log.Reports;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.LoginDialog;
import palio.application.session.LoginProcess;
import palio.application.session.SessionSource;
import palio.connectors.SQLQueryResult;
import palio.services.ServiceCenter;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import pl.com.torn.jpalio.lang.classes.MixedPalioClassRegistry;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistry;
import pl.com.torn.jpalio.lang.classes.PalioClassRegistryException;
import pl.com.torn.jpalio.lang.classes.RemotePalioClassInternalData;
import pl.com.torn.jpalio.lang.classes.RemotePalioClassRegistry;
import pl.com.torn.jpalio.lang.modules.SerializablePalioModuleInfo;
import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.torn.jpalio.portal.versionControl.VersionControlState;
import pl.com.torn.jpalio.util.VersionUtils;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.DefaultClient;
import torn.omea.net.GenericClient;
import torn.omea.net.NotificationConsumer;
import torn.util.ResourceManager;
import torn.util.process.ProcessMonitor;

/**
 * This class is providing connection with palio database.
 * It's working as both user-session and data-holder.
 * Client need to establish connection before he can use it.
 * Session will inform him that connection is established
 * and automatically load all needed data.
 */
public class Session extends CommonSession {

    /**
     * Notification consumers keyed by service name. They outlive any single connection, so
     * openSession can attach them again to each new client. Access is guarded by synchronizing on
     * the map itself. Registering the same service twice replaces the earlier consumer.
     */
    private final Map<String, NotificationConsumer> consumers = new HashMap<String, NotificationConsumer>(7);

    /**
     * These environments are created once per session and bound to it. openSession, refreshData
     * and closeSession connect and disconnect them against whatever DesignerClient is current. The
     * two versioner environments differ only in their service name and the boolean flag.
     */
    private final PalioEnvironment palioEnvironment = new PalioEnvironment("palio.designer-sql", this);
    private final VersionerEnvironment versionerEnvironment = new VersionerEnvironment("palio.versioner-sql", this, false);
    private final VersionerEnvironment versionerSourceEnvironment = new VersionerEnvironment("palio.versioner-source-sql", this, true);
    private final VersionControlSupport versionControlSupport = new VersionControlSupport(this);

    /**
     * The consumer is always stored, so a later openSession can attach it. If a connection already
     * exists, the consumer is also attached to it at once. Before login, as in the constructor,
     * only the map is updated.
     */
    public void registerConsumer(String service, NotificationConsumer consumer) {
        synchronized (consumers) {
            consumers.put(service, consumer);
        }
        if (connection != null) connection.setReaderForService(service, consumer);
    }
    /**
     * Receives background execution results on the "palio.executor" service. It expects an
     * Object[] holding a Long object id at index 0 and a String response at index 1; any other
     * shape fails on the casts. Each result is logged twice, to the designer executor log and to
     * the application log.
     */
    private final NotificationConsumer executionResults = new NotificationConsumer() {

        @Override
        public void subscriptionStarted() {

        }

        @Override
        public void subscriptionStoped() {
        }

        @Override
        public void consumeNotification(Object message) {
            // A null id would fail at toString below. The response text goes into the log entry as
            // a static report.
            Long objectId = (Long) ((Object[]) message)[0];
            String response = (String) ((Object[]) message)[1];

            DesignerLogger.getLogger("solvitix.services.executor").
                    log(Level.INFO, Language.getText("objects.executor.successful-background",
                    objectId.toString()),
                    Reports.createStaticReport(response));
            CommonsLogger.getLogger("palio.application").
                    log(Level.INFO, Language.getText("objects.executor.successful-background",
                    objectId.toString()),
                    Reports.createStaticReport(response));
        }
    };
    /**
     * Receives "palio.versioner-files" notifications. A Throwable is logged as SEVERE with the
     * failure attached. Any other message counts as success, and its content is not read.
     */
    private final NotificationConsumer versionerResults = new NotificationConsumer() {

        @Override
        public void subscriptionStarted() {

        }

        @Override
        public void subscriptionStoped() {

        }

        @Override
        public void consumeNotification(Object message) {
            if (message instanceof Throwable) { //dodac informacje o nazwie pliku
                DesignerLogger.getLogger("solvitix.services.versioner")
                .log(Level.SEVERE, Language.getText("versions.cannot-create-file"), (Throwable) message);
            } else {
                DesignerLogger.getLogger("solvitix.services.versioner")
                .log(Level.INFO, Language.getText("versions.file-created"));
            }
        }
    };
    /**
     * Same pattern for the "palio.portal-files" service: a Throwable message means failure, and
     * anything else is logged as completed.
     */
    private final NotificationConsumer portalFileResults = new NotificationConsumer() {

        @Override
        public void subscriptionStarted() {
        }

        @Override
        public void subscriptionStoped() {
        }

        @Override
        public void consumeNotification(Object message) {
            if (message instanceof Throwable) { //dodac informacje o nazwie pliku
                DesignerLogger.getLogger("solvitix.portal-files")
                .log(Level.SEVERE, Language.getText("portal-files.execute-failed"), (Throwable) message);
            } else {
                DesignerLogger.getLogger("solvitix.portal-files")
                .log(Level.INFO, Language.getText("portal-files.execute-completed"));
            }
        }
    };

    /**
     * The accessors return the same instances for the whole session, even before login. Whether
     * they hold data depends on whether openSession has connected them.
     */
    public PalioEnvironment palio() {
        return palioEnvironment;
    }

    public VersionerEnvironment versioner() {
        return versionerEnvironment;
    }

    public VersionerEnvironment versionerSource() {
        return versionerSourceEnvironment;
    }

    public VersionControlSupport getVersionControl() {
        return versionControlSupport;
    }
    /**
     * Both registries are built in the constructor and share a single remote registry, so class
     * data fetched for one path is fetched through the same getClassInternalData call.
     */
    private final PalioClassRegistry classRegistry;
    private final PalioModuleRegistry moduleRegistry;

    public PalioClassRegistry getClassRegistry() {
        return classRegistry;
    }

    public PalioModuleRegistry getModuleRegistry() {
        return moduleRegistry;
    }

    /**
     * The remote registry loads class data lazily through getClassInternalData, which needs a live
     * connection. Before login, getConnection throws, and that OmeaException reaches the registry
     * as a PalioClassRegistryException. The three consumers registered at the end are only stored,
     * because no connection exists yet.
     */
    public Session(SessionSource source) {
        super(source);
        RemotePalioClassRegistry remoteRegistry = new RemotePalioClassRegistry() {

            @Override
            protected RemotePalioClassInternalData readClassInternalData(String className) throws PalioClassRegistryException {
                try {
                    return getClassInternalData(className);
                } catch (OmeaException e) {
                    // Converts the remote-call failure into the checked exception type that the
                    // registry contract declares.
                    throw new PalioClassRegistryException(e);
                }
            }
        };
        this.classRegistry = new MixedPalioClassRegistry(null, remoteRegistry);
        this.moduleRegistry = new PalioModuleRegistry(this, remoteRegistry);
        registerConsumer("palio.executor", executionResults);
        registerConsumer("palio.versioner-files", versionerResults);
        registerConsumer("palio.portal-files", portalFileResults);
    }

    /**
     * Synchronized read of the connection field. It throws contextNotConnected when no client is
     * set, so every remote method fails fast before login or after closeSession. It does not check
     * isOperating; isConnected does that.
     */
    public synchronized DesignerClient getConnection() throws OmeaException {
        if (connection == null) {
            throw OmeaErrors.contextNotConnected();
        }
        return connection;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public PalioUser getUser() {
        return user;
    }

    /**
     * Returns an empty set for an admin user, for any other non-designer user and when no user is
     * set.
     */
    public Set<String> getRoles() {
        return user instanceof DesignerUser ? ((DesignerUser) user).getRoles() : Collections.emptySet();
    }

    /**
     * False when no user is set yet, which in openSession would choose the non-admin branch.
     */
    public boolean isAdminUser() {
        return user instanceof AdminUser;
    }

    /**
     * Zwraca nazwę użytkownika Designera. W pozostałych przypadkach
     * zwraca opis administratora.
     */
    public String getUserName() {
        // A null user also gets the admin label here, because null is not an instance of
        // DesignerUser.
        return user instanceof DesignerUser
                ? ((DesignerUser) user).getName()
                : Language.getText("sessions.admin-user");
    }

    /**
     * Zwraca login lub pusty napis, jeśli użytkownik nie jest ustawiony.
     */
    public String getLogin() {
        return user != null ? user.getLogin() : "";
    }
    /**
     * connection is set by openSession and cleared by closeSession. user is filled in by
     * initialize during login and cleared on close. connectionError is written by the client
     * delegate on the event thread. serverVersion is set only after initialize passes its version
     * checks.
     */
    private DesignerClient connection;
    private PalioUser user;
    private Exception connectionError;
    private String serverVersion;

    /**
     * Runs on the event thread, posted by loginAttemptFinished after initialize has already set
     * user. That order matters, because isAdminUser decides which environments to connect. Both
     * branches connect palioEnvironment, and only non-admin users also get the two versioner
     * environments. Listeners are told the session is open only after every consumer has been
     * attached.
     */
    private void openSession(DesignerClient connection) {
        this.connection = connection;
        if (isAdminUser()) {
            palioEnvironment.connect(connection);
        } else {
            palioEnvironment.connect(connection);
            versionerEnvironment.connect(connection);
            versionerSourceEnvironment.connect(connection);
        }
        // Same lock as registerConsumer, so a consumer registered while this loop runs is not
        // missed or attached halfway.
        synchronized (consumers) {
            for (Map.Entry<String, NotificationConsumer> entry : consumers.entrySet()) {
                connection.setReaderForService(entry.getKey(), entry.getValue());
            }
        }
        fireSessionOpened();
    }

    /**
     * Disconnects all three environments whatever the user type, then shuts down and drops the
     * client. Clearing user makes the next initialize fetch the authorized user again.
     * serverVersion and connectionError keep their last values.
     */
    public void closeSession() {

        palioEnvironment.disconnect();
        versionerEnvironment.disconnect();
        versionerSourceEnvironment.disconnect();
        if (connection != null) {
            connection.shutdown();
            connection = null;
        }
        user = null;
        fireSessionClosed();
    }

    @Override
    public boolean isConnected() {
        return connection != null && connection.isOperating();
    }

    public Exception getConnectionError() {
        return connectionError;
    }

    /**
     * Does nothing without a connection. Otherwise it reconnects the environments to the same
     * client, with the same admin rule as openSession. It then calls subscriptionStoped on every
     * consumer before calling subscriptionStarted on any of them. Consumers are not attached to
     * the connection again here.
     */
    public void refreshData() { //wykorzystywac tylko do ponownego pobrania danych - nie przy zmienie sesji!
        if (connection == null) {
            return;
        }
        palioEnvironment.disconnect();
        palioEnvironment.connect(connection);
        if (!isAdminUser()) {
            versionerEnvironment.disconnect();
            versionerEnvironment.connect(connection);
            versionerSourceEnvironment.disconnect();
            versionerSourceEnvironment.connect(connection);
        }
        for (NotificationConsumer notifier : consumers.values()) {
            notifier.subscriptionStoped();
        }
        for (NotificationConsumer notifier : consumers.values()) {
            notifier.subscriptionStarted();
        }
    }

    //--------------------Logowanie----------------------
    private final static HashMap<CommonSession, LoginDialog> existingLoginDialogs = new HashMap<CommonSession, LoginDialog>();

    /**
     * Returns at once if already connected. If a dialog for this session is still registered, it
     * is shown again instead of starting a second login. The default credentials are read before
     * the process starts, because createConnection replaces source with the credentials typed in.
     */
    public void startLogon(final Window owner) {
        if (isConnected()) {
            return;
        }
        LoginDialog existingDialog = existingLoginDialogs.get(this);
        if (existingDialog != null) {
            existingDialog.setVisible(true);
            return;
        }

        final String defaultLogin = source.getDefaultLogin();
        final String defaultPassword = source.getDefaultPassword();

        LoginProcess loginProcess = new LoginProcess(owner, true, true, null) {
            private ProcessMonitor processMonitor;

            @Override
            protected void showErrorMessage(Exception ex) {
                DesignerLogger.getLogger("solvitix.session")
                .log(Level.SEVERE, "cannot-start-session", ex);
            }

            @Override
            protected void initializeSession(Client session) throws OmeaException {
                ((DesignerClient) session).initialize();
            }

            @Override
            protected void loginAttemptFinished() {
                // This getConnection belongs to the login process, not to the session. A null
                // client means the attempt produced no connection, so the session stays closed.
                final Client connection = getConnection();
                if (connection == null) {
                    return;
                }

                // openSession fires listeners and touches shared state, so it is posted to the
                // Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        openSession((DesignerClient) connection);
                    }
                });
            }

            @Override
            protected Client createConnection(String login, String password) {
                source = new DefaultSessionSource(login, password, source.getHost(),
                        source.getPort(), source.getInstance());

                return new DesignerClient();
            }

            @Override
            protected ProcessMonitor createLoginMonitor(Runnable process) {
                processMonitor = super.createLoginMonitor(process);
                String applicationMode = Globals.getStringParameter("application.mode");
                if ("multiple-sites".equals(applicationMode)) {
                    processMonitor.setWaitDialogParent(MainFrame.getFrame(Session.this));
                }
                return processMonitor;
            }

            @Override
            protected LoginDialog createLoginDialog() {
                setLoginDialogIcon(ResourceManager.getIcon("icon/designer.png").getImage());
                LoginDialog dialog = super.createLoginDialog();
                existingLoginDialogs.put(Session.this, dialog);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosed(WindowEvent e) {
                        existingLoginDialogs.remove(Session.this);
                    }
                });
                dialog.setLogin(defaultLogin);
                dialog.setPassword(defaultPassword);
                return dialog;
            }
        };

        // The title shows the source's name after the standard login title, so dialogs for
        // different sessions can be told apart.
        loginProcess.setLoginDialogIcon(ResourceManager.getIcon("icon/designer.png").getImage());
        loginProcess.setLoginDialogTitle(loginProcess.getLoginDialogTitle() + " : " + source.getName());
        loginProcess.start();
    }

    /**
     * An admin user gets the admin flag, whatever roles are asked for. A designer user passes if
     * any listed role matches. Any other user, or none, gets false. For example, hasRoles(false,
     * "x") returns false for an admin even though admins skip role checks.
     */
    public boolean hasRoles(boolean admin, String... roles) {
        if (user instanceof AdminUser) {
            return admin;
        }
        if (user instanceof DesignerUser) {
            return ((DesignerUser) user).hasAnyRole(roles);
        }
        return false;
    }

    /**
     * Inner class, so its constructor and callbacks read the session's current source and fields.
     * Delegate callbacks can arrive off the event thread, and each one posts its session updates
     * through invokeLater.
     */
    class DesignerClient extends DefaultClient {

        DesignerClient() {
            super(source.getHost(), source.getPort(), 2, new GenericClient.Delegate() {

                @Override
                public void subscriptionStarted() {
                    final Session session = Session.this;

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            session.connectionError = null;
                            session.fireConnectionEstablished();
                        }
                    });
                }

                @Override
                public void subscriptionFailed(final OmeaException ex) {
                    DesignerLogger.getLogger("solvitix.session")
                    .log(Level.FINE, "subscription-failed", ex);

                    final Session session = Session.this;

                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            session.connectionError = ex;
                            session.fireConnectionLost(ex);
                        }
                    });
                }

                @Override
                public void authorization(Call call) throws OmeaException {
                    call.say(new Object[]{
                                source.getInstance(),
                                source.getDefaultLogin(),
                                source.getDefaultPassword()});
                }
            }, TimeoutsManager.getInstance());
        }

        /**
         * Runs during login, before openSession. It fetches the authorized user only when none is
         * set. It then checks versions in order: a too old server aborts, a too old designer build
         * aborts, and a too old database only logs a warning. Any thrown OmeaException ends the
         * login attempt.
         */
        private void initialize() throws OmeaException {

            if (user == null) {
                user = (PalioUser) CallCases.getAuthorizedUser(this).call();
            }

            // The "VERSIONS" query returns a map of version strings. A Throwable reply is rethrown
            // before the map is read.
            Object result = CallCases.query(this, "palio.instance", "VERSIONS").call();
            if (result instanceof Throwable) {
                throw new OmeaException((Throwable)result);
            }

            Map<String, String> versions = (Map<String, String>)result;

            String requiredPalio = Version.getRequiredPalioVersion();
            String currentPalio = versions.get("PALIO");
            // A positive comparison means the required version ranks above the current one. For
            // example, required 3.2 against server 3.1 throws tooNewClient. A server that reports
            // no "PALIO" key skips the check.
            if (currentPalio != null && VersionUtils.compareVersions(requiredPalio, currentPalio) > 0) {
                throw new OmeaException(
                    Language.getText("designer-versions.tooNewClient", currentPalio, requiredPalio));
            }

            String requiredDesigner = versions.get("REQUIRED_DESIGNER");
            String currentDesigner = Version.getBuildNumber();
            // Compares the server's minimum designer build with this build number. It is skipped
            // when the server sends no "REQUIRED_DESIGNER".
            if (requiredDesigner != null && VersionUtils.compareVersions(requiredDesigner, currentDesigner) > 0) {
                throw new OmeaException(
                    Language.getText("designer-versions.tooOldClient", currentDesigner, requiredDesigner));
            }

            String requiredDatabase = versions.get("REQUIRED_DATABASE");
            String currentDatabase = versions.get("DATABASE");
            // A database older than required is only logged as a warning, so login goes on.
            if (requiredDatabase != null && VersionUtils.compareVersions(requiredDatabase, currentDatabase) > 0) {
                CommonsLogger.getLogger("palio.application").log(
                    Level.WARNING,
                    Language.getText("designer-versions.tooOldDatabase", currentDatabase, requiredDatabase));
            }

            // Set only after every check has passed. It stays null if the server reported no
            // "PALIO" entry.
            serverVersion = currentPalio;
        }
    }

    /**
     * Operation codes sent as the first element of "palio.lang" parameter arrays. The read and
     * write methods further down use the literals "R" and "W" instead.
     */
    private final static String QUERY_SEARCH_BY_VALUE = "Q";
    private final static String QUERY_ALL_FROM_CATEGORY = "QC";
    private final static String QUERY_SEARCH_FILTERED = "QF";
    private final static String NEW_LANGUAGE = "NL";
    private final static String DELETE_TRANSLATION = "DT";

    /**
     * A null argument asks "palio.modules" for the list of module names. getFunctions sends a
     * module name to the same service and gets that module's info back.
     */
    public List<String> getAllModules() throws OmeaException {
        return (List<String>) CallCases.query(getConnection(), "palio.modules", null).call();
    }
    public SerializablePalioModuleInfo getFunctions(String module) throws OmeaException {
        return (SerializablePalioModuleInfo) CallCases.query(getConnection(), "palio.modules", module).call();
    }
    /**
     * Backs the remote class registry built in the constructor. A Throwable reply becomes an
     * OmeaException, which the registry wraps once more.
     */
    public RemotePalioClassInternalData getClassInternalData(String className) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.classes", className).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        return ((RemotePalioClassInternalData) result);
    }

    /**
     * A null argument asks for the compilation log of every object. getCompilationLog below sends
     * a type id, code and body to compile one object instead.
     */
    public String[] getAllObjectsCompilationLog() throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.compiler", null).call();

        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return ((String[]) result);
    }
    public String[] getCompilationLog(Long typeID, String code, String body) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.compiler", new Object[]{
            typeID, code, body}).call();

        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return ((String[]) result);
    }
    /**
     * Runs of CR and LF split the reply into lines. Lines that are empty after trimming are
     * dropped, and each kept line is followed by the platform separator. For example, "a\r\n\r\n
     * \nb" becomes "a" sep "b" sep, and an empty reply becomes "".
     */
    public String getExecutionResult(Long objectId) throws OmeaException {
        Object result = CallCases.query(getConnection(), "palio.executor", objectId).call();

        if (result instanceof Throwable) {
            throw new OmeaException((Throwable)result);
        }
        String[] splited = ((String)result).split("[\r\n]+|[\r]+|[\n]+");
        StringBuilder toRet = new StringBuilder(512);
        for (String string : splited) {
            if (string.trim().length() > 0) {
                toRet.append(string).append(System.getProperty("line.separator"));
            }
        }
        return toRet.toString();
    }
    /**
     * Sends a message and waits for no result. The outcome comes back later as a "palio.executor"
     * notification, handled by executionResults.
     */
    public void startExecution(Long objectId) throws OmeaException {
        DesignerLogger.getLogger("solvitix.services.executor").
            log(Level.INFO,
            Language.getText("objects.executor.background-execution-started", objectId.toString()));

        CallCases.message(getConnection(), "palio.executor", new Object[]{objectId}).call();
    }
    /**
     * Each versioner-file operation is a message whose first element names the action. Results and
     * failures come back through versionerResults.
     */
    public void startVersionFileCreation(Long version, Long diffVersion, String name) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] {
            "palio.versioner-files.create", version, diffVersion}).call();
    }
    public void dropVersionFile(Long versionFile) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] {
            "palio.versioner-files.drop", versionFile}).call();
    }
    public void executeVersionFile(Long versionFile, String[] options) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] {
            "palio.versioner-files.execute", versionFile, options}).call();
    }
    public void executeSourceVersionFile(Long versionFile, String[] options) throws OmeaException {
        CallCases.message(getConnection(), "palio.versioner-files", new Object[] {
            "palio.versioner-files.source-execute", versionFile, options}).call();
    }
    /**
     * Returns the id of the new user. The password travels inside the request array.
     */
    public Long createDesignerUser(String login, String firstName, String lastName,
            String password, String description) throws OmeaException {

        Object result = CallCases.query(getConnection(), "palio.admin-users",
                new Object[] {
            "palio.admin-users.create", login, firstName, lastName,
            password, description}).call();
        if (result instanceof Throwable) {
            throw new OmeaException((Throwable) result);
        }
        return (Long)result;
    }

    //<editor-fold defaultstate="collapsed" desc="serwer instancji">
    /**
     * Zmienia hasło aaktualnego Designer Userea
     * @param login Login
     * @param oldPassword Stare (aktualne) hasło
     * @param newPassword Nowe hasło
     * @throws OmeaException
     */
    public void changeUserPassword(String login, String oldPassword, String newPassword) throws OmeaException {
        // The user sent to the server carries only the login and the current instance; its other
        // fields are null. The confirmation assert is checked only when assertions are enabled.
        Object result  = CallCases.query(getConnection(), "palio.commons", new Object[] {
            ServiceCenter.COMMONS_PASSWD, new DesignerUser(null, login, source.getInstance(), null, null),
            oldPassword, newPassword}).call();

        if (result instanceof Throwable)
            throw new OmeaException ((Throwable) result);

        assert CallParts.CONFIRMATION.equals(result);
    }
    /**
     * Zwraca connectory
     * @throws OmeaException
     */
    public Map<String, String> getConnectors() throws OmeaException {
        // The argument is the service name itself. It returns the connectors as a map of strings.
        Object raw = CallCases.query(getConnection(), "palio.connectors", "palio.connectors").call();
        if (raw instanceof Throwable)
            throw new OmeaException((Throwable) raw);

        return (Map<String, String>) raw;
    }
    /**
     * Wykonuje zapytanie
     * @param connector
     * @param query
     * @param start Indeks pierwszego zwracanego wiersza
     * @param count Liczba zwracanych wierszy
     * @throws OmeaException
     */
    public SQLQueryResult executeSQLquery(String connector, String query, long start, int count) throws OmeaException {
        // start and count page the result, so large result sets can be fetched in parts.
        Object raw = CallCases.query(getConnection(), "palio.connectors", new Object[] {
            connector, query, start, count}).call();
        if (raw instanceof Throwable) {
            throw new OmeaException((Throwable)raw);
        }

        return (SQLQueryResult)raw;
    }
    //</editor-fold>

    public void setDefaultPageId(Long defaultPageId) throws OmeaException {
        // Sent as a message, with no reply checked. getDefaultPageId reads the value back through
        // a query to the same service.
        CallCases.message(getConnection(), "palio.instance", new Object[] {
            "SET_DEFAULT_PAGE", defaultPageId}).call();
    }

    /**
     * Parameter order is the code, then definitions, language, text and ignoreCase. The server
     * reads them by position.
     */
    public Object[] langSearchByValue(boolean definitions, String lang, String text, boolean ignoreCase)
            throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.lang",
                new Object[]{QUERY_SEARCH_BY_VALUE, definitions, lang, text, ignoreCase}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Object[]) o;
    }

    /**
     * The same service takes a Set of ids to mark as edited, or the string "GET" to read the state
     * (see versionControlGetEditionStatus).
     */
    public void versionControlMarkObjectsAsEdited(Set<Long> ids) throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.version-control", ids).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        assert CallParts.CONFIRMATION.equals(o);
    }

    public VersionControlState versionControlGetEditionStatus() throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.version-control", "GET").call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (VersionControlState) o;
    }

    /**
     * The code comes first, then definitions, language and category. The reply is cast to
     * Object[].
     */
    public Object[] langGetAllFromCategory(boolean definitions, String lang, String category)
            throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.lang",
                new Object[]{QUERY_ALL_FROM_CATEGORY, definitions, lang, category}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Object[]) o;
    }

    /**
     * Returns the Long that the server sends for the added language.
     */
    public Long langAddLanguage(String name) throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.lang", new Object[]{NEW_LANGUAGE, name}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Long) o;
    }

    /**
     * Returns the Long that the server replies with for the deleted translation.
     */
    public Long langDeleteTranslation(String key, String category) throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.lang", new Object[]{DELETE_TRANSLATION, key, category}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Long) o;
    }

    /**
     * Builds the array [code, key, lang1, text1, lang2, text2, ...] with 2n+2 slots. For example,
     * two map entries give six elements. Pairs follow the map's iteration order, and an empty map
     * sends just the code and key.
     */
    public List<Object[]> langGetFilteredTranslation(String key, Map<String, String> translations) throws OmeaException {
        Object[] parameters = new Object[translations.size() * 2 + 2];
        parameters[0] = QUERY_SEARCH_FILTERED;
        parameters[1] = key;
        int i = 2;
        for (Map.Entry<String, String> translationEntry : translations.entrySet()) {
            parameters[i++] = translationEntry.getKey();
            parameters[i++] = translationEntry.getValue();
        }

        Object o = CallCases.query(getConnection(), "palio.lang", parameters).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (List<Object[]>) o;
    }

    //Translations
    /**
     * Reads translations for given category and name
     * @param category Category (in shortcut)
     * @param name Name
     * @return Translations
     * @throws OmeaException
     */
    public Map<String, String> langReadTranslations(String category, String name)
            throws OmeaException {
        // "R" reads the translations for one category and name, returned as a map of language to
        // text.
        Object o = CallCases.query(getConnection(), "palio.lang",
                new Object[]{"R", category, name}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Map<String, String>) o;
    }

    /**
     * Writes translations in given category (with given name).
     * @param category Category (in shortcut)
     * @param name Name
     * @param translations Translations (map of &lt;language, actualTranslation&gt;)
     * @throws OmeaException
     */
    public void langWriteTranslations(String category, String name,
            Map<String, String> translations) throws OmeaException {
        // "W" writes the whole translation map in one request. Only a Throwable reply is treated
        // as failure.
        Object o = CallCases.query(getConnection(), "palio.lang",
                new Object[]{"W", category, name, translations}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        assert CallParts.CONFIRMATION.equals(o);
    }

    public Long getDefaultPageId() throws OmeaException {
        Object o = CallCases.query(getConnection(), "palio.instance", "GET_DEFAULT_PAGE").call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Long)o;
    }

    //<editor-fold defaultstate="collapsed" desc="pliki schematu">
    /**
     * Zwraca kolekcję wszystkich plików schematu bazy danych zapisanych na serwerze
     * @throws OmeaException
     */
    public Collection<DatabaseSchemaFile> schemaGet() throws OmeaException {
        // Even this single-value request goes as a one-element String array, so the service always
        // gets an array.
        Object o = CallCases.query(getConnection(), "palio.schema",
                new String[]{"GET"}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Collection<DatabaseSchemaFile>)o;
    }
    /**
     * Zapisuje plik schematu bazy danych
     * @param code
     * @param version
     * @param content
     * @throws OmeaException
     */
    public DatabaseSchemaFile schemaPut(String code, String version, String content) throws OmeaException {
        // The server replies with [id, Date]. The returned object combines those two with the
        // code, version and content that were sent.
        Object o = CallCases.query(getConnection(), "palio.schema",
                new String[] {"PUT", code, version, content}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return new DatabaseSchemaFile(
                ((Long)((Object[])o)[0]),
                code,
                version,
                content,
                ((Date)((Object[])o)[1]));
    }
    /**
     * Generuje bazowy skrypt tworzący lub modyfikujący (zależnie od parametrów)
     * schemat bazy danych dla podanego connectora
     * @param schemaFrom
     * @param schemaTo
     * @param connector
     * @throws OmeaException
     */
    public String schemaGenerateConnector (String schemaFrom, String schemaTo, String connector)
        throws OmeaException {
        // "CONNECTOR" mode generates the script for a named connector rather than a database type.
        Object o = CallCases.query(getConnection(), "palio.schema",
                new String[] {"GENERATE",
                    schemaFrom, schemaTo,
                    "CONNECTOR",
                    connector}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (String) o;
    }
    /**
     * Wykonuje skrypt bazowy
     * @param script
     * @param connector
     * @throws OmeaException
     */
    public void schemaExecute (final String script, final String connector) throws OmeaException {
        // Only a Throwable reply is treated as failure; the confirmation check is an assert.
        Object o = CallCases.query(getConnection(), "palio.schema",
                new String[] {
                "EXECUTE", script, connector}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        assert CallParts.CONFIRMATION.equals(o);
    }
    /**
     * Generuje skrypt bazowy
     * @param schemaFrom
     * @param schemaTo
     * @param database
     * @param additional
     * @throws OmeaException
     */
    public String schemaGenerateCustom (String schemaFrom, String schemaTo,
        String database, String... additional) throws OmeaException {
        // The first five slots are always GENERATE, from, to, CUSTOM and database. Any extra
        // arguments are copied in from index 5, so two extras give seven elements. A null or empty
        // varargs array sends just the five.
        String[] params;
        if (additional == null || additional.length == 0) {
            params = new String[] {
                "GENERATE",
                schemaFrom, schemaTo,
                "CUSTOM",
                database};
        } else {
            params = new String[5+additional.length];
            params[0] = "GENERATE";
            params[1] = schemaFrom;
            params[2] = schemaTo;
            params[3] = "CUSTOM";
            params[4] = database;
            System.arraycopy(additional, 0, params, 5, additional.length);
        }
        Object o = CallCases.query(getConnection(), "palio.schema", params).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (String) o;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="system wersjonowania">
    /**
     * Zwraca historię (liste wszystkich verji) wskazanego obiektu
     * @param objectId Id obiektu
     * @throws OmeaException
     */
    public Collection<Object[]> versioningGetHistory(OmeaObjectId objectId) throws OmeaException {
        // Every versioning request is an Object[] whose first element names the operation.
        Object o = CallCases.query(getConnection(), "palio.versioning",
                new Object[]{"GET_HISTORY", objectId}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Collection<Object[]>)o;
    }
    /**
     * Zwraca listę zmienionych obiektów.
     * @param allUsers
     * @throws OmeaException
     */
    public Collection<Object[]> versioningListDirties(boolean allUsers) throws OmeaException {
        // allUsers is sent as is; the server chooses whose changed objects to list.
        Object o = CallCases.query(getConnection(), "palio.versioning",
                new Object[]{"LIST_DIRTIES", allUsers}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Collection<Object[]>)o;
    }
    /**
     * Tworzy revision usera na wskazanych danych
     * @param comment
     * @param objects
     * @throws OmeaException
     */
    public void versioningCreateRevision(String comment, Collection<OmeaObjectId> objects)
            throws OmeaException {
        // The comment and the object ids go in one request.
        Object o = CallCases.query(getConnection(), "palio.versioning",
                new Object[]{"CREATE_REVISION", comment, objects}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        assert CallParts.CONFIRMATION.equals(o);
    }
    /**
     * Zwraca stan z archiwum na określoną datę
     * @param objectId
     * @param historyTime
     * @throws OmeaException 
     */
    public Object[] versioningGetArchiveState(OmeaObjectId objectId, Date historyTime) throws OmeaException {
        // Asks for the archived state of one object at the given time.
        Object o = CallCases.query(getConnection(), "palio.versioning",
                new Object[]{"GET_ARCHIVE_STATE", objectId, historyTime}).call();
        if (o instanceof Throwable) {
            throw new OmeaException((Throwable) o);
        }
        return (Object[]) o;
    }
    //</editor-fold>
}
