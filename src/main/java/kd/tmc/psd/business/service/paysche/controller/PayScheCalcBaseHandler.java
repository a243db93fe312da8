package kd.tmc.psd.business.service.paysche.controller;

import java.util.List;

import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;
import kd.tmc.psd.formplugin.payscheprocessor.calc.PayScheCalcBasePlugin;

/**
 * 排程计算处理器基类: keeps the schedule rows of a calculation page and hands its summary (T) to
 * the page's plug-in.
 */
public abstract class PayScheCalcBaseHandler<T> {

    protected final PayScheCalcBasePlugin<T> plugin;

    protected PayScheCalcBaseHandler(PayScheCalcBasePlugin<T> plugin) {
        this.plugin = plugin;
    }

    /**
     * Takes the new values of the edited rows.
     */
    public abstract void updateScheInfo(Long summaryId, List<PayScheCalcModel> scheDataList, List<PayScheCalcModel> deleteDataList,
                                        String propKey, boolean isArchiveMerger, PayScheProcessResult<Void> result);

    /**
     * Rewrites the page's schedule rows.
     */
    public abstract void loadScheDataList(Long summaryId);
}
