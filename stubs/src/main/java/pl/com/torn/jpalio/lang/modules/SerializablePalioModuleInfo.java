// Stand-in for pl.com.torn.jpalio.lang.modules.SerializablePalioModuleInfo, written from this project's calls.
package pl.com.torn.jpalio.lang.modules;

import java.io.Serializable;
import java.util.List;

/** The functions of one server-side module. */
public class SerializablePalioModuleInfo implements Serializable {

    private final String name;
    private final List<String> functions;

    public SerializablePalioModuleInfo(String name, List<String> functions) {
        this.name = name;
        this.functions = functions;
    }

    public String getName() {
        return name;
    }

    public List<String> getFunctions() {
        return functions;
    }
}
