// Stand-in for pl.com.torn.jpalio.lang.classes.MixedPalioClassRegistry, written from this project's calls.
package pl.com.torn.jpalio.lang.classes;

/** A registry combining a local registry with a remote one. */
public class MixedPalioClassRegistry implements PalioClassRegistry {

    private final PalioClassRegistry local;
    private final RemotePalioClassRegistry remote;

    public MixedPalioClassRegistry(PalioClassRegistry local, RemotePalioClassRegistry remote) {
        this.local = local;
        this.remote = remote;
    }
}
