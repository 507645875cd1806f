// Stand-in for torn.dynamic.StaticInvocation, written from this project's calls.
package torn.dynamic;

/** Names a public static method, called later with arguments. */
public class StaticInvocation {

    private final Class<?> type;
    private final String method;

    public StaticInvocation(Class<?> type, String method) {
        this.type = type;
        this.method = method;
    }

    public Object invoke(Object[] args) {
        return Dynamic.call(type.getMethods(), method, null, args);
    }
}
