// Stand-in for what torn.omea.framework's environments and types give, written from this project's calls.
package torn.omea.framework.core;

/** Gives a read context and the editable context shared over it. */
public interface ContextProvider {

    ObjectContext context();

    EditableContext sharedLocalContext();
}
