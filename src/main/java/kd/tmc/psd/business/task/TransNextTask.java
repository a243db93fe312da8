/*
 * Sends scheduled bills that have reached their expected date to the downstream operation.
 */
package kd.tmc.psd.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.psd.common.enums.ScheStatusEnum;

/**
 * 排程单转下游任务: runs "transnext" on the scheduled bills whose expected date has come.
 */
public class TransNextTask {

    public void execute(RequestContext requestContext, Map<String, Object> params) {
        // The cut-off is the current moment, time of day included, so a bill expected later today
        // is left for a later run.
        QFilter filter = new QFilter("schedulstatus", "=", ScheStatusEnum.YETSCHEDULE.getValue())
                .and(new QFilter("expectdate", "<=", new Date()));
        Object[] ids = QueryServiceHelper.query("psd_schedulebill", "id", filter.toArray()).stream()
                .map(bill -> bill.get("id")).toArray();
        // The operation runs once for all found ids, and is skipped when none are found.
        if (ids.length > 0) {
            OperationServiceHelper.executeOperate("transnext", "psd_schedulebill", ids, OperateOption.create());
        }
    }
}
