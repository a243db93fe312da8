/*
 * Keeps the split rows in memory, rebuilds the grid from them after each change, and checks them
 * before the split is taken. The first row is a copy of the plan. Each added row is a copy of the
 * plan with a new id and its own amount, so currency, status, quotation and rate come from the
 * plan. Every change ends in loadScheDataList or updateSummary, so the grid and the summary always
 * follow the list.
 */
package kd.tmc.psd.business.service.paysche.controller;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;
import kd.tmc.psd.business.service.paysche.data.sum.PayScheSplitSumData;
import kd.tmc.psd.common.helper.PayScheHelper;
import kd.tmc.psd.common.model.ActualApplyAmtParam;
import kd.tmc.psd.formplugin.payscheprocessor.calc.PayScheCalcBasePlugin;

/**
 * 付款计划拆分处理器: keeps the split rows of one plan as calc models and writes them to the grid
 * "entryentity". After each change the summary goes to the plug-in: the plan's applied amount,
 * the rows' sum, their difference, and the plan's settlement amount less the rows'.
 */
public class PayScheSplitHandler extends PayScheCalcBaseHandler<PayScheSplitSumData> {

    private static final String ENTRY_KEY = "entryentity";

    /**
     * 被拆分的付款计划
     */
    private final PayScheCalcModel splitModel;

    /**
     * 拆分明细
     */
    private final List<PayScheCalcModel> splitDataList = new ArrayList<>(16);

    /**
     * splitModel is kept as given, and rows are built only from copies of it, so it stays the
     * reference for every total.
     */
    public PayScheSplitHandler(PayScheCalcBasePlugin<PayScheSplitSumData> plugin, PayScheCalcModel splitModel) {
        super(plugin);
        this.splitModel = splitModel;
    }

    /**
     * Starts with one row holding the whole plan.
     */
    public void initSplitData() {
        // Clearing first lets a repeat call start over instead of adding a second full row.
        splitDataList.clear();
        splitDataList.add(copyOf(splitModel));
        loadScheDataList(splitModel.getSummaryId());
    }

    /**
     * Appends a row holding the split balance when that has the plan's sign, else 0.
     */
    public void insertSplitData(boolean isFund, boolean isDraft, boolean isNegative) {
        // For a plan of 100 with rows summing to 70, the balance is 30 and a row of 30 is added.
        // If the rows sum to 120, the balance is -20, the sign differs, and the new row gets 0.
        // For a plan of -100 with rows of -70, isNegative picks -30.
        BigDecimal splitBalance = splitModel.getApplyAmt().subtract(sum(PayScheCalcModel::getApplyAmt));
        boolean sameSign = isNegative ? splitBalance.signum() < 0 : splitBalance.signum() > 0;
        addSplitRow(sameSign ? splitBalance : BigDecimal.ZERO, isFund, isDraft);
        loadScheDataList(splitModel.getSummaryId());
    }

    /**
     * Appends one row per amount.
     */
    public void batchInsertSplitData(List<BigDecimal> applyAmts, boolean isFund, boolean isDraft) {
        // Amounts are taken as given, with no check of sign or balance; the grid is rebuilt once,
        // after all rows are added.
        applyAmts.forEach(applyAmt -> addSplitRow(applyAmt, isFund, isDraft));
        loadScheDataList(splitModel.getSummaryId());
    }

    /**
     * Removes the rows with those ids; removing every row leaves the grid empty.
     */
    public void deleteSplitData(List<Long> scheIds, PayScheProcessResult<Void> result) {
        // Ids that match no row are ignored.
        splitDataList.removeIf(row -> scheIds.contains(row.getId()));
        loadScheDataList(splitModel.getSummaryId());
    }

    /**
     * The split handler keeps one plan: the rows' new amounts are taken by row id.
     */
    @Override
    public void updateScheInfo(Long summaryId, List<PayScheCalcModel> scheDataList, List<PayScheCalcModel> deleteDataList,
                               String propKey, boolean isArchiveMerger, PayScheProcessResult<Void> result) {
        // A changed row whose id matches no kept row is skipped. Only the three amounts are
        // copied, and every other field of the kept row stays as it was.
        for (PayScheCalcModel changed : scheDataList) {
            splitDataList.stream().filter(row -> row.getId().equals(changed.getId())).forEach(row -> {
                row.setApplyAmt(changed.getApplyAmt());
                row.setAmount(changed.getAmount());
                row.setDraftAmt(changed.getDraftAmt());
            });
        }
        updateSummary();
    }

