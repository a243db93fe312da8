/*
 * Backs the payment-plan split dialog, where one plan's applied amount is spread over several
 * entry rows and the last row absorbs whatever balance is left. Edits to e_applyamt in fund or
 * draft mode are intercepted in propertyChanged, the changed row and last row are recomputed, and
 * each touched row is pushed to the shared PayScheSplitHandler through updateScheInfo. The dialog
 * is opened with custom parameters ("key_splitModelData", "isfund", "isdraft",
 * "KEY_PROCESSOR_INFO") that afterCreateNewData, the lazy handler and getProcessorInfo all read. A
 * modal quota-split form returns a per-row limit through closedCallBack, and the returndata
 * operation validates the rows, serializes them to the parent page and syncs the draft lock cache
 * back.
 */
package kd.tmc.psd.formplugin.payscheprocessor.calc;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.business.service.paysche.autosche.bill.DraftBillLockCache;
import kd.tmc.psd.business.service.paysche.controller.PayScheCalcBaseHandler;
import kd.tmc.psd.business.service.paysche.controller.PayScheSplitHandler;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessorInfo;
import kd.tmc.psd.business.service.paysche.data.calc.PayScheCalcModel;
import kd.tmc.psd.business.service.paysche.data.sum.PayScheSplitSumData;
import kd.tmc.psd.common.helper.PayScheHelper;
import kd.tmc.psd.common.model.ActualApplyAmtParam;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 付款计划拆分插件
 * kd.tmc.psd.formplugin.payscheprocessor.calc.PayScheSplitPlugin
 *
 */
public class PayScheSplitPlugin  extends PayScheCalcBasePlugin<PayScheSplitSumData> {

    /**
     * 是否正在进行定额拆分.
     */
    private boolean equalSplit = false;

    /**
     * Created lazily by getPayScheHandler from the "key_splitModelData" custom parameter;
     * getHandler returns this same instance, so the base plugin and this class share one handler
     * and its loaded split data.
     */
    private PayScheSplitHandler handler;

    /**
     * 主页面pageid
     */
    public String getMainPageId(){
       // The parent (main) page id is the source of the draft lock cache on open and the target it
       // is copied back to on returndata, so this dialog must always be opened from that parent
       // view.
       return this.getView().getParentView().getPageId();
    }

    /**
     * 获取当前页面pageid
     */
    @Override
    public String getPageId(){
        return this.getView().getPageId();
    }

    /**
     * 获取当前组织id
     */
    @Override
    public Long getOrgId() {
        return this.getProcessorInfo().getOrgId();
    }

    /**
     * 获取维度类型
     */
    public String getDimType() {
        return this.getProcessorInfo().getDimType();
    }

    /**
     * 获取当前周期类型id
     */
    public Long getPeriodTypeId() {
        return this.getProcessorInfo().getPeriodTypeId();
    }

