/*
 * Serves the list view of payment schedule bills (psd_schedulebill), acting on toolbar operations
 * both before and after they run. beforeDoOperation tunes operation options and can widen the
 * selection to whole batches. For freeze and thaw it cancels the operation and shows a confirm box
 * or a date form instead; confirmCallBack and closedCallBack then run the real operation through
 * OperationServiceHelper and refresh the list. afterDoOperation picks a branch by operate key: it
 * starts or re-runs scheduling through IPayScheService, opens trace, change-date or processor
 * views, or refreshes the list. Re-scheduling relies on the sourcescheduleid link and on shared
 * batchnum values, and undoes its changes on failure. The page cache carries state across these
 * round trips.
 */
package kd.tmc.psd.formplugin.payschebill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.psd.business.service.paysche.IPayScheService;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.service.PayScheServiceFactory;
import kd.tmc.psd.business.task.DiffSplitTask;
import kd.tmc.psd.business.task.TransNextTask;
import kd.tmc.psd.business.utils.PayScheduleUtil;
import kd.tmc.psd.common.enums.ScheStatusEnum;
import kd.tmc.psd.common.helper.BotpHelper;
import kd.tmc.psd.common.helper.PermissionHelper;
import kd.tmc.psd.common.helper.PsdParameterHelper;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 付款排程单列表插件
 */
public class PayScheBillList extends AbstractTmcBillBaseList {

    /**
     * Written to only by the catch block of the re-scheduling flow, which logs the formatted error
     * together with the exception.
     */
    private final static Log logger = LogFactory.getLog(PayScheBillList.class);
    /**
     * Page cache key under which beforeDoOpOfFreeze stores, as JSON, the set of non-empty batch
     * numbers found among the selected bills before asking the user to confirm.
     */
    private static final String PAYSCHEBILLLIST_BATCHNUMS_CACHE = "payschebilllist_batchnums_cache";
    /**
     * Close-callback action id that links the return-reason form opened from the tblreturn toolbar
     * click to the chargeback branch of closedCallBack.
     */
    private static final String SCHEDULE_BILL_RETURN_ACTION_ID = "schedulebill_return";
    /**
     * Form opened non-modally from the tblreturn click; closedCallBack reads its return data as
     * the reason text.
     */
    private static final String SCHEDULE_BILL_RETURN_FORM_ID = "psd_schedulebill_return";

    /* 操作影响数据状态的一些操作 */
    private String[] ops = new String[]{"pay", "cancelpay", "transnext", "canceltransnext","delete"};

    /**
     * Adds a click listener for the delete item on top of the base listeners; itemClick handles
     * only tblreturn, so a delete click falls to its default branch there.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("delete");
    }

    /**
     * Acts only when the operation produced a result; with a null result neither the switch nor
     * the extra refresh runs. After the switch, keys listed in ops also trigger a full "refresh"
     * operation.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        OperationResult opResult = args.getOperationResult();

        // The list control is looked up once, before the switch, so the branches that refresh rows
        // can share it.
        BillList billList = (BillList) this.getView().getControl("billlistap");
        if (opResult != null) {
            switch (key) {

                // Runs both background tasks synchronously in this request, TransNextTask first
                // and then DiffSplitTask, with null arguments, whatever the operation result says.
                case "unittest":
                    new TransNextTask().execute(null, null);
                    new DiffSplitTask().execute(null, null);
                    break;

                // Both trace directions share one helper; the key only decides which entry bill
                // type is followed.
                case "trackdown":
                case "trackup":
                    afterDoOpOfTrackDownOrUp(key);
                    break;
                case "trackscheduledeal":
                    trackScheduleDealBills();
                    break;

                case "freeze":
                    // The list is refreshed whether or not the freeze succeeded, so bills that did
                    // change show their new state either way.
                    if (opResult.isSuccess()) {
                        this.getView().showSuccessNotification(ResManager.loadKDString("\u51bb\u7ed3\u64cd\u4f5c\u5df2\u5b8c\u6210\u3002",
                                "PayScheBillList_4", "tmc-psd-formplugin", new Object[0]));
                    }
                    billList.refresh();
                    break;
                case "thaw":
                    // Same pattern as freeze: the message appears only on success, but the refresh
                    // always happens.
                    if (opResult.isSuccess()) {
                        this.getView().showSuccessNotification(ResManager.loadKDString("\u89e3\u51bb\u64cd\u4f5c\u5df2\u5b8c\u6210\u3002",
                                "PayScheBillList_3", "tmc-psd-formplugin", new Object[0]));
                    }
                    billList.refresh();
                    break;
                // === 排程处理器的生成 ============
                case "startsche":
                    if (opResult.isSuccess()) {
                        // Success keys come back as Objects and are turned into Long through
                        // toString, so a Long 123 and a String "123" both become 123L; failed
                        // bills are never passed on.
                        List<Long> scheBillIds = opResult.getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(scheBillIds)) {
                            // Plain start uses neither the fund nor the draft mode.
                            invokeStartSche(scheBillIds);
                        }
                    }
                    break;
                case "startfund":
                    if (opResult.isSuccess()) {
                        List<Long> scheBillIds = opResult.getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(scheBillIds)) {
                            // Fund-plan variant: isFund is true and isDraft is false.
                            invokeStartSche(scheBillIds, true, false);
                        }
                    }
                    break;
                case "startdraft":
                    if (opResult.isSuccess()) {
                        List<Long> scheBillIds = opResult.getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(scheBillIds)) {
                            // Draft variant: isDraft is true and isFund is false.
                            invokeStartSche(scheBillIds, false, true);
                        }
                    }
                    break;
                // === 排程处理器的生成 ============

                // ======== 重新排程处理器的生成 =======
                case "afreshsche":
                    // Re-scheduling needs the new bills that the afresh operation created; the
                    // list is refreshed even on failure so that rolled-back statuses show.
                    if (opResult.isSuccess()) {
                        List<Long> scheBillIds = opResult.getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(scheBillIds)) {
                            invokeAfreshSche(scheBillIds);
                        }
                    }
                    billList.refresh();
                    break;
                // ======== 重新排程处理器的生成 =======

                // === 资金计划重新排程生成 =====
                case "afreshfund":
                    if (opResult.isSuccess()) {
                        List<Long> scheBillIds = opResult.getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(scheBillIds)) {
                            // Same re-scheduling flow with the service switched to fund mode.
                            invokeAfreshSche(scheBillIds, true, false);
                        }
                    }
                    billList.refresh();
                    break;
                // === 资金计划重新排程生成 =====

                // === 草稿箱重新排程生成 =======
                case "afreshdraft":
                    if (opResult.isSuccess()) {
                        List<Long> scheBillIds = opResult.getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(scheBillIds)) {
                            // Same re-scheduling flow with the service switched to draft mode.
                            invokeAfreshSche(scheBillIds, false, true);
                        }
                    }
                    billList.refresh();
                    break;
                // === 草稿箱重新排程生成 =======

                // ======= 改期单生成 ==========
                case "changedateop":
                    if (opResult.isSuccess()) {
                        // Opens a new change-date bill for the bills the operation accepted;
                        // nothing opens when the operation failed.
                        afterDoOpOfChangeDate(args);
                    }
                    break;
                // ======= 改期单生成 ==========
                case "trackchangedateop":
                    if (opResult.isSuccess()) {
                        // Shows the change-date history of the current row, either as one bill or
                        // as a lookup list.
                        viewChangeDateRecord();
                    }
                    break;
                // 直接刷新
                case "diffsplit":
                // These operations need nothing beyond showing the new row state. "delete" is also
                // in ops, so it gets both a list refresh and the refresh operation.
                case "mergepaysche":
                case "oneautosche":
                case "discard":
                case "chargeback":
                case "fixstatus":
                case "onekeysche":
                case "delete":
                    billList.refresh();
                    break;
                default:
                    break;
            }
            // Applies to pay, cancelpay, transnext, canceltransnext and delete, whether or not
            // their result reports success.
            if (Arrays.asList(ops).contains(key)) {
                getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * Opens an empty psd_changedatebill in a main tab and hands over the successful schedule bill
     * ids under the custom parameter key "schbillidlist".
     */
    private void afterDoOpOfChangeDate(AfterDoOperationEventArgs args) {
        List<Long> schBillIds = args.getOperationResult().getSuccessPkIds().stream().map(v -> Long.valueOf(v.toString())).collect(Collectors.toList());
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setAppId("psd");
        formShowParameter.setFormId("psd_changedatebill");
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("schbillidlist", schBillIds);
        getView().showForm(formShowParameter);
    }

