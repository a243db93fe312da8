/* Stand-in of the form platform (see README): iterates the rows of a query. */
package kd.bos.algo;

import java.util.Iterator;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements AutoCloseable {
    private final Iterator<Row> rows;

    public DataSet(DynamicObjectCollection rows) {
        this.rows = rows.stream().map(Row::new).iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    @Override
    public void close() {
    }
}
