// Stand-in for torn.omea.gui.ObjectSpace, written from this project's calls.
package torn.omea.gui;

/** A domain of objects. */
public interface ObjectSpace {

    boolean contains(Object object);
}
