// Stand-in for torn.dynamic.Factory, written from this project's calls.
package torn.dynamic;

/** Creates an object on demand. */
public interface Factory {

    Object createObject();
}
