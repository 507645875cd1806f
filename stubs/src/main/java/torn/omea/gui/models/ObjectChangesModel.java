// Stand-in for torn.omea.gui.models.ObjectChangesModel, written from this project's calls.
package torn.omea.gui.models;

/** A model whose objects' changes a view follows. */
public interface ObjectChangesModel {
}
