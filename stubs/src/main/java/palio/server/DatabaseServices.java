// Stand-in for the Palio server's connectors and database schema files, written from this project's calls.
package palio.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import palio.connectors.SQLQueryResult;
import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;
import torn.omea.net.CallParts;

/**
 * Connectors (seeded as {@code connector.<name>=<description>}), each an in-memory H2 database
 * made by the script {@code connector-sql.<name>}, and the stored schema files.
 */
class DatabaseServices {

    private final PalioServer server;
    private final Map<String, Connection> databases = new HashMap<String, Connection>();

    DatabaseServices(PalioServer server) {
        this.server = server;
    }

    /** "palio.connectors": names and descriptions; {connector, query, Long start, Integer count}: the rows. */
    final PalioServer.Service connectors = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) throws SQLException {
            if ("palio.connectors".equals(argument)) {
                return server.prefixed("connector.");
            }
            Object[] request = (Object[]) argument;
            try (Statement statement = database((String) request[0]).createStatement()) {
                List<Object[]> rows = new ArrayList<Object[]>();
                if (!statement.execute((String) request[1])) {
                    return new SQLQueryResult(new String[0], rows);
                }
                ResultSet result = statement.getResultSet();
                String[] columns = new String[result.getMetaData().getColumnCount()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = result.getMetaData().getColumnLabel(i + 1);
                }
                long start = (Long) request[2];
                for (long row = 0; row < start + (Integer) request[3] && result.next(); row++) {
                    if (row >= start) {
                        Object[] values = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) {
                            values[i] = result.getObject(i + 1);
                        }
                        rows.add(values);
                    }
                }
                return new SQLQueryResult(columns, rows);
            }
        }
    };

    /**
     * {"GET"}, {"PUT", code, version, content}, {"GENERATE", from, to, "CONNECTOR" or "CUSTOM", connector or
     * database, ...} (from and to are versions; the statements of to that from lacks), {"EXECUTE", script, connector}.
     */
    final PalioServer.Service schema = new PalioServer.Service() {
        private final List<DatabaseSchemaFile> files = new ArrayList<DatabaseSchemaFile>();

        public synchronized Object handle(PalioServer.Connection connection, Object argument) throws SQLException {
            String[] request = (String[]) argument;
            if (request[0].equals("GET")) {
                return new ArrayList<DatabaseSchemaFile>(files);
            } else if (request[0].equals("PUT")) {
                DatabaseSchemaFile file = new DatabaseSchemaFile(Long.valueOf(files.size() + 1), request[1],
                        request[2], request[3], new Date());
                files.add(file);
                return new Object[]{file.getId(), file.getDate()};
            } else if (request[0].equals("GENERATE")) {
                if (request[3].equals("CONNECTOR")) {
                    database(request[4]);
                }
                List<String> from = statements(request[1]);
                StringBuilder script = new StringBuilder();
                for (String statement : statements(request[2])) {
                    if (!from.contains(statement)) {
                        script.append(statement).append(";\n");
                    }
                }
                return script.toString();
            } else if (request[0].equals("EXECUTE")) {
                try (Statement statement = database(request[2]).createStatement()) {
                    statement.execute(request[1]);
                }
                return CallParts.CONFIRMATION;
            }
            throw new IllegalArgumentException("Unknown request " + request[0]);
        }

        /** The statements of the last schema file of a version; none for null. */
        private List<String> statements(String version) {
            List<String> statements = new ArrayList<String>();
            if (version == null) {
                return statements;
            }
            String content = null;
            for (DatabaseSchemaFile file : files) {
                if (file.getVersion().equals(version)) {
                    content = file.getContent();
                }
            }
            if (content == null) {
                throw new IllegalArgumentException("Unknown schema version " + version);
            }
            for (String statement : content.split(";")) {
                if (!statement.trim().isEmpty()) {
                    statements.add(statement.trim());
                }
            }
            return statements;
        }
    };

    /** The connector's database, made by its script on first use. */
    private synchronized Connection database(String connector) throws SQLException {
        Connection database = databases.get(connector);
        if (database == null) {
            String script = server.seed.getProperty("connector-sql." + connector);
            if (script == null) {
                throw new IllegalArgumentException("Unknown connector " + connector);
            }
            database = DriverManager.getConnection("jdbc:h2:mem:");
            try (Statement statement = database.createStatement()) {
                statement.execute(script);
            }
            databases.put(connector, database);
        }
        return database;
    }
}
