// Stand-in for the Palio server's code services, written from this project's calls.
package palio.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import pl.com.torn.jpalio.lang.classes.RemotePalioClassInternalData;
import pl.com.torn.jpalio.lang.modules.SerializablePalioModuleInfo;
import pl.com.torn.jpalio.portal.versionControl.VersionControlState;
import torn.omea.net.CallParts;

/**
 * Modules and classes (seeded as {@code module.<name>=<functions>} and {@code class.<name>=<methods>}),
 * the compiler and executor over the objects, version files and the marks of edited objects.
 */
class CodeServices {

    private final PalioServer server;

    CodeServices(PalioServer server) {
        this.server = server;
    }

    /** null: the names of all modules; a name: its functions, or null for an unknown module. */
    final PalioServer.Service modules = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) {
            if (argument == null) {
                return new ArrayList<String>(server.prefixed("module.").keySet());
            }
            String functions = server.seed.getProperty("module." + argument);
            return functions != null
                    ? new SerializablePalioModuleInfo((String) argument, Arrays.asList(functions.split(","))) : null;
        }
    };

    final PalioServer.Service classes = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) {
            String methods = server.seed.getProperty("class." + argument);
            if (methods == null) {
                throw new IllegalArgumentException("Unknown class " + argument);
            }
            return new RemotePalioClassInternalData((String) argument, Arrays.asList(methods.split(",")));
        }
    };

    /** null: the log of every object, each entry led by its code; {typeID, code, body}: the body's log. */
    final PalioServer.Service compiler = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) {
            List<String> log = new ArrayList<String>();
            if (argument == null) {
                for (Map<String, Object> object : server.store.pool("objects").values()) {
                    check(object.get("code") + ": ", (String) object.get("body"), log);
                }
            } else {
                check("", (String) ((Object[]) argument)[2], log);
            }
            return log.toArray(new String[0]);
        }
    };

    /** An object id: the object's output; {id}: the output comes later as a notification {id, output}. */
    final PalioServer.Service executor = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) {
            if (argument instanceof Object[]) {
                Long id = (Long) ((Object[]) argument)[0];
                connection.notify("palio.executor", new Object[]{id, output(id)});
                return null;
            }
            return output((Long) argument);
        }
    };

    /** {command, file or version, ...}: the outcome comes as a notification, the error on an unknown file. */
    final PalioServer.Service versionerFiles = new PalioServer.Service() {
        private final Set<Long> files = new HashSet<Long>();
        private long lastFile;

        public synchronized Object handle(PalioServer.Connection connection, Object argument) {
            Object[] request = (Object[]) argument;
            Object outcome = request[1];
            if (request[0].equals("palio.versioner-files.create")) {
                outcome = ++lastFile;
                files.add(lastFile);
            } else if (!files.contains(request[1])) {
                outcome = new Exception("Unknown version file " + request[1]);
            } else if (request[0].equals("palio.versioner-files.drop")) {
                files.remove(request[1]);
            }
            connection.notify("palio.versioner-files", outcome);
            return null;
        }
    };

    /** A set of object ids: marks them as edited; "GET": the marked ids. */
    final PalioServer.Service versionControl = new PalioServer.Service() {
        private final Set<Long> edited = new TreeSet<Long>();

        @SuppressWarnings("unchecked")
        public synchronized Object handle(PalioServer.Connection connection, Object argument) {
            if ("GET".equals(argument)) {
                return new VersionControlState(new TreeSet<Long>(edited));
            }
            edited.addAll((Set<Long>) argument);
            return CallParts.CONFIRMATION;
        }
    };

    /** The plain executor: an object's output is its body. */
    private String output(Long id) {
        Map<String, Object> object = server.store.pool("objects").get(id);
        if (object == null) {
            throw new IllegalArgumentException("Unknown object " + id);
        }
        return (String) object.get("body");
    }

    /** The plain compiler: logs brackets and quotes that are not balanced. */
    private static void check(String prefix, String body, List<String> log) {
        StringBuilder open = new StringBuilder();
        List<Integer> openLines = new ArrayList<Integer>();
        int line = 1;
        int quoteLine = 0;
        for (char c : (body != null ? body : "").toCharArray()) {
            if (c == '\n') {
                line++;
            } else if (c == '"') {
                quoteLine = quoteLine == 0 ? line : 0;
            } else if (quoteLine == 0 && "([{".indexOf(c) >= 0) {
                open.append(c);
                openLines.add(line);
            } else if (quoteLine == 0 && ")]}".indexOf(c) >= 0) {
                int last = open.length() - 1;
                if (last < 0 || "([{".indexOf(open.charAt(last)) != ")]}".indexOf(c)) {
                    log.add(prefix + "line " + line + ": unexpected '" + c + "'");
                } else {
                    open.setLength(last);
                    openLines.remove(last);
                }
            }
        }
        if (quoteLine > 0) {
            log.add(prefix + "line " + quoteLine + ": unclosed quote");
        }
        for (int i = 0; i < open.length(); i++) {
            log.add(prefix + "line " + openLines.get(i) + ": unclosed '" + open.charAt(i) + "'");
        }
    }
}
