// Stand-in for torn.omea.framework.models.OmeaModels, written from this project's calls.
package torn.omea.framework.models;

import java.util.function.Consumer;

import torn.omea.gui.models.ObjectTransferModel;

public class OmeaModels {

    /** One transfer model whose listeners hear the errors of all the given ones. */
    public static ObjectTransferModel compoundTransferModels(final ObjectTransferModel[] models) {
        return new ObjectTransferModel() {
            public void addTransferErrorListener(Consumer<Throwable> listener) {
                for (ObjectTransferModel model : models) {
                    model.addTransferErrorListener(listener);
                }
            }
        };
    }
}
