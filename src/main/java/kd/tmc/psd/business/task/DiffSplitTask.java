/*
 * Finds scheduled bills that were scheduled for less than they applied for and sends them to a
 * split operation.
 */
package kd.tmc.psd.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.psd.common.enums.ScheStatusEnum;

/**
 * 排程差额拆分任务: runs "diffsplit" on the scheduled bills whose scheduled amount is below their
 * applied amount.
 */
public class DiffSplitTask {

    public void execute(RequestContext requestContext, Map<String, Object> params) {
        QFilter filter = new QFilter("schedulstatus", "=", ScheStatusEnum.YETSCHEDULE.getValue());
        // All scheduled bills are queried and then compared in memory. compareTo ignores scale, so
        // a bill with scheamt 80 and applyamt 100 is taken, while one with 100 against 100.00 is
        // not.
        Object[] ids = QueryServiceHelper.query("psd_schedulebill", "id,scheamt,applyamt", filter.toArray()).stream()
                .filter(bill -> bill.getBigDecimal("scheamt").compareTo(bill.getBigDecimal("applyamt")) < 0)
                .map(bill -> bill.get("id")).toArray();
        // The operation runs once for all matching ids, and only when at least one bill matches.
        if (ids.length > 0) {
            OperationServiceHelper.executeOperate("diffsplit", "psd_schedulebill", ids, OperateOption.create());
        }
    }
}
