package kd.tmc.psd.common.helper;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.Tuple;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 单据追溯工具
 */
public class BotpHelper {

    /**
     * Opens, for each (bill form id, ids) pair, the list of that bill type filtered to those ids in
     * a new tab.
     */
    public static void showTrackParameter(List<Tuple<String, List<Long>>> tuples, IFormView view) {
        for (Tuple<String, List<Long>> tuple : tuples) {
            ListShowParameter parameter = new ListShowParameter();
            parameter.setBillFormId(tuple.item1);
            parameter.getListFilterParameter().setFilter(new QFilter("id", "in", tuple.item2));
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(parameter);
        }
    }

    /**
     * A bill page for that record in a new tab.
     */
    public static BillShowParameter createBillShowParameter(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return parameter;
    }
}
