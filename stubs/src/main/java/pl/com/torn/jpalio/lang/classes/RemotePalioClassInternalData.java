// Stand-in for pl.com.torn.jpalio.lang.classes.RemotePalioClassInternalData, written from this project's calls.
package pl.com.torn.jpalio.lang.classes;

import java.io.Serializable;
import java.util.List;

/** The internal data of one class as the server delivers it. */
public class RemotePalioClassInternalData implements Serializable {

    private final String className;
    private final List<String> methods;

    public RemotePalioClassInternalData(String className, List<String> methods) {
        this.className = className;
        this.methods = methods;
    }

    public String getClassName() {
        return className;
    }

    public List<String> getMethods() {
        return methods;
    }
}
