/*
 * Calls Session's server services against a seeded test server and checks the results. It covers
 * translations, modules and classes, compile logs, execution and version files, users and
 * passwords, the default page, connectors and schema versions, edit marks and a closed session.
 * expectError requires an OmeaException whose message contains the given text. Work reported only
 * through logging is read from a queue fed by a handler on the solvitix logger, and next waits for
 * each record.
 */
package solvitix.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import solvitix.ServerFixture;

import palio.connectors.SQLQueryResult;
import palio.server.PalioServer;
import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;
import torn.omea.framework.errors.OmeaException;

public class SessionServicesTest extends ServerFixture {

    private Session session;

    private Session start() throws Exception {
        startServer(PalioServer.loadSeed());
        return session = login("designer", "designer");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void translations() throws Exception {
        start();
        // The result holds language names keyed by code in the order en, pl, de, then the set of
        // categories, then matching rows of category, key and text. With both flags false, the
        // same search finds nothing.
        Object[] found = session.langSearchByValue(true, "en", "WELCOME", true);
        assertEquals(Arrays.asList("en", "pl", "de"), Arrays.asList(((Map<String, String>) found[0]).keySet().toArray()));
        assertEquals("Polish", ((Map<String, String>) found[0]).get("pl"));
        assertEquals(new TreeSet<String>(Arrays.asList("site", "forms")), new TreeSet<String>((Set<String>) found[1]));
        assertEquals(Arrays.asList("site", "home.title", "Welcome"), Arrays.asList(((List<Object[]>) found[2]).get(0)));
        assertEquals(1, ((List<Object[]>) found[2]).size());
        assertEquals(0, ((List<Object[]>) session.langSearchByValue(false, "en", "WELCOME", false)[2]).size());
        assertEquals(2, ((List<Object[]>) session.langGetAllFromCategory(false, "pl", "site")[2]).size());

        Map<String, String> filter = new HashMap<String, String>();
        filter.put("de", "wieder");
        // The filter wieder matches Auf Wiedersehen, so case is ignored and text inside a word
        // matches. A row here is key, category, then the texts in language order.
        List<Object[]> rows = session.langGetFilteredTranslation(null, filter);
        assertEquals(Arrays.asList("footer.bye", "site", "Goodbye", "Do widzenia", "Auf Wiedersehen"),
                Arrays.asList(rows.get(0)));
        assertEquals(0, session.langGetFilteredTranslation("home", filter).size());

        Map<String, String> texts = new LinkedHashMap<String, String>();
        texts.put("en", "Hello");
        // Writing and reading gives back the same texts; the delete returns 1 and leaves nothing
        // to read.
        session.langWriteTranslations("site", "hello", texts);
        assertEquals(texts, session.langReadTranslations("site", "hello"));
        assertEquals(Long.valueOf(1), session.langDeleteTranslation("hello", "site"));
        assertTrue(session.langReadTranslations("site", "hello").isEmpty());

        // The new language gets 4, after en, pl and de, and shows up in a search with no language
        // or value.
        assertEquals(Long.valueOf(4), session.langAddLanguage("fr"));
        assertTrue(((Map<String, String>) session.langSearchByValue(true, null, null, true)[0]).containsKey("fr"));
        expectError("Language en already exists", () -> session.langAddLanguage("en"));
    }

    @Test
    public void modulesClassesCompilerAndExecutor() throws Exception {
        Properties seed = PalioServer.loadSeed();
        // Object 3 gets an unclosed call and a stray bracket, so the compile log has two entries
        // for it.
        seed.setProperty("pool.objects.3.code", "broken");
        seed.setProperty("pool.objects.3.body", "<p>$text.upper(\"x\"</p>\n]");
        startServer(seed);
        session = login("designer", "designer");
        assertEquals(Arrays.asList("lang", "session", "text"), session.getAllModules());
        assertEquals(Arrays.asList("getUser", "getParam"), session.getFunctions("session").getFunctions());
        assertNull(session.getFunctions("nothing"));
        assertEquals(Arrays.asList("module"), session.getClassInternalData("palio.Groovy").getMethods());
        expectError("Unknown class Nothing", () -> session.getClassInternalData("Nothing"));

        assertArrayEquals(new String[]{"broken: line 2: unexpected ']'", "broken: line 1: unclosed '('"},
                session.getAllObjectsCompilationLog());
        assertArrayEquals(new String[]{"line 2: unclosed quote", "line 1: unclosed '{'"},
                session.getCompilationLog(1L, "x", "{ $a(\"b\")\n\"c"));

        // The direct result ends with the platform line separator, while the output logged by
        // startExecution does not.
        assertEquals("<footer>$text.upper(\"bye\")</footer>" + System.lineSeparator(), session.getExecutionResult(2L));
        expectError("Unknown object 9", () -> session.getExecutionResult(9L));
        BlockingQueue<LogRecord> logged = logged();
        session.startExecution(2L);
        assertEquals("Execution of object 2 started.", next(logged).getMessage());
        assertEquals("<footer>$text.upper(\"bye\")</footer>", next(logged).getParameters()[0].toString());

        // The first three records logged are each Version file created. The fourth is SEVERE,
        // carrying an exception that names version file 1 as unknown.
        session.startVersionFileCreation(5L, null, "v5");
        session.executeVersionFile(1L, new String[0]);
        session.dropVersionFile(1L);
        session.executeSourceVersionFile(1L, new String[0]);
        for (int i = 0; i < 3; i++) {
            assertEquals("Version file created.", next(logged).getMessage());
        }
        LogRecord failed = next(logged);
        assertEquals(Level.SEVERE, failed.getLevel());
        assertEquals("Unknown version file 1", failed.getThrown().getMessage());
    }

    @Test
    public void usersPasswordsAndDefaultPage() throws Exception {
        start();
        // The new user gets id 3 and can log in at once; a second user with the same login is
        // refused.
        assertEquals(Long.valueOf(3), session.createDesignerUser("neo", "Thomas", "Anderson", "matrix", ""));
        expectError("User neo already exists", () -> session.createDesignerUser("neo", "T", "A", "x", ""));
        assertEquals("Thomas Anderson", login("neo", "matrix").getUserName());

        expectError("Wrong login or password", () -> session.changeUserPassword("designer", "wrong", "secret"));
        session.changeUserPassword("designer", "designer", "secret");
        assertTrue(login("designer", "secret").isConnected());

        assertEquals(Long.valueOf(1), session.getDefaultPageId());
        session.setDefaultPageId(2L);
        assertEquals(Long.valueOf(2), session.getDefaultPageId());
    }

    @Test
    public void connectorsAndSchema() throws Exception {
        start();
        assertEquals("Main database", session.getConnectors().get("main"));
        assertEquals(2, session.getConnectors().size());
        // The two numbers act as an offset and a row limit: one row is skipped, Cracow with id 2
        // comes first, and two rows return. Column names come back in upper case.
        SQLQueryResult result = session.executeSQLquery("main", "SELECT * FROM city ORDER BY id", 1, 2);
        assertArrayEquals(new String[]{"ID", "NAME"}, result.getColumns());
        assertEquals(Arrays.asList(2, "Cracow"), Arrays.asList(result.getRows().get(0)));
        assertEquals(2, result.getRows().size());
        expectError("Unknown connector none", () -> session.executeSQLquery("none", "SELECT 1", 0, 1));
        expectError("Table \"CITY\" not found", () -> session.executeSQLquery("archive", "SELECT * FROM city", 0, 1));

        // Version 2 adds the orders table to the product table of version 1.
        DatabaseSchemaFile first = session.schemaPut("shop", "1", "CREATE TABLE product (id INT)");
        session.schemaPut("shop", "2", "CREATE TABLE product (id INT);\nCREATE TABLE orders (id INT);");
        Collection<DatabaseSchemaFile> files = session.schemaGet();
        assertEquals(2, files.size());
        assertEquals(first.getDate(), files.iterator().next().getDate());
        assertEquals("CREATE TABLE product (id INT);\n", session.schemaGenerateCustom(null, "1", "postgresql"));
        // The script from version 1 to 2 holds only the orders table, and running it on archive
        // creates that table.
        String script = session.schemaGenerateConnector("1", "2", "archive");
        assertEquals("CREATE TABLE orders (id INT);\n", script);
        expectError("Unknown schema version 7", () -> session.schemaGenerateConnector("7", "2", "archive"));
        session.schemaExecute(script, "archive");
        assertArrayEquals(new String[]{"ID"}, session.executeSQLquery("archive", "SELECT * FROM orders", 0, 5).getColumns());
    }

    @Test
    public void versionControlRefreshAndClose() throws Exception {
        start();
        // Marks from the two calls add up, with the shared 2 counted once.
        session.versionControlMarkObjectsAsEdited(new TreeSet<Long>(Arrays.asList(1L, 2L)));
        session.versionControlMarkObjectsAsEdited(new TreeSet<Long>(Arrays.asList(2L, 3L)));
        assertEquals(new TreeSet<Long>(Arrays.asList(1L, 2L, 3L)),
                session.versionControlGetEditionStatus().getEditedObjects());

        session.refreshData();
        assertTrue(session.isConnected());
        assertEquals(Long.valueOf(1), session.getDefaultPageId());
        // After closeSession, a server call throws OmeaException.
        session.closeSession();
        assertFalse(session.isConnected());
        try {
            session.getDefaultPageId();
            fail();
        } catch (OmeaException expected) {
        }
    }

    private interface ServerCall {
        void call() throws OmeaException;
    }

    /**
     * fail throws an AssertionError, not an OmeaException, so a call that succeeds fails the test.
     * A wrong message is reported as the assertion's description.
     */
    private static void expectError(String message, ServerCall call) {
        try {
            call.call();
            fail("no error");
        } catch (OmeaException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /** The records the Designer logs from now on. */
    private static BlockingQueue<LogRecord> logged() {
        final BlockingQueue<LogRecord> records = new LinkedBlockingQueue<LogRecord>();
        // java.util.logging passes records from child loggers to parent handlers by default, so
        // records logged under names below solvitix arrive here as well.
        Logger.getLogger("solvitix").addHandler(new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return records;
    }

    private static LogRecord next(BlockingQueue<LogRecord> records) throws InterruptedException {
        // Waits up to ten seconds for the next record and fails if none comes.
        LogRecord record = records.poll(10, TimeUnit.SECONDS);
        assertTrue("nothing logged", record != null);
        return record;
    }
}