    /**
     * While equalSplit is set (during quota splitting in closedCallBack) the row writes skip the
     * rebalancing logic and go straight to the base handling; otherwise modifyAmt runs first and
     * the base handling runs only when modifyAmt did not fully process the change.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if(equalSplit){
            super.propertyChanged(e);
            return;
        }
        boolean result = modifyAmt(e); //如果修改拆分明细，走修改逻辑
        if(!result){ // 如果拆分明细执行完，则不需要执行到details修改
            super.propertyChanged(e);
        }
    }

    /**
     * 修改付款计划金额计算汇总余额逻辑。
     *
     * @return 是否是由于修改金额导致计算
     */
    private boolean modifyAmt(PropertyChangedArgs e) {
        // Only the first change in the change set is examined; its row index and data entity
        // decide whether this is a split-row amount edit.
        String proKeyName = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        int rowIndex = changeData[0].getRowIndex();
        // 是否是资金计算
        boolean isFund = (Boolean) this.getModel().getValue("isfund");
        // 是否是草稿箱计算
        boolean isDraft = (Boolean) this.getModel().getValue("isdraft");
        // Rebalancing applies only to e_applyamt and only when the plan is calculated in fund or
        // draft mode; any other field or mode falls through to the base plugin.
        boolean changeLastAmt = (isFund || isDraft) && "e_applyamt".equals(proKeyName);
        DynamicObject data = changeData[0].getDataEntity();
        if (changeLastAmt && rowIndex >= 0 && data != null) {
            // 拆分第多少条付款计划
            int currentSeq = data.getInt("seq");

            // 拿到原始值
            BigDecimal oldValue = (BigDecimal) changeData[0].getOldValue();
            BigDecimal newValue = (BigDecimal) changeData[0].getNewValue();
            // An edit that leaves the value numerically unchanged (e.g. 100 to 100.00, compareTo
            // is 0) is ignored so no recalculation or save happens.
            if (oldValue != null && newValue != null && oldValue.compareTo(newValue) == 0) {
                return false;
            }
            DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");
            int entrySize = entryList.size();
            // 最后一行的下标
            int index = entryList.size() - 1;
            // 当前操作行
            int changeIndex = currentSeq - 1;
            // Editing the last row (its seq equals the row count, with at least two rows) only
            // refreshes that row's converted amount; the method returns false, so the base handler
            // still runs for that edit.
            if (entryList.size() > 1 && currentSeq == entrySize) {
                dealLastRowAmt(proKeyName, newValue, entryList, index);
                return false;
            }
            // Rows are assumed to be ordered with seq = index + 1; if the changed row's index does
            // not match its seq, the edit is left to the base handler instead of rebalancing by
            // the wrong position.
            if (rowIndex != currentSeq-1) {
                return false;
            }

            // 计算出最后一行的对冲金额, 需要去除最后一行, 不含相同seq
            BigDecimal lastBalance = getLastRowBalance(currentSeq, newValue, entryList, entrySize);

            // Collects the distinct model row indexes written by updateFunAmt or updateDraftAmt;
            // at most the changed row and the last row.
            Set<Integer> updateIndex = new HashSet<>(16);
            if (isFund) {
                updateFunAmt(newValue, index, changeIndex, lastBalance, updateIndex);
            } else if (isDraft) {
                updateDraftAmt(newValue, index, changeIndex, lastBalance, updateIndex);
            }
            // 保存付款计划
            DynamicObjectCollection entries = this.getModel().getEntryEntity("entryentity");
            // Each updated row is converted to a calc model and sent to the handler one at a time
            // with the edited property name, so the server-side schedule and summary stay in step
            // with the grid.
            for (Integer uindex : updateIndex) {
                DynamicObject payScheEntryData = entries.get(uindex);
                PayScheCalcModel scheModel = this.getPayScheDataTransfer().transDataToCalcModel(payScheEntryData);
                this.getHandler().updateScheInfo(scheModel.getSummaryId(), new ArrayList<>(Collections.singletonList(scheModel)), null, proKeyName, scheModel.isArchiveMerger(), null);
            }
            // Returning true tells propertyChanged that the rebalancing already handled this edit,
            // so the base handling is skipped.
            return true;
        }
        return false;
    }

