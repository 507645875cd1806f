package solvitix.project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.torn.jpalio.lang.classes.RemotePalioClassRegistry;
import pl.com.torn.jpalio.lang.modules.SerializablePalioModuleInfo;

import torn.omea.framework.errors.OmeaException;

/**
 * The Palio modules of a session and their functions.
 */
public class PalioModuleRegistry {

    private final Session session;
    private final RemotePalioClassRegistry classRegistry;
    private final Map<String, List<String>> functions = new HashMap<String, List<String>>();

    public PalioModuleRegistry(Session session, RemotePalioClassRegistry classRegistry) {
        this.session = session;
        this.classRegistry = classRegistry;
    }

    /** The module's functions, asked of the server once; null when the server has no such module. */
    public synchronized List<String> getFunctions(String module) throws OmeaException {
        if (!functions.containsKey(module)) {
            SerializablePalioModuleInfo info = session.getFunctions(module);
            functions.put(module, info != null ? info.getFunctions() : null);
        }
        return functions.get(module);
    }
}
