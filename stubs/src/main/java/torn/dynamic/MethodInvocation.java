// Stand-in for torn.dynamic.MethodInvocation, written from this project's calls.
package torn.dynamic;

import torn.util.Function;

/** Calls the named public method, taking no arguments, of the target. */
public class MethodInvocation extends Function {

    private final Object target;
    private final String methodName;

    public MethodInvocation(Object target, String methodName) {
        super(0);
        this.target = target;
        this.methodName = methodName;
    }

    @Override
    public Object invoke() {
        try {
            return target.getClass().getMethod(methodName).invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