    /**
     * 修改了最后一行的金额处理
     */
    public void dealLastRowAmt(String proKeyName, BigDecimal newValue, DynamicObjectCollection entryList, int index) {
        // The converted amount is written in init mode, and the row is then saved through
        // updateScheInfo with the same property name as an ordinary edit.
        this.getModel().beginInit();
        DynamicObject indexEntry = this.getModel().getEntryEntity("entryentity").get(index);
        ActualApplyAmtParam actualApplyAmtParam = createActualApplyAmtParam(indexEntry, newValue);
        // The entered applied amount is converted to the settlement currency amount using the
        // row's pay currency, status, quotation and exchange rate.
        BigDecimal indexApplyAmt = PayScheHelper.getActualApplyAmt(actualApplyAmtParam);
        // 判断实际计算什么类型的金额
        boolean isFund = (Boolean) this.getModel().getValue("isfund");
        boolean isDraft = (Boolean) this.getModel().getValue("isdraft");
        // Fund mode stores the converted amount in e_amount and draft mode in e_draftamt; with
        // neither flag set nothing is written but the row is still saved.
        if (isFund) {
            this.getModel().setValue("e_amount", indexApplyAmt, index);
        } else if (isDraft) {
            this.getModel().setValue("e_draftamt", indexApplyAmt, index);
        }
        this.getModel().endInit();
        // 保存付款计划~
        DynamicObject payScheEntryData = entryList.get(index);
        PayScheCalcModel scheModel = this.getPayScheDataTransfer().transDataToCalcModel(payScheEntryData);
        this.getHandler().updateScheInfo(scheModel.getSummaryId(), new ArrayList<>(Collections.singletonList(scheModel)),null , proKeyName, scheModel.isArchiveMerger(), null);
    }

    /**
     * 获取最后一行的对冲金额
     */
    private BigDecimal getLastRowBalance(int currentSeq, BigDecimal newValue, DynamicObjectCollection entryList, int entrySize) {
        // Sums every other row except the edited one and the last one, then subtracts that sum and
        // the new value from the header total; the last row (seq equal to the row count) is what
        // receives the result.
        BigDecimal totalSplitAmt = BigDecimal.ZERO;
        BigDecimal totalApplyAmt = (BigDecimal) this.getModel().getValue("applyamt");
        for (DynamicObject entry : entryList) {
            int seqEntry = entry.getInt("seq");
            if (currentSeq == seqEntry || seqEntry == entrySize) {
                continue;
            }
            BigDecimal applyAmt = (BigDecimal) entry.get("e_applyamt");
            totalSplitAmt = totalSplitAmt.add(applyAmt);
        }
        // Example: header applyamt 1000, rows seq 1..3 holding 300, 300, 400; changing seq 1 to
        // 500 gives 1000 - 300 - 500 = 200 for the last row. Changing it to 800 gives -100.
        BigDecimal lastBalance = totalApplyAmt.subtract(totalSplitAmt).subtract(newValue);
        // 需要判断计划金额是正数还是负数
        // 计划金额正数并且对冲拆分余额小于0，或者计划金额负数并且对冲拆分余额大于0，设置拆分余额为0
        boolean isNegative = PayScheHelper.isNegativeAmt(totalApplyAmt);
        // A balance whose sign is opposite to the header total is clamped to zero, so in the
        // example above the -100 becomes 0 for a positive plan, and for a negative plan any
        // positive balance becomes 0.
        if ((!isNegative && BigDecimal.ZERO.compareTo(lastBalance) > 0)
                || (isNegative && BigDecimal.ZERO.compareTo(lastBalance) < 0)) {
            lastBalance = BigDecimal.ZERO;
        }
        return lastBalance;
    }

    /**
     * 更新草稿箱计算金额
     */
    public void updateDraftAmt(BigDecimal newValue, int index, int changeIndex, BigDecimal lastBalance, Set<Integer> updateIndex) {
        // All writes are bracketed by beginInit and endInit so they are made in the model's init
        // mode rather than as fresh user edits.
        this.getModel().beginInit();
        DynamicObject changeEntry = this.getModel().getEntryEntity("entryentity").get(changeIndex);
        //申请金额分录转换实际结算币种金额
        ActualApplyAmtParam actualApplyAmtParam = createActualApplyAmtParam(changeEntry, newValue);
        BigDecimal changeApplyAmt = PayScheHelper.getActualApplyAmt(actualApplyAmtParam);
        // The converted settlement amount goes to e_draftamt and the entered value is written back
        // to e_applyamt on the changed row.
        this.getModel().setValue("e_draftamt", changeApplyAmt, changeIndex);
        this.getModel().setValue("e_applyamt", newValue, changeIndex);
        updateIndex.add(changeIndex);

        // When index is 0 the table has a single row, which is the changed row itself, so there is
        // no separate last row to receive the balance.
        if (index > 0) {
            DynamicObject indexEntry = this.getModel().getEntryEntity("entryentity").get(index);
            //申请金额分录转换实际结算币种金额
            ActualApplyAmtParam indexApplyAmtParam = createActualApplyAmtParam(indexEntry, lastBalance);
            BigDecimal indexApplyAmt = PayScheHelper.getActualApplyAmt(indexApplyAmtParam);
            this.getModel().setValue("e_draftamt", indexApplyAmt, index);
            // The last row gets the clamped balance from getLastRowBalance, plus its own converted
            // e_draftamt based on that row's currency data.
            this.getModel().setValue("e_applyamt", lastBalance, index);
            updateIndex.add(index);
        }
        this.getModel().endInit();
    }

