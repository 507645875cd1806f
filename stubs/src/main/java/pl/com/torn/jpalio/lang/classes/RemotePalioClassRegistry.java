// Stand-in for pl.com.torn.jpalio.lang.classes.RemotePalioClassRegistry, written from this project's calls.
package pl.com.torn.jpalio.lang.classes;

/** A registry whose class data are fetched from the server on demand. */
public abstract class RemotePalioClassRegistry implements PalioClassRegistry {

    protected abstract RemotePalioClassInternalData readClassInternalData(String className)
            throws PalioClassRegistryException;
}
