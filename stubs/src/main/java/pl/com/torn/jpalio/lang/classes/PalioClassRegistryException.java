// Stand-in for pl.com.torn.jpalio.lang.classes.PalioClassRegistryException, written from this project's calls.
package pl.com.torn.jpalio.lang.classes;

public class PalioClassRegistryException extends Exception {

    public PalioClassRegistryException(Throwable cause) {
        super(cause);
    }
}
