/*
 * Turns schedule bills into one saved processor record. The id-based calls load the named bills,
 * and the org-based calls query the org's unscheduled bills in a date window; every path ends in
 * createProcessor. createProcessor checks the bills, saves the processor, then writes its id and
 * the scheduled status onto each bill. The fund and draft flags are instance state: they are set
 * through the setters before a create call and copied onto each processor built later.
 */
package kd.tmc.psd.business.service.paysche;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.common.enums.ScheStatusEnum;

/**
 * 付款排程服务. Each create call makes one processor record holding the org, the date window
 * (where there is one), the currencies (where given) and the isfund / isdraft flags; each
 * schedule bill it takes gets schedealid = that processor and leaves "noschedule" for
 * "yetschedule". When it cannot, nothing is saved and the result says why.
 */
public class PayScheService implements IPayScheService {

    private static final String SCHEDULE_BILL = "psd_schedulebill";
    /**
     * Only these fields are loaded. createProcessor reads the number, company and status and
     * writes schedealid and schedulstatus; the date-window call also reads expectdate.
     */
    private static final String BILL_FIELDS = "billno,company,expectdate,schedulstatus,schedealid";

    /**
     * Both flags are false until their setters are called, and they are read only when a processor
     * is built.
     */
    private boolean isFund;
    private boolean isDraft;

    @Override
    public void setFund(boolean isFund) {
        this.isFund = isFund;
    }

    @Override
    public void setDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    @Override
    public PayScheProcessResult<Long> createNewProcessor(List<Long> scheBillIds) {
        return createProcessor(loadBills(scheBillIds), null, null, null, null);
    }

    @Override
    public PayScheProcessResult<Long> createNewProcessorByStartEndDate(List<Long> scheBillIds) {
        DynamicObject[] bills = loadBills(scheBillIds);
        // Bills with no expected date are skipped. For example, bills dated the 3rd, the 10th and
        // one with no date give a window from the 3rd to the 10th; if no bill has a date, both
        // ends stay null.
        Date startDate = Arrays.stream(bills).map(bill -> bill.getDate("expectdate")).filter(Objects::nonNull).min(Date::compareTo).orElse(null);
        Date endDate = Arrays.stream(bills).map(bill -> bill.getDate("expectdate")).filter(Objects::nonNull).max(Date::compareTo).orElse(null);
        return createProcessor(bills, null, startDate, endDate, null);
    }

    @Override
    public PayScheProcessResult<Long> createNewProcessorByAfresh(List<Long> scheBillIds, Date startDate, Date endDate) {
        return createProcessor(loadBills(scheBillIds), null, startDate, endDate, null);
    }

    @Override
    public PayScheProcessResult<Long> createNewProcessor(Long orgId, Long periodId, List<Long> currencyIds) {
        // The period supplies the begin and end dates, and the call goes on as the date-window
        // version, so the same filters apply.
        DynamicObject period = BusinessDataServiceHelper.loadSingle(periodId, "psd_scheperiod", "begindate,enddate");
        return createNewProcessor(orgId, period.getDate("begindate"), period.getDate("enddate"), currencyIds);
    }

    @Override
    public PayScheProcessResult<Long> createNewProcessor(Long orgId, Date startDate, Date endDate, List<Long> currencyIds) {
        // The window includes both ends. Only bills still in noschedule are picked, so bills
        // already taken by a processor are not found again.
        QFilter filter = new QFilter("company", "=", orgId)
                .and(new QFilter("schedulstatus", "=", ScheStatusEnum.NOSCHEDULE.getValue()))
                .and(new QFilter("expectdate", ">=", startDate))
                .and(new QFilter("expectdate", "<=", endDate));
        // A null or empty currency list adds no currency filter, so bills in any currency are
        // taken.
        if (currencyIds != null && !currencyIds.isEmpty()) {
            filter.and(new QFilter("paycurrency", "in", currencyIds));
        }
        DynamicObject[] bills = BusinessDataServiceHelper.load(SCHEDULE_BILL, BILL_FIELDS, filter.toArray());
        return createProcessor(bills, orgId, startDate, endDate, currencyIds);
    }

    private DynamicObject[] loadBills(List<Long> scheBillIds) {
        // Ids that have no bill are simply absent from the result; when none match,
        // createProcessor refuses with the no-bill message.
        return BusinessDataServiceHelper.load(SCHEDULE_BILL, BILL_FIELDS, new QFilter("id", "in", scheBillIds).toArray());
    }

    /**
     * Refuses when there is no bill or a bill is not in "noschedule", one message per cause;
     * otherwise saves the processor and the bills it takes.
     */
    private PayScheProcessResult<Long> createProcessor(DynamicObject[] bills, Long orgId, Date startDate, Date endDate, List<Long> currencyIds) {
        PayScheProcessResult<Long> result = new PayScheProcessResult<>();
        // The empty case does not return here. The loop below finds nothing, and the success check
        // then returns the result with this one message.
        if (bills.length == 0) {
            result.getErrMsgList().add(ResManager.loadKDString("没有需要排程的付款排程单。", "PayScheService_0",
                    "tmc-psd-business", new Object[0]));
        }
        for (DynamicObject bill : bills) {
            // Each bill not in noschedule adds its own message, so a call with two such bills
            // returns two messages and saves nothing.
            if (!ScheStatusEnum.NOSCHEDULE.getValue().equals(bill.getString("schedulstatus"))) {
                result.getErrMsgList().add(String.format(ResManager.loadKDString("付款排程单“%s”不是未排程状态，不能排程。",
                        "PayScheService_1", "tmc-psd-business", new Object[0]), bill.getString("billno")));
            }
        }
        if (!result.isSuccess()) {
            return result;
        }
        DynamicObject processor = BusinessDataServiceHelper.newDynamicObject("psd_schedealbill");
        // The org-based calls pass their org. The id-based calls pass null, so the first bill's
        // company is used; bills[0] exists because an empty array was refused above.
        processor.set("org", orgId != null ? orgId : bills[0].getDynamicObject("company").getPkValue());
        processor.set("startdate", startDate);
        processor.set("enddate", endDate);
        processor.set("currency", currencyIds);
        processor.set("isfund", isFund);
        processor.set("isdraft", isDraft);
        // The processor is saved before the bills, so it has a primary key to write into each
        // bill's schedealid.
        SaveServiceHelper.save(new DynamicObject[]{processor});
        for (DynamicObject bill : bills) {
            bill.set("schedealid", processor.getPkValue());
            bill.set("schedulstatus", ScheStatusEnum.YETSCHEDULE.getValue());
        }
        // All bills are saved in one call, after every bill's fields have been set.
        SaveServiceHelper.save(bills);
        result.setResult((Long) processor.getPkValue());
        return result;
    }
}
