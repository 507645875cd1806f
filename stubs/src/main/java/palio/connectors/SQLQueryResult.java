// Stand-in for palio.connectors.SQLQueryResult, written from this project's calls.
package palio.connectors;

import java.io.Serializable;
import java.util.List;

/** A page of rows of an SQL query run through a connector. */
public class SQLQueryResult implements Serializable {

    private final String[] columns;
    private final List<Object[]> rows;

    public SQLQueryResult(String[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public String[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }
}
