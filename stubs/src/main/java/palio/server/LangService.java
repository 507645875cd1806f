// Stand-in for the Palio server's translations (service palio.lang), written from this project's calls.
package palio.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torn.omea.net.CallParts;

/**
 * Languages (code to name, in the seed's order) and the texts of each (category, key) by language.
 * Seeded from {@code lang.languages=<code>:<name>,...} and {@code lang.text.<category>.<key>.<language>=<text>}.
 */
class LangService implements PalioServer.Service {

    private final Map<String, String> languages = new LinkedHashMap<String, String>();
    private final Map<List<String>, Map<String, String>> texts = new LinkedHashMap<List<String>, Map<String, String>>();

    LangService(PalioServer server) {
        for (String language : server.seed.getProperty("lang.languages").split(",")) {
            String[] parts = language.split(":");
            languages.put(parts[0], parts[1]);
        }
        for (Map.Entry<String, String> entry : server.prefixed("lang.text.").entrySet()) {
            String name = entry.getKey();
            List<String> id = Arrays.asList(name.substring(0, name.indexOf('.')),
                    name.substring(name.indexOf('.') + 1, name.lastIndexOf('.')));
            if (!texts.containsKey(id)) {
                texts.put(id, new HashMap<String, String>());
            }
            texts.get(id).put(name.substring(name.lastIndexOf('.') + 1), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized Object handle(PalioServer.Connection connection, Object argument) {
        Object[] request = (Object[]) argument;
        String command = (String) request[0];
        if (command.equals("Q") || command.equals("QC")) {
            // Q: {definitions, language, text, ignoreCase}; QC: {definitions, language, category}
            String language = (String) request[2];
            List<Object[]> rows = new ArrayList<Object[]>();
            for (Map.Entry<List<String>, Map<String, String>> entry : texts.entrySet()) {
                String text = entry.getValue().get(language);
                boolean fits = command.equals("Q")
                        ? text != null && (request[3] == null || contains(text, (String) request[3], (Boolean) request[4]))
                        : request[3] == null || request[3].equals(entry.getKey().get(0));
                if (fits) {
                    rows.add(new Object[]{entry.getKey().get(0), entry.getKey().get(1), text});
                }
            }
            Set<String> categories = new LinkedHashSet<String>();
            for (List<String> id : texts.keySet()) {
                categories.add(id.get(0));
            }
            boolean definitions = (Boolean) request[1];
            return new Object[]{definitions ? new LinkedHashMap<String, String>(languages) : null,
                    definitions ? categories : null, rows};
        } else if (command.equals("QF")) {
            // {key, language, text, language, text, ...}: rows {key, category, text per language}
            List<Object[]> rows = new ArrayList<Object[]>();
            for (Map.Entry<List<String>, Map<String, String>> entry : texts.entrySet()) {
                // the key must be in the translation's key; any one given language's text must be in its text
                boolean fits = request[1] == null || contains(entry.getKey().get(1), (String) request[1], true);
                boolean anyText = request.length == 2;
                for (int i = 2; fits && !anyText && i < request.length; i += 2) {
                    String text = entry.getValue().get(request[i]);
                    anyText = text != null && contains(text, (String) request[i + 1], true);
                }
                if (fits && anyText) {
                    Object[] row = new Object[2 + languages.size()];
                    row[0] = entry.getKey().get(1);
                    row[1] = entry.getKey().get(0);
                    int column = 2;
                    for (String language : languages.keySet()) {
                        row[column++] = entry.getValue().get(language);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } else if (command.equals("NL")) {
            if (languages.containsKey(request[1])) {
                throw new IllegalArgumentException("Language " + request[1] + " already exists");
            }
            languages.put((String) request[1], (String) request[1]);
            return Long.valueOf(languages.size());
        } else if (command.equals("DT")) {
            return texts.remove(Arrays.asList(request[2], request[1])) != null ? 1L : 0L;
        } else if (command.equals("R")) {
            Map<String, String> found = texts.get(Arrays.asList(request[1], request[2]));
            return found != null ? new HashMap<String, String>(found) : new HashMap<String, String>();
        } else if (command.equals("W")) {
            texts.put(Arrays.asList((String) request[1], (String) request[2]),
                    new HashMap<String, String>((Map<String, String>) request[3]));
            return CallParts.CONFIRMATION;
        }
        throw new IllegalArgumentException("Unknown request " + command);
    }

    private static boolean contains(String text, String part, boolean ignoreCase) {
        return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
    }
}
