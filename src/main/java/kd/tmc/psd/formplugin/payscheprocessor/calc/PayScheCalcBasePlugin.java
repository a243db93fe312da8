/*
 * Abstract form plugin that, on each property change, turns the changed row into a
 * PayScheCalcModel and hands it to the subclass's handler under that row's summary id. Subclasses
 * supply the org, the processor info, the handler and the summary update. The shared type T ties a
 * handler's summaries to the page that shows them. One PayScheDataTransfer per plugin instance
 * does the row conversion.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.psd.business.service.paysche.controller.PayScheCalcBaseHandler;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessorInfo;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheDataTransfer;

/**
 * 排程计算插件基类: the pages that show schedule rows through a PayScheCalcBaseHandler, whose
 * summary (T) comes back to updateSummaryInfo.
 */
public abstract class PayScheCalcBasePlugin<T> extends AbstractFormPlugin {

    /**
     * Created with the plugin and reused by every propertyChanged call on it.
     */
    private final PayScheDataTransfer payScheDataTransfer = new PayScheDataTransfer();

    public String getPageId() {
        return this.getView().getPageId();
    }

    public String getCurrentPageId() {
        return this.getView().getPageId();
    }

    public PayScheDataTransfer getPayScheDataTransfer() {
        return payScheDataTransfer;
    }

    public abstract Long getOrgId();

    public abstract PayScheProcessorInfo getProcessorInfo();

    protected abstract PayScheCalcBaseHandler<T> getHandler();

    public abstract void updateSummaryInfo(List<T> sumDataList, boolean isReplace);

    /**
     * Sends the edited row to the handler with the name of the edited property.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is converted; any further entries are ignored.
        PayScheCalcModel scheModel = this.getPayScheDataTransfer().transDataToCalcModel(e.getChangeSet()[0].getDataEntity());
        // The singleton list is copied into an ArrayList so the handler gets a modifiable list.
        // The model's own summary id and archive-merge flag travel alongside it.
        this.getHandler().updateScheInfo(scheModel.getSummaryId(), new ArrayList<>(Collections.singletonList(scheModel)), null,
                e.getProperty().getName(), scheModel.isArchiveMerger(), null);
    }
}