    /**
     * [解冻]操作前
     *
     * @param args
     */
    private void beforeDoOfThaw(BeforeDoOperationEventArgs args) {

        // With nothing selected, thaw is left to run unchanged.
        List<Long> selectedIds = this.getSelectedIdList();
        if (null == selectedIds || selectedIds.isEmpty()) {
            return;
        }
        // Only id and expectdate are read, which is all the overdue check needs.
        DynamicObjectCollection selectedBills = QueryServiceHelper.query("psd_schedulebill", "id,expectdate", new QFilter[]{
                new QFilter("id", "in", selectedIds)});
        List<Object> pkIds = new ArrayList(10);
        for (DynamicObject selectedBill : selectedBills) {
            Date expectDate = selectedBill.getDate("expectdate");
            // A bill needs a new expected date when expectdate is missing or lies strictly before
            // now, compared in milliseconds. Example: yesterday's date is collected, while a time
            // later today is not.
            if (null == expectDate || expectDate.getTime() < System.currentTimeMillis()) {
                pkIds.add(selectedBill.getLong("id"));
            }
        }
        // Any single overdue bill cancels the whole thaw and opens psd_modifyavd modally under the
        // action id "thaw". closedCallBack then re-runs thaw on the full selection with the chosen
        // date. With no overdue bill, the thaw goes ahead as is.
        if (!pkIds.isEmpty()) {
            args.setCancel(true);
            showForm(this, "psd_modifyavd", ShowType.Modal, "thaw", new HashMap<String, Object>() {
                private static final long serialVersionUID = -5133156341571886539L;

                {
                    // The overdue ids travel as one JSON string under the key "pkIds".
                    put("pkIds", SerializationUtils.toJsonString(pkIds));
                }
            });
        }
    }

    /**
     * [冻结]操作前弹出提示
     *
     * @param args
     */
    private void beforeDoOpOfFreeze(BeforeDoOperationEventArgs args) {
        List<Long> pkIds = this.getSelectedIdList();
        Set<Object> nonEmptyOfBatchNum = new HashSet(16);
        // An empty selection skips the check, so the freeze goes ahead unchanged.
        if (pkIds.size() > 0) {
            DynamicObjectCollection scheduleBillArr = QueryServiceHelper.query("psd_schedulebill",
                    "id,batchnum", new QFilter[]{new QFilter("id", "in", pkIds)});
            for (DynamicObject scheduleBill : scheduleBillArr) {
                String batchNum = scheduleBill.getString("batchnum");
                // The set removes duplicates, so three selected bills in one batch add a single
                // entry.
                if (null != batchNum && EmptyUtil.isNotEmpty(batchNum)) {
                    nonEmptyOfBatchNum.add(batchNum);
                }
            }
            // If any selected bill belongs to a batch, the freeze is cancelled and a Yes/No
            // confirm with callback id "batchnum" is shown; confirmCallBack runs the freeze on
            // Yes. Without any batch number, the freeze goes ahead directly.
            if (!nonEmptyOfBatchNum.isEmpty()) {
                args.setCancel(true);
                this.getView().getPageCache().put(PAYSCHEBILLLIST_BATCHNUMS_CACHE, SerializationUtils.toJsonString(nonEmptyOfBatchNum));
                this.getView().showConfirm("", ResManager.loadKDString("\u5df2\u9009\u62e9\u7684\u6392\u7a0b\u5355\u5c06\u53c2\u4e0e\u5408\u5e76\uff0c\u662f\u5426\u51bb\u7ed3\u6574\u4e2a\u6279\u6b21\u7684\u6392\u7a0b\u5355\uff1f",
                        "PayScheBillList_5", "tmc-psd-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener("batchnum", this));
            }
        }
    }

    /**
     * 追溯查看上下游单据
     *
     * @param key
     * @return
     */
    private boolean afterDoOpOfTrackDownOrUp(String key) {
        /* 查询所要追溯的付款排程单ID */
        List<Long> selectedIdList = this.getSelectedIdList();

        // Loads the full bills, entries included, because the linked ids live on the entry rows.
        DynamicObject[] scheduleBills = TmcDataServiceHelper.load(selectedIdList.toArray(), EntityMetadataCache.getDataEntityType("psd_schedulebill"));
        /* 按单据类型筛选排程单分录中关联的单据ID */
        String billType = key.equals("trackdown") ? "paybill" : "schebill";
        // Collects e_payid from entries whose e_billtype is "paybill" for trackdown or "schebill"
        // for trackup, skipping empty ids.
        List<Long> trackObjIds = Arrays.stream(scheduleBills).flatMap(
                v -> v.getDynamicObjectCollection("entrys").stream().filter(p -> p.getString("e_billtype").equals(billType))
                        .filter(o -> !EmptyUtil.isEmpty(o.getLong("e_payid")))
                        .map(o -> o.getLong("e_payid")))
                .collect(Collectors.toList());

        List<Long> trackObjFromDBIds = new ArrayList<>(trackObjIds.size());
        // Keeps only the collected ids that still exist as cas_paybill rows, so ids whose bills
        // are gone are not traced.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryPayBill", "cas_paybill","id",new QFilter[]{new QFilter("id", "in", trackObjIds)},null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                trackObjFromDBIds.add(row.getLong("id"));
            }
        }

        List<Long> billIds = new ArrayList<>(scheduleBills.length);
        for (DynamicObject scheduleBill : scheduleBills) {
            // Each bill's ids are filtered again against the ids found in the database, then made
            // distinct within that bill only. Example: bill A links 5, 5 and 6, and bill B links
            // 6, which gives [5, 6, 6].
            List<Long> billIdList = scheduleBill.getDynamicObjectCollection("entrys").stream()
                    .filter(v -> v.getString("e_billtype").equals(billType))
                    .filter(v -> !EmptyUtil.isEmpty(v.getLong("e_payid")) && trackObjFromDBIds.contains(v.getLong("e_payid")))
                    .map(v -> v.getLong("e_payid"))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(billIdList)) {
                billIds.addAll(billIdList.stream().distinct().collect(Collectors.toList()));
            }
        }

