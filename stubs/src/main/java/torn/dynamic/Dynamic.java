// Stand-in for torn.dynamic.Dynamic, written from this project's calls.
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Factories and invocations by reflection: the public member of the name that takes as many arguments. */
public class Dynamic {

    /** Creates objects by calling the static method with the arguments. */
    public static Factory factory(final StaticInvocation invocation, final Object[] args) {
        return () -> invocation.invoke(args);
    }

    /** Creates objects of the named class with the arguments. */
    public static Factory factory(final String className, final Object[] args) {
        return () -> {
            try {
                return call(Class.forName(className).getConstructors(), null, null, args);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** Calls the member of the name (any, when null) that takes as many arguments. */
    static Object call(Executable[] members, String name, Object target, Object[] args) {
        for (Executable member : members) {
            if ((name == null || member.getName().equals(name)) && member.getParameterCount() == args.length) {
                try {
                    return member instanceof Method ? ((Method) member).invoke(target, args)
                            : ((Constructor<?>) member).newInstance(args);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No " + name + " taking " + args.length + " arguments");
    }
}