    /**
     * 更新资金计算金额
     */
    public void updateFunAmt(BigDecimal newValue, int index, int changeIndex, BigDecimal lastBalance, Set<Integer> updateIndex) {
        // Same flow as updateDraftAmt, except the converted amount is stored in e_amount for fund
        // calculation.
        this.getModel().beginInit();
        DynamicObject changeEntry = this.getModel().getEntryEntity("entryentity").get(changeIndex);
        ActualApplyAmtParam actualApplyAmtParam = createActualApplyAmtParam(changeEntry, newValue);
        BigDecimal changeApplyAmt = PayScheHelper.getActualApplyAmt(actualApplyAmtParam);
        this.getModel().setValue("e_amount", changeApplyAmt, changeIndex);
        this.getModel().setValue("e_applyamt", newValue, changeIndex);
        updateIndex.add(changeIndex);

        // Skipped for a single-row table, where the changed row is also the last row.
        if (index > 0) {
            DynamicObject indexEntry = this.getModel().getEntryEntity("entryentity").get(index);
            ActualApplyAmtParam indexApplyAmtParam = createActualApplyAmtParam(indexEntry, lastBalance);
            BigDecimal indexApplyAmt = PayScheHelper.getActualApplyAmt(indexApplyAmtParam);
            this.getModel().setValue("e_amount", indexApplyAmt, index);
            this.getModel().setValue("e_applyamt", lastBalance, index);
            updateIndex.add(index);
        }
        this.getModel().endInit();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Order matters: the base setup runs first, then the handler's split data is initialised
        // before the header fields and the draft lock cache are filled.
        super.afterCreateNewData(e);
        PayScheSplitHandler handler = this.getPayScheHandler();
        //初始化拆分数据相关信息
        handler.initSplitData();

        FormShowParameter fsp = getView().getFormShowParameter();
        String serializeStr = (String)fsp.getCustomParam("key_splitModelData");
        PayScheCalcModel payScheCalcModel = PayScheCalcModel.deserialize(serializeStr);

        // The opener must pass isfund and isdraft as Boolean custom parameters; copying them into
        // the model lets every later handler read the mode from the model instead of the show
        // parameter.
        boolean isFund = (Boolean)fsp.getCustomParam("isfund");
        boolean isDraft = (Boolean)fsp.getCustomParam("isdraft");
        this.getModel().setValue("isfund",isFund);
        this.getModel().setValue("isdraft",isDraft);

        //初始化草稿箱锁定数据
        new DraftBillLockCache(this.getPageId()).fromPrevPage(this.getMainPageId());

        //初始化拆分信息
        this.initSplitInfo(payScheCalcModel);

    }

