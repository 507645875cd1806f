// Stand-in for the Palio server, written from this project's calls.
package palio.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

/**
 * A small Palio server on loopback, with its state in memory, seeded from seed.properties.
 * Start: {@code PalioServer [--port N] [--palio-version X.Y.Z]}.
 */
public class PalioServer {

    /** Answers the requests sent to one service. */
    public interface Service {
        Object handle(Connection connection, Object argument) throws Exception;
    }

    /** A designer or admin account. */
    static class Account {
        long id;
        String login;
        String password;
        String name;
        boolean admin;
        Set<String> roles = new LinkedHashSet<String>();

        PalioUser user(String instance) {
            return admin ? new AdminUser(login) : new DesignerUser(id, login, instance, name, roles);
        }
    }

    final Properties seed;
    final ObjectStore store;
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Set<Connection> connections = Collections.synchronizedSet(new HashSet<Connection>());
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final ServerSocket serverSocket;

    public PalioServer(int port, Properties seed) throws IOException {
        this.seed = seed;
        this.store = new ObjectStore(seed);
        for (String login : seed.getProperty("users").split(",")) {
            Account account = new Account();
            account.id = accounts.size() + 1;
            account.login = login.trim();
            account.password = seed.getProperty("user." + account.login + ".password");
            account.name = seed.getProperty("user." + account.login + ".name");
            account.admin = Boolean.parseBoolean(seed.getProperty("user." + account.login + ".admin"));
            for (String role : seed.getProperty("user." + account.login + ".roles", "").split(",")) {
                if (!role.trim().isEmpty()) {
                    account.roles.add(role.trim());
                }
            }
            accounts.put(account.login, account);
        }
        services.put("palio.designer-sql", store);
        services.put("palio.versioner-sql", store);
        services.put("palio.versioner-source-sql", store);
        services.put("palio.versioning", new VersioningService(store));
        services.put("palio.instance", new Service() {
            private Long defaultPage = Long.valueOf(seed.getProperty("instance.default-page"));

            public synchronized Object handle(Connection connection, Object argument) {
                if ("VERSIONS".equals(argument)) {
                    return prefixed("version.");
                }
                if ("GET_DEFAULT_PAGE".equals(argument)) {
                    return defaultPage;
                }
                if (argument instanceof Object[] && "SET_DEFAULT_PAGE".equals(((Object[]) argument)[0])) {
                    defaultPage = (Long) ((Object[]) argument)[1];
                    return null;
                }
                throw new IllegalArgumentException("Unknown request " + argument);
            }
        });
        services.put("palio.lang", new LangService(this));
        CodeServices code = new CodeServices(this);
        services.put("palio.modules", code.modules);
        services.put("palio.classes", code.classes);
        services.put("palio.compiler", code.compiler);
        services.put("palio.executor", code.executor);
        services.put("palio.versioner-files", code.versionerFiles);
        services.put("palio.version-control", code.versionControl);
        UserServices users = new UserServices(this);
        services.put("palio.admin-users", users.adminUsers);
        services.put("palio.commons", users.commons);
        DatabaseServices databases = new DatabaseServices(this);
        services.put("palio.connectors", databases.connectors);
        services.put("palio.schema", databases.schema);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static Properties loadSeed() throws IOException {
        Properties seed = new Properties();
        try (InputStream in = PalioServer.class.getResourceAsStream("seed.properties")) {
            seed.load(new java.io.InputStreamReader(in, "UTF-8"));
        }
        return seed;
    }

    /** The seed entries under a prefix, with the prefix cut off. */
    Map<String, String> prefixed(String prefix) {
        Map<String, String> values = new TreeMap<String, String>();
        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                values.put(key.substring(prefix.length()), seed.getProperty(key));
            }
        }
        return values;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "palio-connection");
                        thread.setDaemon(true);
                        thread.start();
                    }
                } catch (IOException e) {
                    // server stopped
                }
            }
        }, "palio-server");
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        synchronized (connections) {
            for (Connection connection : connections) {
                connection.close();
            }
        }
    }

    private void serve(Socket socket) {
        Connection connection = null;
        try {
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            connection = new Connection(socket, out);
            Object[] authorization = (Object[]) in.readObject();
            Account account = accounts.get(authorization[1]);
            if (!seed.getProperty("instance").equals(authorization[0])) {
                connection.write(new Exception("Unknown instance " + authorization[0]));
                return;
            }
            if (account == null || !account.password.equals(authorization[2])) {
                connection.write(new Exception("Wrong login or password"));
                return;
            }
            connection.account = account;
            connection.write(account.user((String) authorization[0]));
            connections.add(connection);
            while (true) {
                Object[] request = (Object[]) in.readObject();
                Service service = services.get(request[1]);
                Object result;
                try {
                    if (service == null) {
                        throw new IllegalArgumentException("Unknown service " + request[1]);
                    }
                    result = service.handle(connection, request[2]);
                } catch (Exception e) {
                    result = new Exception(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                if (request[0] != null) {
                    connection.write(new Object[]{"R", request[0], result});
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (connection != null) {
                connections.remove(connection);
                connection.close();
            }
        }
    }

    /** One logged-in client. */
    public static class Connection {
        private final Socket socket;
        private final ObjectOutputStream out;
        Account account;

        Connection(Socket socket, ObjectOutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        synchronized void write(Object data) throws IOException {
            out.writeObject(data);
            out.reset();
            out.flush();
        }

        /** Pushes a notification for a service to this client. */
        public void notify(String service, Object message) {
            try {
                write(new Object[]{"N", service, message});
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void main(String[] args) throws IOException {
        Properties seed = loadSeed();
        int port = 7070;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) {
                port = Integer.parseInt(args[i + 1]);
            } else if ("--palio-version".equals(args[i])) {
                seed.setProperty("version.PALIO", args[i + 1]);
            }
        }
        PalioServer server = new PalioServer(port, seed);
        server.start();
        System.out.println("Palio server (instance " + seed.getProperty("instance") + ", Palio "
                + seed.getProperty("version.PALIO") + ") listening on port " + server.getPort());
    }
}
