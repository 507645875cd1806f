// Stand-in for torn.dynamic.MethodInvocation, written from this project's calls.
package torn.dynamic;

import torn.util.Function;

/** Calls a public method of the target, without arguments. */
public class MethodInvocation extends Function {

    private final Object target;
    private final String method;

    public MethodInvocation(Object target, String method) {
        super(0);
        this.target = target;
        this.method = method;
    }

    public Object invoke() {
        return Dynamic.call(target.getClass().getMethods(), method, target, new Object[0]);
    }
}