        // A non-empty result opens the trace view over cas_paybill and returns false; otherwise a
        // tip is shown and true is returned.
        if (!CollectionUtils.isEmpty(billIds)) {
            List<Tuple<String, List<Long>>> tuples = new ArrayList<>(10);
            tuples.add(new Tuple<String, List<Long>>("cas_paybill", billIds));
            BotpHelper.showTrackParameter(tuples, this.getView());
            return false;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("\u6ca1\u6709\u5173\u8054\u6570\u636e", "PayScheBillList_0", "tmc-psd-formplugin", new Object[0]));
            return true;
        }
    }

    /**
     * Re-scheduling with neither fund nor draft mode.
     */
    private void invokeAfreshSche(List<Long> scheBillIds) {
        invokeAfreshSche(scheBillIds, false, false);
    }

    /**
     * Expects the ids of the source bills that the afresh operation accepted. It creates a
     * processor for the new bills linked to them and, on failure or exception, rolls back through
     * rollbackOfAfresh.
     */
    private void invokeAfreshSche(List<Long> scheBillIds, boolean isFund, boolean isDraft) {
        if (scheBillIds.size() == 0) {
            return;
        }
        // Loads full source bills because they are later changed and saved, both when batch
        // numbers are cleared and during rollback.
        DynamicObject[] sourceScheBills = BusinessDataServiceHelper.load(scheBillIds.toArray(new Long[0]), EntityMetadataCache.getDataEntityType("psd_schedulebill"));

        try {
            // The earliest and latest expectdate among the source bills form the date window of
            // the new processor. Example: the 3rd, the 10th and the 7th give a minimum of the 3rd
            // and a maximum of the 10th.
            Optional<DynamicObject> maxDy = Arrays.stream(sourceScheBills).filter(Objects::nonNull).collect(Collectors.maxBy((n1, n2) -> n1.getDate("expectdate").compareTo(n2.getDate("expectdate"))));
            Optional<DynamicObject> minDy = Arrays.stream(sourceScheBills).filter(Objects::nonNull).collect(Collectors.minBy((n1, n2) -> n1.getDate("expectdate").compareTo(n2.getDate("expectdate"))));

            // The afresh operation leaves new schedule bills whose sourcescheduleid points to a
            // selected source bill; those new ids are what gets scheduled.
            DynamicObjectCollection afreshScheBills = QueryServiceHelper.query("psd_schedulebill", "id",
                    new QFilter[]{new QFilter("sourcescheduleid", "in", scheBillIds)});
            List<Long> scheBills = afreshScheBills.stream().map(o -> o.getLong("id")).collect(Collectors.toList());

            // 获取排程服务
            IPayScheService payScheService = PayScheServiceFactory.getPayScheService();
            // Both flags are set on the service before any processor is created.
            payScheService.setDraft(isDraft);
            payScheService.setFund(isFund);

            // Adds, in place, the other bills that share a batch number with the new bills. It
            // must run before the empty check and the creation call so that whole batches are
            // scheduled together.
            batchDraftData(scheBills);
            // When no new bills exist, the method ends quietly with no message and no rollback.
            if (CollectionUtils.isEmpty(scheBills)) return;
            // Both get() calls need at least one non-null source bill, which the size check above
            // makes likely but which the load does not promise.
            PayScheProcessResult<Long> result = payScheService.createNewProcessorByAfresh(scheBills, minDy.get().getDate("expectdate"),
                    maxDy.get().getDate("expectdate"));
            if (result.isSuccess()) {
                // The organization comes from the first source bill's company; the pk value is
                // preferred, with the "id" field as the fallback.
                DynamicObject company = sourceScheBills[0].getDynamicObject("company");
                Long orgId = Optional.ofNullable(company.getPkValue())
                        .map(o -> Long.valueOf(o.toString())).orElseGet(() -> company.getLong("id"));

                // View permission on psd_schedealbill only decides whether the processor page
                // opens. Batch numbers are cleared in both branches.
                boolean hasViewRight = PermissionHelper.hasViewRight(orgId, "psd_schedealbill");
                if (hasViewRight) {
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setAppId("psd");
                    showParameter.setStatus(OperationStatus.EDIT);
                    showParameter.setFormId("psd_schebillcalc");
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    showParameter.setCustomParam("KEY_PROCESSOR_ID", result.getResult());
                    this.getView().showForm(showParameter);

                    dealSourceBillBatchNum(sourceScheBills);

                    this.getView().showSuccessNotification(ResManager.loadKDString("\u91cd\u65b0\u6392\u7a0b\u64cd\u4f5c\u5df2\u6210\u529f\u5b8c\u6210\u3002",
                            "PayScheBillList_15", "tmc-psd-formplugin", new Object[0]));
                } else {
                    dealSourceBillBatchNum(sourceScheBills);
                    this.getView().showMessage(ResManager.loadKDString("\u5f53\u524d\u7528\u6237\u65e0\u4ed8\u6b3e\u6392\u7a0b\u5904\u7406\u5355\u67e5\u770b\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                            "PayScheBillList_19", "tmc-psd-formplugin", new Object[0]));
                }
            } else {
                // One error is shown as a notification; several are joined with newlines into one
                // message box. Either way the source bills are rolled back.
                List<String> errMsg = result.getErrMsgList();
                if (result.getErrMsgList().size() == 1) {
                    this.getView().showErrorNotification(errMsg.get(0));
                } else {
                    this.getView().showMessage(ResManager.loadKDString("\u6709\u591a\u6761\u9519\u8bef\u6d88\u606f\u9700\u8981\u786e\u8ba4\u3002",
                            "PayScheBillList_16", "tmc-psd-formplugin", new Object[0]),
                            errMsg.stream().reduce((a, b) -> a + '\n' + b).orElseGet(() -> ""), MessageTypes.Default);
                }
                rollbackOfAfresh(sourceScheBills);
            }
        } catch (Exception e) {
            // The message embeds the stack trace of the exception, and the same text is logged
            // before the rollback.
            String errMsg = String.format(ResManager.loadKDString("\u91cd\u65b0\u6392\u7a0b\u5931\u8d25\uff1a%s\u3002",
                    "PayScheBillList_17", "tmc-psd-formplugin", new Object[0]), Arrays.toString(e.getStackTrace()));
            this.getView().showErrorNotification(errMsg);
            PayScheBillList.logger.error(errMsg, e);
            rollbackOfAfresh(sourceScheBills);
        }
    }

    /**
     * Grows scheBills in place with every other bill that shares a batch number with one of them,
     * so the list passed in must accept additions. Example: [1, 2], where bill 1 and bill 3 share
     * batch B1, becomes [1, 2, 3].
     */
    private void batchDraftData(List<Long> scheBills){
        DynamicObjectCollection dataEntities = QueryServiceHelper.query("psd_schedulebill", "id,batchnum",
                new QFilter[]{new QFilter("id", "in", scheBills)});
        Set<String> batchNumbers = new HashSet<>(10);
        for (DynamicObject dataEntity : dataEntities) {
            String batchNum = dataEntity.getString("batchnum");
            if (StringUtils.isNotEmpty(batchNum)) {
                batchNumbers.add(batchNum);
            }
        }

        // No batch numbers means nothing to add.
        if (batchNumbers.size() == 0) {
            return;
        }

        // Bills already in the list are excluded in the query itself.
        DynamicObjectCollection entries = QueryServiceHelper.query("psd_schedulebill", "id",
                new QFilter[]{new QFilter("batchnum", "in", batchNumbers).and(new QFilter("id", "not in", scheBills))});

        if (entries.size() == 0) {
            return;
        }

        Set<Long> entryIds = entries.stream().filter(Objects::nonNull)
                .filter(o -> !scheBills.contains(o))
                .map(o -> o.getLong("id")).collect(Collectors.toSet());
        if (entryIds.size() == 0) {
            return;
        }
        // The caller sees the added ids through the same list object.
        scheBills.addAll(entryIds);
    }

    /**
     * 判断源单清空批号后，当前批号下是否有源单了
     * @param sourceScheBills
     */
    private void dealSourceBillBatchNum(DynamicObject[] sourceScheBills){
        // 收集原始批号的集合
        Set<String> batchNums = new HashSet(16);
        // 源单中缓存排程单分组
        Map<String, List<DynamicObject>> sourceBillGroups;
        // The source bills are grouped by their original batch number before it is cleared, so
        // each batch's source count is known later.
        sourceBillGroups = Arrays.stream(sourceScheBills).filter(Objects::nonNull)
                .collect(Collectors.groupingBy(o -> o.getString("batchnum")));
        // 清空排程单批号
        Arrays.stream(sourceScheBills).filter(Objects::nonNull).forEach(o -> {
            // Each source bill's batch number is recorded and then cleared in memory; saving
            // happens at the end of the method.
            String batchnum = o.getString("batchnum");
            if (!batchnum.isEmpty()){
                batchNums.add(batchnum);
            }
            o.set("batchnum", null);
        });
        // 查询当前批号下同样批号的排程单
        if (0 < batchNums.size()){
            List<DynamicObject> updatePayScheList = new ArrayList<>(10);
            // The source bills are not yet saved, so this query still returns them together with
            // the other bills of those batches.
            DynamicObject[] payScheArr = BusinessDataServiceHelper.load("psd_schedulebill",
                    String.join(",", "id","name", "billno", "batchnum"),
                    new QFilter[]{new QFilter("batchnum", "in", batchNums)});
            // 根据批号分组排程单列表，判断当前批号下是否有排程单
            Map<String, List<DynamicObject>> clearBatchNumGroupObjs = Arrays.stream(payScheArr).
                    filter(Objects::nonNull).collect(Collectors.groupingBy(o -> o.getString("batchnum")));
            // 批号下只剩一张非源单，或该批号只有两张排程单时，清空该批号下排程单的批号
            clearBatchNumGroupObjs.entrySet().stream().forEach(paySche ->{
                List<DynamicObject> clearBatchNumObj = paySche.getValue();
                String batchNum = paySche.getKey();
                List<DynamicObject> sourceBillsOfBatch = sourceBillGroups.get(batchNum);
                // count is the number of bills in the batch that are not source bills. Example: a
                // batch of 4 with 3 sources gives 1, so the last bill is left alone and its batch
                // is cleared. A batch of exactly 2 bills is cleared too. A batch of 5 with 2
                // sources (count 3) is left untouched.
                int count = clearBatchNumObj.size() - sourceBillsOfBatch.size();
                if (1 == count){
                    clearBatchNumObj.stream().forEach(a ->{
                        a.set("batchnum", null);
                    });
                    updatePayScheList.addAll(clearBatchNumObj);
                }else if(clearBatchNumObj.size() == 2){
                    clearBatchNumObj.stream().forEach(a ->{
                        a.set("batchnum", null);
                    });
                    updatePayScheList.addAll(clearBatchNumObj);
                }
            });
            // The other bills of the batch are saved first, then the source bills with their
            // cleared batch numbers.
            SaveServiceHelper.save(updatePayScheList.toArray(new DynamicObject[0]));
        }

        SaveServiceHelper.save(sourceScheBills);
    }

    /**
     * 重新排程保存失败，进行回滚
     *
     * @param scheBills
     */
    private void rollbackOfAfresh(DynamicObject[] scheBills) {
        // Rollback puts every source bill back to YETSCHEDULE and saves it, then deletes every
        // schedule bill whose sourcescheduleid points to one of them, that is, the copies made for
        // re-scheduling.
        Set<Long> sourceScheduleIds = new HashSet(16);
        Arrays.stream(scheBills).forEach(o -> {
            o.set("schedulstatus", ScheStatusEnum.YETSCHEDULE.getValue());
            sourceScheduleIds.add(o.getLong("id"));
        });
        SaveServiceHelper.save(scheBills);
        QFilter delQFilter = new QFilter("sourcescheduleid", "in", sourceScheduleIds.toArray(new Long[0]));
        DeleteServiceHelper.delete("psd_schedulebill", new QFilter[]{delQFilter});
    }

    /**
     * Runs before each operation to adjust its options and, for some keys, its selection or
     * whether it runs at all.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // For pay, cancelpay, transnext and canceltransnext, batchop_batchsize is set to "0" and
        // the selection is widened so that every bill of a touched batch is included.
        List<String> operateKeyStr = Arrays.asList("pay", "cancelpay", "transnext", "canceltransnext");
        if (operateKeyStr.contains(operateKey)) {
            source.getOption().setVariableValue("batchop_batchsize", String.valueOf(0));
            this.resetSelectedData(args);
        }

        // The scheduling and re-scheduling keys get the same batchop_batchsize value of "0".
        if(operateKey.equals("afreshsche") || operateKey.equals("startsche") || operateKey.equals("startfund")
                || operateKey.equals("startdraft") || "afreshfund".equals(operateKey) || "afreshdraft".equals(operateKey)){
            source.getOption().setVariableValue("batchop_batchsize", String.valueOf(0));
        }

        // Re-scheduling keys and changedateop run with the strictvalidation option set to "true".
        if ("afreshsche".equals(operateKey) || "afreshfund".equals(operateKey) || "afreshdraft".equals(operateKey)) {
            source.getOption().setVariableValue("strictvalidation", String.valueOf(true));
        }
        if ("changedateop".equals(operateKey)) {
            source.getOption().setVariableValue("strictvalidation", String.valueOf(true));
        }

        // Only freeze and thaw have handlers here. The other listed keys fall through to the
        // default branch and do nothing in this switch.
        switch (operateKey) {
            case "freeze":
                beforeDoOpOfFreeze(args);
                break;
            case "thaw":
                beforeDoOfThaw(args);
                break;
            case "onekeysche":
            case "oneautosche":

            case "startsche":
            case "startfund":
            case "startdraft":

            case "afreshsche":
            default:
                break;
        }
    }

    /**
     * 弹窗事件回调
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The thaw form returns a map; null means it closed without data, and then nothing runs.
        if (closedCallBackEvent.getActionId().equals("thaw")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) closedCallBackEvent.getReturnData();
            if (null == params) {
                return;
            }
            // expectDate is optional. When present it is passed as "expectDateStr" in yyyy-MM-dd
            // form, for example 2 March becomes "-03-02" after the year.
            Date expectDate = (Date) params.get("expectDate");
            List<Long> selectedIds = this.getSelectedIdList();
            OperateOption option = OperateOption.create();
            if (expectDate != null) {
                option.setVariableValue("expectDateStr", DateUtils.formatString(expectDate, "yyyy-MM-dd"));
            }
            // The thaw runs on the current selection through the service helper, so the message
            // and the list refresh are handled here.
            OperationResult opResult = OperationServiceHelper.executeOperate("thaw", "psd_schedulebill",
                    selectedIds.toArray(new Object[0]), option);
            if (opResult.isSuccess()) {
                this.getView().showSuccessNotification(ResManager.loadKDString("\u89e3\u51bb\u64cd\u4f5c\u5df2\u5b8c\u6210\u3002",
                        "PayScheBillList_3", "tmc-psd-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(TmcOperateServiceHelper.decodeErrorMsg(opResult));
            }

            BillList billList = (BillList) this.getView().getControl("billlistap");
            billList.refresh();
        }
        else if (closedCallBackEvent.getActionId().equals("trackchangedateop")) {
            // 追溯改期记录
            ListSelectedRowCollection selectedRowCollection = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // The lookup list is single-select; the first returned row is opened in view mode, and
            // its key is cast to Long.
            if (selectedRowCollection != null && selectedRowCollection.size() > 0) {
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setPkId((Long) selectedRowCollection.get(0).getPrimaryKeyValue());
                billShowParameter.setAppId("psd");
                billShowParameter.setFormId("psd_changedatebill");
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(billShowParameter);
            }
        } else if (SCHEDULE_BILL_RETURN_ACTION_ID.equals(closedCallBackEvent.getActionId())) {
            // The return form hands back the reason as a string. A blank reason does nothing,
            // while a non-blank one invokes chargeback with the reason and an entrust flag of "1"
            // or "0".
            String backreason = (String) closedCallBackEvent.getReturnData();
            if (StringUtils.isNotBlank(backreason)) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("backreason", backreason);
                option.setVariableValue("isEntrustChargeBack",EmptyUtil.isNoEmpty(this.getPageCache().get("isEntrustChargeBack")) ? "1":"0");
                this.getView().invokeOperation("chargeback", option);
            }

            // The entrust flag is removed on every close of the return form, so the next return
            // starts without it.
            this.getPageCache().remove("isEntrustChargeBack");
        }

    }


    /**
     * 工具栏点击事件
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            // Return flow: check for mixed entrust status, widen the selection for entrusted
            // bills, then ask for a reason; the chargeback itself runs from closedCallBack.
            case "tblreturn":
                List<Long> selectedList = this.getSelectedIdList();
                if (CollectionUtils.isEmpty(selectedList)) {
                    return;
                }

                // Maps each selected schedule bill id to whether it was produced by entrusted
                // payment.
                Map<Long, Boolean> isEntrustMap = PayScheduleUtil.isEntrust(selectedList);
                ListSelectedRowCollection listSelectedData = this.getSelectedRows();
                //判断混合退回
                List<Boolean> entrustBillList = isEntrustMap.values().stream().filter(b -> b).collect(Collectors.toList());
                // A mixed selection is some entrusted and some not. Example: 3 selected with 1
                // entrusted gives 1 > 0 and 3 > 1, so the helper's message is built and any
                // non-empty text blocks the return.
                if (entrustBillList.size() > 0 && selectedList.size() > entrustBillList.size()) {
                    String entrustScheduleValidateMsg = PayScheduleUtil.getEntrustScheduleValidateMsg(isEntrustMap, listSelectedData,
                            ResManager.loadKDString("\u4ed8\u6b3e\u6392\u7a0b\u5355\u201c%s\u201d\u7531\u59d4\u6258\u4ed8\u6b3e\u751f\u6210\uff0c\u4e0d\u5141\u8bb8\u4e0e\u975e\u59d4\u6258\u4ed8\u6b3e\u751f\u6210\u7684\u4ed8\u6b3e\u6392\u7a0b\u5355\u4e00\u8d77\u9000\u5355\u3002",
                                    "PayScheBillList_22", "tmc-psd-formplugin", new Object[0]));
                    if (EmptyUtil.isNoEmpty(entrustScheduleValidateMsg)) {
                        getView().showErrorNotification(entrustScheduleValidateMsg);
                        return;
                    }
                }

                //自动将与选择单据相同委托付款单据添加到选择区域
                if (isEntrustMap.values().stream().anyMatch(b -> b)) {
                    // Bills that share the same entrusted origin are added to the selection, the
                    // flag is cached for closedCallBack, and the list is reloaded.
                    List<Long> addSameEntrustScheduleIdList = PayScheduleUtil.addSameEntrustScheduleId(selectedList);
                    addSameEntrustScheduleIdList.forEach(scheduleId -> listSelectedData.add(new ListSelectedRow(scheduleId)));
                    getPageCache().put("isEntrustChargeBack", "1");
                    this.reload();
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(SCHEDULE_BILL_RETURN_FORM_ID);
                // The form opens non-modally with a close callback under the return action id.
                showParameter.getOpenStyle().setShowType(ShowType.NonModal);
                showParameter.setCloseCallBack(new CloseCallBack(this, SCHEDULE_BILL_RETURN_ACTION_ID));
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

    /**
     * 确认窗口回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String actionId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // On Yes, the freeze that beforeDoOpOfFreeze cancelled runs on the current selection and
        // every other bill of the cached batches; on No, it stays cancelled.
        if ("batchnum".equals(actionId)) {
            if (result == MessageBoxResult.Yes) {
                List<Long> selectedIds = this.getSelectedIdList();
                String batchNumsJson = this.getView().getPageCache().get(PAYSCHEBILLLIST_BATCHNUMS_CACHE);
                if (StringUtils.isNotBlank(batchNumsJson)) {
                    Set<Object> batchNums = SerializationUtils.fromJsonString(batchNumsJson, Set.class);
                    QueryServiceHelper.query("psd_schedulebill", "id", new QFilter[]{new QFilter("batchnum", "in", batchNums)
                            .and(new QFilter("id", "not in", selectedIds))}).forEach(bill -> selectedIds.add(bill.getLong("id")));
                }
                OperateOption option = OperateOption.create();
                // The option is empty, so this run goes straight to the freeze without passing
                // through beforeDoOperation's batch check again.
                OperationResult opResult = OperationServiceHelper.executeOperate("freeze", "psd_schedulebill",
                        selectedIds.toArray(new Object[0]), option);
                if (opResult.isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("\u51bb\u7ed3\u64cd\u4f5c\u5df2\u5b8c\u6210\u3002",
                            "PayScheBillList_4", "tmc-psd-formplugin", new Object[0]));
                } else {
                    this.getView().showTipNotification(TmcOperateServiceHelper.decodeErrorMsg(opResult));
                }
                BillList billList = (BillList) this.getView().getControl("billlistap");
                billList.refresh();
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        // Each handled column cancels the default link action and opens the related bill instead.
        if ("sourcebillnumber".equals(fieldName)) {
            args.setCancel(true);
            BillList billList = (BillList) this.getControl("billlistap");
            ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
            // The source bill's form id and primary key are both read from the schedule bill row,
            // so any source bill type can be opened.
            DynamicObject payScheBill = QueryServiceHelper.queryOne("psd_schedulebill", "id, sourcebilltype, sourcebillnumber,sourcebillid", new QFilter[]{
                    new QFilter("id", "=", selectedRow.getPrimaryKeyValue())
            });
            String sourceBillType = payScheBill.getString("sourcebilltype");
            Long sourceBillId = payScheBill.getLong("sourcebillid");
            BillShowParameter parameter = new BillShowParameter();
            parameter.setPkId(sourceBillId);
            parameter.setFormId(sourceBillType);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setBillStatus(BillOperationStatus.VIEW);
            this.getView().showForm(parameter);
        } else if ("paybillno".equals(fieldName)) {
            args.setCancel(true);
            BillList billList = (BillList) this.getControl("billlistap");
            ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
            QFilter queryId = new QFilter("id", "=", selectedRow.getPrimaryKeyValue());
            QFilter queryBillType = new QFilter("entrys.e_billtype", "=", "paybill");
            // Filtering on the entry bill type returns one row per paybill entry, each carrying
            // the company id and e_payid.
            DynamicObjectCollection payScheduleBills = QueryServiceHelper.query("psd_schedulebill", "company.id as orgid,entrys.e_payid", new QFilter[]{
                    queryId, queryBillType
            });

            List<Long> billIds = payScheduleBills.stream().map(d -> d.getLong("entrys.e_payid"))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(billIds)) {
                this.getView().showTipNotification(ResManager.loadKDString("\u6ca1\u6709\u5173\u8054\u6570\u636e",
                        "PayScheBillList_0", "tmc-psd-formplugin", new Object[0]));
                return;
            }
            // The permission check uses the first organization found; a schedule bill row has a
            // single company.
            Set<Long> orgIds = payScheduleBills.stream().map(d -> d.getLong("orgid")).collect(Collectors.toSet());
            Long orgId = orgIds.stream().findFirst().orElse(null);
            // The check runs against cas_paybill with a fixed permission item id before anything
            // is opened.
            boolean hasPerm = PermissionHelper.checkCurrentUserPermission(orgId, "cas_paybill", "47150e89000000ac");
            if (!hasPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u60a8\u6ca1\u6709\u201c\u4ed8\u6b3e\u5904\u7406\u5355\u201d\u7684\u201c\u67e5\u770b\u201d\u6743\u9650\u3002",
                        "PayScheBillList_24", "fi-cas-formplugin", new Object[0]));
                return;
            }
            // A single linked payment bill opens directly in view mode; several are shown through
            // the trace view.
            if (billIds.size() == 1) {
                BillShowParameter billShowParameter = BotpHelper.createBillShowParameter("cas_paybill", billIds.get(0));
                billShowParameter.setBillStatus(BillOperationStatus.VIEW);
                billShowParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(billShowParameter);
            } else {
                List<Tuple<String, List<Long>>> tuples = new ArrayList<>(16);
                tuples.add(new Tuple<String, List<Long>>("cas_paybill", billIds));
                BotpHelper.showTrackParameter(tuples, this.getView());
            }
        } else if ("ebankpayno".equals(fieldName)) {
            args.setCancel(true);
            BillList billList = (BillList) this.getControl("billlistap");
            ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
            QFilter queryId = new QFilter("id", "=", selectedRow.getPrimaryKeyValue());
            DynamicObject payScheduleBill = QueryServiceHelper.queryOne("psd_schedulebill", "id,company.id as orgid, ebankpayid", new QFilter[]{
                    queryId
            });

            Long billId = payScheduleBill.getLong("ebankpayid");
            // A null or zero ebankpayid means no bank payment bill is linked.
            if (billId == null || billId == 0L) {
                this.getView().showTipNotification(ResManager.loadKDString("\u6ca1\u6709\u5173\u8054\u6570\u636e",
                        "PayScheBillList_0", "tmc-psd-formplugin", new Object[0]));
                return;
            }
            long orgId = payScheduleBill.getLong("orgid");
            // The same permission item id is checked, here on bei_bankpaybill for the bill's
            // organization.
            boolean hasPerm = PermissionHelper.checkCurrentUserPermission(orgId, "bei_bankpaybill", "47150e89000000ac");
            if (!hasPerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("\u60a8\u6ca1\u6709\u201c\u94f6\u884c\u4ed8\u6b3e\u5904\u7406\u5355\u201d\u7684\u201c\u67e5\u770b\u201d\u6743\u9650\u3002",
                        "PayScheBillList_25", "fi-cas-formplugin", new Object[0]));
                return;
            }
            BillShowParameter billShowParameter = BotpHelper.createBillShowParameter("bei_bankpaybill", billId);
            billShowParameter.setBillStatus(BillOperationStatus.VIEW);
            billShowParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(billShowParameter);
        }
    }

    /**
     * Shared form opener. A null callback opens the form without a close callback, so
     * closedCallBack never sees it.
     */
    private void showForm(AbstractFormPlugin plugin, String formId, ShowType showType, String callback, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(showType);
        parameter.setFormId(formId);
        parameter.setCustomParams(customParams);
        if (null != callback) {
            parameter.setCloseCallBack(new CloseCallBack(plugin, callback));
        }
        plugin.getView().showForm(parameter);
    }


    /**
     * 有批号的排程单，对整个批次的排程单操作
     *
     * @param args
     */
    private void resetSelectedData(BeforeDoOperationEventArgs args) {
        // Widens the operation's selection to whole batches. Example: selecting bill 1 of batch
        // B1, where bills 2 and 3 are also in B1, makes the operation run on 1, 2 and 3.
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // The selected keys go into a set, which the second query uses to exclude rows that are
        // already selected.
        Set<Object> selectedIds = listSelectedData.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
        List<String> batchNums = new ArrayList<>(selectedIds.size());
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryPsdSchedulebill1", "psd_schedulebill", "batchnum",
                new QFilter[]{new QFilter("id", "in", selectedIds)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String batchNum = row.getString("batchnum");
                if (EmptyUtil.isNotEmpty(batchNum)) {
                    batchNums.add(batchNum);
                }
            }
        }
        // No selected bill has a batch number, so the selection is kept as is.
        if (EmptyUtil.isEmpty(batchNums)) {
            return;
        }
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryPsdSchedulebill2", "psd_schedulebill",
                "id", new QFilter[]{new QFilter("batchnum", "in", batchNums), new QFilter("id", "not in", selectedIds)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                listSelectedData.add(new ListSelectedRow(row.get("id")));
            }
        }
        // The widened collection is written back so the operation acts on it rather than on the
        // original selection.
        args.setListSelectedData(listSelectedData);
    }

    /**
     * 资金计划+排程的操作
     *
     * @param scheBillIds
     */
    private void invokeStartSche(List<Long> scheBillIds) {
        // Start scheduling with neither fund nor draft mode.
        invokeStartSche(scheBillIds, false, false);
    }

    private void invokeStartSche(List<Long> scheBillIds, boolean isFund, boolean isDraft) {
        IPayScheService payScheService = PayScheServiceFactory.getPayScheService();
        payScheService.setFund(isFund);
        payScheService.setDraft(isDraft);

        // Only the first bill's company is loaded; its ontimesche application parameter decides
        // how the processor is created for all ids.
        DynamicObject payScheBill = BusinessDataServiceHelper.loadSingle(scheBillIds.get(0),
                "psd_schedulebill", "company");
        boolean isOnTimeSche = PsdParameterHelper.getAppBoolParameter((Long) payScheBill.getDynamicObject("company").getPkValue(), "ontimesche");

        PayScheProcessResult<Long> createResult;
        // When ontimesche is true, the processor is built from the ids alone; otherwise it is
        // built by start and end dates.
        if (isOnTimeSche) {
            createResult = payScheService.createNewProcessor(scheBillIds);
        } else {
            createResult = payScheService.createNewProcessorByStartEndDate(scheBillIds);
        }

        if (createResult.isSuccess()) {
            DynamicObject company = payScheBill.getDynamicObject("company");
            Long orgId = Optional.ofNullable(company.getPkValue())
                    .map(o -> Long.valueOf(o.toString())).orElseGet(() -> company.getLong("id"));
            // Permission only decides whether the processor page opens; the list is refreshed in
            // both cases.
            boolean hasViewRight = PermissionHelper.hasViewRight(orgId, "psd_schedealbill");
            if (hasViewRight) {
                Long processorId = createResult.getResult();
                showPayScheCalcPage(processorId);
            } else {
                this.getView().showMessage(ResManager.loadKDString("\u5f53\u524d\u7528\u6237\u65e0\u4ed8\u6b3e\u6392\u7a0b\u5904\u7406\u5355\u67e5\u770b\u6743\u9650\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                        "PayScheBillList_19", "tmc-psd-formplugin", new Object[0]));
            }
            BillList list = (BillList) this.getControl("billlistap");
            list.refresh();

        } else {
            // Errors are joined with ';', and the last semicolon is removed only for a single
            // error. Example: ["a"] gives "a", while ["a","b"] gives "a;b;".
            List<String> errMsgList = createResult.getErrMsgList();
            StringBuilder errMsg = new StringBuilder();
            for (String s : errMsgList) {
                errMsg.append(s).append(';');
            }
            if (errMsgList.size() == 1) {
                errMsg.deleteCharAt(errMsg.length() - 1);
            }
            this.getView().showErrorNotification(errMsg.toString());

        }
    }

    /**
     * 打开付款排程单生成界面
     *
     * @param processorId
     */
    private void showPayScheCalcPage(Long processorId) {
        // Opens the processor page for the given processor id in a main tab.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("psd_schebillcalc");
        showParameter.setCustomParam("KEY_PROCESSOR_ID", processorId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    private void viewChangeDateRecord() {
        BillList billList = (BillList) this.getControl("billlistap");
        // Tracing change dates works on one row; with more than one selected, only a tip is shown.
        if (billList.getSelectedRows().size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("\u53ea\u80fd\u9009\u62e9\u4e00\u6761\u6570\u636e\u8054\u67e5\u6539\u671f\u8bb0\u5f55\u3002",
                    "PayScheBillList_1", "tmc-psd-formplugin", new Object[0]));
            return;
        }

        ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
        Long billId = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        DynamicObject schData = TmcDataServiceHelper.loadSingle(billId, "psd_schedulebill", "changedaterecordid");
        // changedaterecordid holds comma-separated ids of change-date bills; empty means none.
        String changeDateBillIdStr = schData.getString("changedaterecordid");
        if (StringUtils.isEmpty(changeDateBillIdStr)) {
            this.getView().showTipNotification(ResManager.loadKDString("\u65e0\u5173\u8054\u7684\u6539\u671f\u8bb0\u5f55\u3002",
                    "PayScheBillList_2", "tmc-psd-formplugin", new Object[0]));
            return;
        } else {
            String[] changeDateBillIdArr = changeDateBillIdStr.split(",");
            // Example: "11,12" is split and converted into Long[] {11, 12}, which goes to the
            // lookup list; "11" alone opens bill 11 directly.
            Long[] changeDateBillIds = (Long[]) ConvertUtils.convert(changeDateBillIdArr, Long.class);
            if (changeDateBillIds.length == 1) {
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setPkId(changeDateBillIds[0]);
                billShowParameter.setAppId("psd");
                billShowParameter.setFormId("psd_changedatebill");
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(billShowParameter);
            } else {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("psd_changedatebill");
                // The list form id is taken from the change-date bill's list config, namely its F7
                // list form.
                FormConfig formConfig = FormMetadataCache.getListFormConfig("psd_changedatebill");
                String f7ListFormId = formConfig.getF7ListFormId();
                showParameter.setFormId(f7ListFormId);

                // The modal is a single-select lookup filtered to the recorded ids; closing it
                // reaches closedCallBack as "trackchangedateop", which opens the chosen bill.
                showParameter.setLookUp(true);
                showParameter.setShowApproved(false);
                showParameter.setShowTitle(false);
                showParameter.setMultiSelect(false);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCloseCallBack(new CloseCallBack(this, "trackchangedateop"));
                QFilter qFilter = new QFilter("id", "in", changeDateBillIds);

                showParameter.getListFilterParameter().setFilter(qFilter);

                // Fixed size of 900 by 550 for the lookup dialog.
                StyleCss css = new StyleCss();
                css.setHeight("550");
                css.setWidth("900");
                showParameter.getOpenStyle().setInlineStyleCss(css);

                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * Traces the processors behind the selected schedule bills.
     */
    private void trackScheduleDealBills() {
        List<Long> selectedIdList = this.getSelectedIdList();
        Set<Long> scheduleDealIds = new HashSet<>(selectedIdList.size());
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryInfo", "psd_schedulebill",
                "schedulstatus,schedealid", new QFilter[]{new QFilter("id", "in", selectedIdList)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String scheduleStatus = row.getString("schedulstatus");
                // Bills in "noschedule" status are skipped, so their schedealid is not collected.
                if ("noschedule".equals(scheduleStatus)) {
                    continue;
                }
                Long scheduleDealId = row.getLong("schedealid");
                scheduleDealIds.add(scheduleDealId);
            }
        }
        List<Long> trackScheduleBillIds = new ArrayList<>();
        // Keeps only processor ids that still exist as psd_schedealbill rows.
        try (DataSet ds = QueryServiceHelper.queryDataSet("queryId", "psd_schedealbill",
                "id", new QFilter[]{new QFilter("id", "in", scheduleDealIds)}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                trackScheduleBillIds.add(row.getLong("id"));
            }
        }

        // Exactly one processor opens directly in the calc page; zero or several go through the
        // trace view with the list as it is.
        if (trackScheduleBillIds.size() == 1) {
            Long processorId = trackScheduleBillIds.get(0);
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("psd_schebillcalc");
            showParameter.setCustomParam("KEY_PROCESSOR_ID", processorId);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        } else {
            List<Tuple<String, List<Long>>> tuples = new ArrayList<>(10);
            tuples.add(new Tuple<>("psd_schedealbill", trackScheduleBillIds));
            BotpHelper.showTrackParameter(tuples, this.getView());
        }
    }
}
