/*
 * Copies eight fields between a grid row whose columns start with e_ and a PayScheCalcModel, in
 * either direction.
 */
package kd.tmc.psd.business.service.paysche.data.calc;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 排程数据转换: between a schedule grid row and its calc model.
 */
public class PayScheDataTransfer {

    /**
     * Only these eight fields are read. The rest of the new model, such as summaryId or the payee,
     * stays null.
     */
    public PayScheCalcModel transDataToCalcModel(DynamicObject row) {
        PayScheCalcModel model = new PayScheCalcModel();
        model.setId(row.getLong("e_id"));
        model.setApplyAmt(row.getBigDecimal("e_applyamt"));
        model.setAmount(row.getBigDecimal("e_amount"));
        model.setDraftAmt(row.getBigDecimal("e_draftamt"));
        model.setCurrencyId(row.getLong("e_paycurrency"));
        model.setScheStatus(row.getString("e_schedulstatus"));
        model.setQuotation(row.getString("e_quotation"));
        model.setExchangeRate(row.getBigDecimal("e_exchangerate"));
        return model;
    }

    /**
     * Writing sets only these eight columns and leaves any other column of the row as it was. A
     * model read from a row and written back restores the same eight values.
     */
    public void transCalcModelToData(PayScheCalcModel model, DynamicObject row) {
        row.set("e_id", model.getId());
        row.set("e_applyamt", model.getApplyAmt());
        row.set("e_amount", model.getAmount());
        row.set("e_draftamt", model.getDraftAmt());
        row.set("e_paycurrency", model.getCurrencyId());
        row.set("e_schedulstatus", model.getScheStatus());
        row.set("e_quotation", model.getQuotation());
        row.set("e_exchangerate", model.getExchangeRate());
    }
}
