// Stand-in for pl.com.torn.jpalio.lang.classes.PalioClassRegistry, written from this project's calls.
package pl.com.torn.jpalio.lang.classes;

/** Resolves the definitions of the scripting language's classes. */
public interface PalioClassRegistry {
}
