/* Stand-in of the form platform (see README): an entry grid and its selected row indexes. */
package kd.bos.form.control;

public class EntryGrid {
    private int[] selectRows = new int[0];

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Host: selects these rows. */
    public void selectRows(int... rows) {
        selectRows = rows;
    }
}