    /**
     * 初始拆分信息
     */
    private void initSplitInfo(PayScheCalcModel payScheCalcModel) {

        // Copies the plan header from the deserialized calc model; applyamt set here is the total
        // that every rebalancing step splits among the rows.
        this.getModel().setValue("billno",payScheCalcModel.getScheNumber());
        this.getModel().setValue("org",payScheCalcModel.getOrgId());
        this.getModel().setValue("recname",payScheCalcModel.getPayeeName());
        this.getModel().setValue("recacctno",payScheCalcModel.getPayeeBankNum());
        this.getModel().setValue("recacctbank",payScheCalcModel.getPayeeBankName());
        this.getModel().setValue("applysettletype1",payScheCalcModel.getApplySettlementTypeId());
        this.getModel().setValue("applycurrency",payScheCalcModel.getApplyCurrencyId());
        this.getModel().setValue("paycurrency",payScheCalcModel.getCurrencyId());
        this.getModel().setValue("applyamt",payScheCalcModel.getApplyAmt());

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // Only the quota-split operation is intercepted; it is cancelled with a tip unless the
        // split balance (null treated as 0) is strictly positive, since a zero or negative balance
        // cannot be divided by a limit.
        if ("openquotasplit".equals(operate.getOperateKey())) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            BigDecimal splitBalance = ObjectUtils.defaultIfNull(dataEntity.getBigDecimal("splitbalance"), BigDecimal.ZERO);
            if (splitBalance.compareTo(BigDecimal.ZERO) <= 0) {
                this.getView().showTipNotification(ResManager.loadKDString("拆分余额不足，必须大于0。",
                        "ScheSplitPayPlugin_6",
                        "tmc-psd-formplugin",
                        new Object[0]));
                args.setCancel(true);
                return;
            }

            // Opens psd_quotasplit as a modal in edit mode; its returned limit arrives in
            // closedCallBack under the action id "action_quotasplit".
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("psd_quotasplit");
            showParameter.setAppId("psd");
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setCloseCallBack(new CloseCallBack(this, "action_quotasplit"));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The header apply currency id is passed along only when a currency is set, so the
            // quota form can work in that currency.
            DynamicObject payCurrency = dataEntity.getDynamicObject("applycurrency");
            if (payCurrency != null){
                showParameter.setCustomParam("applycurrency",payCurrency.getLong("id"));
            }
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult opResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // Nothing is adjusted unless the operation reported success; a missing result is treated
        // as a failure.
        if (opResult == null || !opResult.isSuccess()) {
            return;
        }
        //判断业务规则
        boolean isFund = (Boolean) this.getModel().getValue("isfund");
        boolean isDraft = (Boolean) this.getModel().getValue("isdraft");
        switch (operateKey){
            case "addrow":
                // The header plan amount's sign is passed on so the handler can create the new row
                // with an amount that matches the plan's sign.
                BigDecimal totalApplyAmt = (BigDecimal) this.getModel().getValue("applyamt");
                //用于判断计划金额符号类型的标识
                boolean isNegative = PayScheHelper.isNegativeAmt(totalApplyAmt);
                this.getPayScheHandler().insertSplitData(isFund, isDraft,isNegative);
                break;
            case "deleterow":
                // 收集选中分录行的id
                List<Long> scheIdLst = new ArrayList<>(16);
                EntryGrid detailsEntry = this.getControl("entryentity");
                int[] rows = detailsEntry.getSelectRows();
                for (int index : rows) {
                    DynamicObject rowEntryData = this.getModel().getEntryRowEntity("entryentity", index);
                    scheIdLst.add(rowEntryData.getLong("e_id"));
                }

                if (EmptyUtil.isEmpty(scheIdLst)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("请选择要删除的分录数据。",
                            "PayScheSplitPlugin_01",
                            "tmc-psd-formplugin",
                            new Object[0]));
                    return;
                }
                //删除付款计划拆分明细
                PayScheProcessResult<Void> processResult = new PayScheProcessResult<>();
                // Deletion errors are collected into processResult; the last row is rebalanced
                // only when the error list is empty.
                this.getPayScheHandler().deleteSplitData(scheIdLst, processResult);

                List<String> errMsgList = processResult.getErrMsgList();
                if (errMsgList.size() == 0) {
                    //删除后重新计算最后一行的申请金额
                    this.afterDeleteDealAmt(isFund, isDraft);
                }

                break;
            case "returndata":
                // Validation failure leaves the dialog open; on success all split rows are
                // serialized and returned to the parent, the lock cache is copied back to the main
                // page, and the dialog closes.
                boolean isValid = this.getPayScheHandler().validateSplitInfo();
                if (!isValid) return;
                List<PayScheCalcModel> calcModelLst = this.getPayScheHandler().getAllScheDataList();
                this.getView().returnDataToParent(PayScheCalcModel.serializeList(calcModelLst));
                //将草稿箱锁定数据同步回主页面
                DraftBillLockCache cache = new DraftBillLockCache(this.getCurrentPageId());
                cache.updatePrevPage(this.getMainPageId());
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the last row after a delete; plans not calculated in fund or draft mode are left
     * untouched.
     */
    private void afterDeleteDealAmt(boolean isFund, boolean isDraft) {
        if (!isFund && !isDraft) {
            return;
        }
        DynamicObjectCollection entries = (DynamicObjectCollection) this.getModel().getValue("entryentity");
        // The last row is found by the highest seq rather than by collection position; with no
        // rows left lastEntry stays null and the method returns.
        int maxSeq = 0;
        DynamicObject lastEntry = null;
        for (DynamicObject entry : entries) {
            int seq = entry.getInt("seq");
            if (seq > maxSeq) {
               maxSeq = seq;
               lastEntry = entry;
            }
        }

        // 没有lastEntry，直接返回
        if (lastEntry == null) return;

       // 把最后一条记录拿出来处理
        BigDecimal totalSplitAmt = BigDecimal.ZERO;
        // Example: header 1000, remaining rows seq 1 and 2 holding 300 and 150; the seq 2 row
        // becomes 1000 - 300 = 700, clamped to 0 if its sign is opposite to the header total.
        for (DynamicObject entry : entries) {
            int seq = entry.getInt("seq");
            if (seq == maxSeq) {
                continue;
            }
            BigDecimal splitAmt = entry.getBigDecimal("e_applyamt");
            totalSplitAmt = totalSplitAmt.add(splitAmt);
        }
        BigDecimal applyAmt = (BigDecimal) this.getModel().getValue("applyamt");
        BigDecimal lastSplitAmt = applyAmt.subtract(totalSplitAmt);
        //用于判断申请金额符号类型的标识
        boolean isNegative = PayScheHelper.isNegativeAmt(applyAmt);
        if ((!isNegative && BigDecimal.ZERO.compareTo(lastSplitAmt) > 0)
                || (isNegative && BigDecimal.ZERO.compareTo(lastSplitAmt) < 0)) {
            lastSplitAmt = BigDecimal.ZERO;
        }

        //实际申请金额
        ActualApplyAmtParam indexApplyAmtParam = createActualApplyAmtParam(lastEntry, lastSplitAmt);
        BigDecimal actualLastSplitAmt = PayScheHelper.getActualApplyAmt(indexApplyAmtParam);

        // Values are set directly on the row object inside init mode, then the row is saved
        // through the handler with an empty property name since no single field was edited.
        this.getModel().beginInit();
        // 设置值
        lastEntry.set("e_applyamt", lastSplitAmt);
        if (isFund) {
            lastEntry.set("e_amount", actualLastSplitAmt);
        }
        if (isDraft) {
            lastEntry.set("e_draftamt", actualLastSplitAmt);
        }
        this.getModel().endInit();

        PayScheCalcModel scheModel = this.getPayScheDataTransfer().transDataToCalcModel(lastEntry);
        this.getHandler().updateScheInfo(scheModel.getSummaryId(), new ArrayList<>(Collections.singletonList(scheModel)), null, "", scheModel.isArchiveMerger(), null);
    }


    public void updateSummaryInfo(List<PayScheSplitSumData> sumDataList, boolean isReplace) {
        // Only the first summary entry is used; a null list leaves the header fields as they are.
        PayScheSplitSumData payScheSplitSumData = Optional.ofNullable(sumDataList).map(o -> o.get(0)).orElseGet(() -> null);
        if (null != payScheSplitSumData) {
            // Refreshes the header balances, including splitbalance, which beforeDoOperation
            // checks and closedCallBack divides by the quota limit.
            this.getModel().setValue("schebalance", payScheSplitSumData.getBalance());
            this.getModel().setValue("scheamt", payScheSplitSumData.getScheAmt());
            this.getModel().setValue("billamt", payScheSplitSumData.getBillAmt());
            this.getModel().setValue("splitbalance", payScheSplitSumData.getSplitBalance());
        }
        // When isReplace is set the handler reloads the schedule rows, passing 0L.
        if (isReplace) {
            this.getPayScheHandler().loadScheDataList(0L);
        }
    }

    /**
     * 从页面参数获取处理器信息
     */
    @Override
    public PayScheProcessorInfo getProcessorInfo() {
        // Parsed from the "KEY_PROCESSOR_INFO" JSON parameter on every call, so getOrgId,
        // getDimType and getPeriodTypeId each parse it again.
        FormShowParameter sp = getView().getFormShowParameter();
        String processorInfoStr = (String) sp.getCustomParam("KEY_PROCESSOR_INFO");
        return JSON.parseObject(processorInfoStr, PayScheProcessorInfo.class);
    }

    private PayScheSplitHandler getPayScheHandler() {
        // Built once from the same serialized model that afterCreateNewData reads, and cached in
        // the field for every later call.
        if(handler == null){
            FormShowParameter fsp = getView().getFormShowParameter();
            String serializeStr = (String)fsp.getCustomParam("key_splitModelData");
            handler = new PayScheSplitHandler(this, PayScheCalcModel.deserialize(serializeStr));
        }
        return handler;
    }

    @Override
    protected PayScheCalcBaseHandler<PayScheSplitSumData> getHandler() {
        return this.getPayScheHandler();
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // The quota form's result counts only when it is a BigDecimal; any other return value,
        // including closing the form without a value, does nothing.
        if ("action_quotasplit".equals(evt.getActionId())) {
            Object returnData = evt.getReturnData();
            if (returnData instanceof BigDecimal) {
                // Set before any row writes so propertyChanged routes them to the base handling
                // instead of the rebalancing in modifyAmt; cleared once the rows are placed.
                equalSplit = true;
                //是否是资金计算
                boolean isFund = (Boolean) this.getModel().getValue("isfund");
                //是否是草稿箱计算
                boolean isDraft = (Boolean) this.getModel().getValue("isdraft");

                // 单笔限额
                BigDecimal singleLimit = (BigDecimal) returnData;
                DynamicObjectCollection entryList = this.getModel().getEntryEntity("entryentity");

                // 存值为0的节点，进行覆盖即可
                // 存储需要覆盖值的数组下标
                List<Integer> needUpdateIdxList = new ArrayList<>();
                // Existing rows whose applied amount is exactly zero are reused before any new
                // rows are inserted.
                for (int i = 0; i < entryList.size(); i++) {
                    if (entryList.get(i).getBigDecimal("e_applyamt").compareTo(BigDecimal.ZERO) == 0) {
                        needUpdateIdxList.add(i);
                    }
                }
                // 拆分余额
                BigDecimal splitBalance = (BigDecimal)this.getModel().getValue("splitbalance");
                // Splits the balance into full quota rows and a remainder: for a balance 2500 and
                // limit 1000 this gives count 2 and remainder 500.
                BigDecimal[] countAndRemainder = splitBalance.divideAndRemainder(singleLimit);
                // 需要覆盖的数量
                int needUpdateCount = needUpdateIdxList.size();
                // 按限额拆分的笔数
                int count = countAndRemainder[0].intValue();
                List<BigDecimal> needInsertAmtList = new ArrayList<>(count);
                // The first needUpdateCount amounts overwrite zero rows, each also getting its
                // converted e_amount or e_draftamt; the rest are queued for insertion. With one
                // zero row and count 2, row one is overwritten and one 1000 is queued.
                for (int i = 0; i < count; i++) {
                    // 优先覆盖金额为0的已有分录，其余新增
                    if (i + 1 <= needUpdateCount) {
                        this.getModel().setValue("e_applyamt", singleLimit, needUpdateIdxList.get(i));
                        if (isFund) {
                            DynamicObject indexEntry = this.getModel().getEntryEntity("entryentity").get(needUpdateIdxList.get(i));
                            ActualApplyAmtParam indexApplyAmtParam = createActualApplyAmtParam(indexEntry, singleLimit);
                            BigDecimal actApplyAmt = PayScheHelper.getActualApplyAmt(indexApplyAmtParam);
                            this.getModel().setValue("e_amount", actApplyAmt, needUpdateIdxList.get(i));
                        } else if (isDraft) {
                            DynamicObject indexEntry = this.getModel().getEntryEntity("entryentity").get(needUpdateIdxList.get(i));
                            ActualApplyAmtParam indexApplyAmtParam = createActualApplyAmtParam(indexEntry, singleLimit);
                            BigDecimal actApplyAmt = PayScheHelper.getActualApplyAmt(indexApplyAmtParam);
                            this.getModel().setValue("e_draftamt", actApplyAmt, needUpdateIdxList.get(i));
                        }
                    } else {
                        needInsertAmtList.add(singleLimit);
                    }
                }

                // A positive remainder becomes one more row worth balance minus limit times count
                // (2500 - 2000 = 500); it reuses the zero row at position count, converted like the
                // rows above, when enough zero rows exist, otherwise it is queued, so the example
                // inserts 1000 and 500.
                if (countAndRemainder[1].compareTo(BigDecimal.ZERO) > 0) {
                    BigDecimal leftAmt = splitBalance.subtract(singleLimit.multiply(countAndRemainder[0]));
                    if (count + 1 <= needUpdateCount) {
                        this.getModel().setValue("e_applyamt", leftAmt, needUpdateIdxList.get(count));
                        if (isFund || isDraft) {
                            ActualApplyAmtParam leftApplyAmtParam = createActualApplyAmtParam(entryList.get(needUpdateIdxList.get(count)), leftAmt);
                            this.getModel().setValue(isFund ? "e_amount" : "e_draftamt", PayScheHelper.getActualApplyAmt(leftApplyAmtParam), needUpdateIdxList.get(count));
                        }
                    } else {
                        needInsertAmtList.add(leftAmt);
                    }
                }
                // The queued amounts are inserted in a single batch by the handler in the current
                // fund or draft mode before the flag is cleared and success is shown.
                this.getPayScheHandler().batchInsertSplitData(needInsertAmtList, isFund, isDraft);
                equalSplit = false;
                this.getView().showSuccessNotification(ResManager.loadKDString("定额拆分成功。",
                        "ScheSplitPayPlugin_7",
                        "tmc-psd-formplugin",
                        new Object[0]));
            }
        }
    }

    /**
     * 封装实际申请金额参数
     */
    private ActualApplyAmtParam createActualApplyAmtParam(DynamicObject data, BigDecimal applyAmt){
        // Gathers the applied amount and the row's pay currency id, schedule status, quotation and
        // exchange rate, which PayScheHelper.getActualApplyAmt uses to derive the
        // settlement-currency amount; the row must have e_paycurrency set.
        ActualApplyAmtParam actualApplyAmtParam = new ActualApplyAmtParam();
        actualApplyAmtParam.setApplyAmt(applyAmt);
        DynamicObject currency = data.getDynamicObject("e_paycurrency");
        actualApplyAmtParam.setPayCurrencyId(currency.getLong("id"));
        actualApplyAmtParam.setScheStatus(data.getString("e_schedulstatus"));
        actualApplyAmtParam.setQuotation(data.getString("e_quotation"));
        actualApplyAmtParam.setExchangerate(data.getBigDecimal("e_exchangerate"));
        return actualApplyAmtParam;
    }

}
