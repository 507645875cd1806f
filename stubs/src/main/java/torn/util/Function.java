// Stand-in for torn.util.Function, written from this project's calls.
package torn.util;

/** A function object that actions call, with no argument or with one; a subclass gives the one it takes. */
public class Function {

    public Function(int flags) {
    }

    public Object invoke() {
        throw new UnsupportedOperationException();
    }

    public Object invoke(Object argument) {
        throw new UnsupportedOperationException();
    }
}
