// Stand-in for palio.application.gui.CommonTable, written from this project's calls.
package palio.application.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** The application's table over a table model built from object models. */
public class CommonTable extends JTable {

    public CommonTable(TableModel model) {
        super(model);
        setFillsViewportHeight(true);
    }
}
