/* Stand-in of the form platform (see README): the list control "billlistap": its live selection and current row. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class BillList {
    private final IFormView view;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;

    public BillList(IFormView view) {
        this.view = view;
    }

    public void refresh() {
        view.getShown().add("refresh");
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    /** Host: the row whose link was clicked. */
    public void setCurrentRow(ListSelectedRow currentRow) {
        this.currentRow = currentRow;
    }

    /** Host: selects these rows; the last one becomes the current row. */
    public void select(ListSelectedRow... rows) {
        selectedRows.clear();
        for (ListSelectedRow row : rows) {
            selectedRows.add(row);
            currentRow = row;
        }
    }
}