    /**
     * Shows an error and answers false unless the rows add up to the plan amount and none is 0.
     */
    public boolean validateSplitInfo() {
        String errMsg = null;
        // compareTo ignores scale, so 100 and 100.00 count as equal. Only the first failing
        // check's message is shown.
        if (sum(PayScheCalcModel::getApplyAmt).compareTo(splitModel.getApplyAmt()) != 0) {
            errMsg = ResManager.loadKDString("拆分明细的申请金额合计必须等于付款计划的申请金额。", "PayScheSplitHandler_1",
                    "tmc-psd-business", new Object[0]);
        } else if (splitDataList.stream().anyMatch(row -> row.getApplyAmt().signum() == 0)) {
            errMsg = ResManager.loadKDString("拆分明细的申请金额不能为0。", "PayScheSplitHandler_2",
                    "tmc-psd-business", new Object[0]);
        }
        if (errMsg != null) {
            plugin.getView().showErrorNotification(errMsg);
        }
        return errMsg == null;
    }

    public List<PayScheCalcModel> getAllScheDataList() {
        // This returns a new list, so callers can add or remove entries without touching the kept
        // rows; the models themselves are shared.
        return new ArrayList<>(splitDataList);
    }

    @Override
    public void loadScheDataList(Long summaryId) {
        DynamicObjectCollection entries = plugin.getModel().getEntryEntity(ENTRY_KEY);
        // The grid is cleared and refilled so that it mirrors the list. seq is set from the size
        // after each addNew, which numbers the rows 1, 2, 3 and so on.
        entries.clear();
        for (PayScheCalcModel splitData : splitDataList) {
            DynamicObject entry = entries.addNew();
            plugin.getPayScheDataTransfer().transCalcModelToData(splitData, entry);
            entry.set("seq", entries.size());
        }
        updateSummary();
    }

    private void addSplitRow(BigDecimal applyAmt, boolean isFund, boolean isDraft) {
        PayScheCalcModel row = copyOf(splitModel);
        // A fresh id keeps this row apart from the plan's copy and from other added rows when rows
        // are updated or deleted by id.
        row.setId(ID.genLongId());
        row.setApplyAmt(applyAmt);
        ActualApplyAmtParam param = new ActualApplyAmtParam();
        param.setApplyAmt(applyAmt);
        param.setPayCurrencyId(row.getCurrencyId());
        param.setScheStatus(row.getScheStatus());
        param.setQuotation(row.getQuotation());
        param.setExchangerate(row.getExchangeRate());
        BigDecimal actualApplyAmt = PayScheHelper.getActualApplyAmt(param);
        // The actual amount goes only into the columns of the enabled modes. For example, fund on
        // and draft off gives amount equal to the actual amount and draftAmt equal to 0.
        row.setAmount(isFund ? actualApplyAmt : BigDecimal.ZERO);
        row.setDraftAmt(isDraft ? actualApplyAmt : BigDecimal.ZERO);
        splitDataList.add(row);
    }

    private static PayScheCalcModel copyOf(PayScheCalcModel model) {
        // A JSON round trip gives a separate object, so changing a row never changes the plan.
        return PayScheCalcModel.deserialize(JSON.toJSONString(model));
    }

    private void updateSummary() {
        // The page's isdraft value picks which settlement amount counts. For example, a plan
        // amount of 100 with rows of 60 and 30 gives a balance of 10.
        Function<PayScheCalcModel, BigDecimal> settleAmt = Boolean.TRUE.equals(plugin.getModel().getValue("isdraft"))
                ? PayScheCalcModel::getDraftAmt : PayScheCalcModel::getAmount;
        BigDecimal scheAmt = sum(PayScheCalcModel::getApplyAmt);
        PayScheSplitSumData sumData = new PayScheSplitSumData(splitModel.getApplyAmt(), scheAmt,
                splitModel.getApplyAmt().subtract(scheAmt), settleAmt.apply(splitModel).subtract(sum(settleAmt)));
        plugin.updateSummaryInfo(Collections.singletonList(sumData), false);
    }

    private BigDecimal sum(Function<PayScheCalcModel, BigDecimal> amount) {
        // The sum starts from zero, so an empty list sums to 0 and the whole plan amount shows as
        // the split balance.
        return splitDataList.stream().map(amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
