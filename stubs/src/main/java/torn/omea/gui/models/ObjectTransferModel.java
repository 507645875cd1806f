// Stand-in for torn.omea.gui.models.ObjectTransferModel, written from this project's calls.
package torn.omea.gui.models;

import java.util.function.Consumer;

/** A model that reads objects from the server; its listeners are given the error of each failed read. */
public interface ObjectTransferModel {

    void addTransferErrorListener(Consumer<Throwable> listener);
}
