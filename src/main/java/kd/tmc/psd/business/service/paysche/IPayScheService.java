package kd.tmc.psd.business.service.paysche;

import java.util.Date;
import java.util.List;

import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;

/**
 * 付款排程服务: makes a processor (psd_schedealbill) for schedule bills; the result holds its id.
 */
public interface IPayScheService {

    /**
     * 资金计划排程
     */
    void setFund(boolean isFund);

    /**
     * 草稿箱排程
     */
    void setDraft(boolean isDraft);

    /**
     * The given bills, no date window.
     */
    PayScheProcessResult<Long> createNewProcessor(List<Long> scheBillIds);

    /**
     * The given bills, the window from their earliest to their latest expected date.
     */
    PayScheProcessResult<Long> createNewProcessorByStartEndDate(List<Long> scheBillIds);

    /**
     * The given bills with that window.
     */
    PayScheProcessResult<Long> createNewProcessorByAfresh(List<Long> scheBillIds, Date startDate, Date endDate);

    /**
     * The org's unscheduled bills in those currencies whose expected date lies in the period.
     */
    PayScheProcessResult<Long> createNewProcessor(Long orgId, Long periodId, List<Long> currencyIds);

    /**
     * The org's unscheduled bills in those currencies whose expected date lies between the dates.
     */
    PayScheProcessResult<Long> createNewProcessor(Long orgId, Date startDate, Date endDate, List<Long> currencyIds);
}
