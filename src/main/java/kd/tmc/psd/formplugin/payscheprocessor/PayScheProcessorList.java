/*
 * Drives payment schedule processors from their list. After a successful "startschedule",
 * "startfund" or "startdraft", it picks an org and opens the modal period dialog. That dialog
 * returns company, period, dates, currencies and the fund and draft flags to closedCallBack. From
 * there invokeStartSche builds a processor, by period or by date range depending on the app
 * parameter "ontimesche". On success the calculation page opens in a new tab and the list
 * refreshes; on failure the errors are shown. It also chains "presubmit" to a submit of
 * "psd_schedealbill" and opens the calculation page from the bill number link.
 */
package kd.tmc.psd.formplugin.payscheprocessor;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;
import kd.tmc.psd.business.service.paysche.IPayScheService;
import kd.tmc.psd.business.service.paysche.data.PayScheProcessResult;
import kd.tmc.psd.business.service.paysche.service.PayScheServiceFactory;

public class PayScheProcessorList extends AbstractTmcBillBaseList {
    /**
     * These keys are shared with the period dialog and name the entries of the map it returns.
     */
    public static final String SCHESELECTPERIODPROP_COMPANY = "SCHESELECTPERIODPROP_COMPANY";
    public static final String SCHESELECTPERIODPROP_SCHEPERIOD = "SCHESELECTPERIODPROP_SCHEPERIOD";
    public static final String SCHESELECTPERIODPROP_CURRENCY = "SCHESELECTPERIODPROP_CURRENCY";
    public static final String SCHESELECTPERIODPROP_ORGID = "SCHESELECTPERIODPROP_ORGID";
    public static final String SCHESELECTPERIODPROP_STARTDATE = "SCHESELECTPERIODPROP_STARTDATE";
    public static final String SCHESELECTPERIODPROP_ENDDATE = "SCHESELECTPERIODPROP_ENDDATE";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult opResult = args.getOperationResult();
        if (EmptyUtil.isNoEmpty(opResult) && opResult.isSuccess() && (("startschedule".equals(args.getOperateKey())) || ("startfund".equals(args.getOperateKey())) || ("startdraft".equals(args.getOperateKey())))) {
            // The current context org is the last fallback if no org is selected or authorized.
            Long orgId = RequestContext.get().getOrgId();
            List<Long> selectedMainOrgIds = getSelectedMainOrgIds();
            // Org order: first selected main org, else the first authorized bank org, else the
            // context org.
            if (!CollectionUtils.isEmpty(selectedMainOrgIds)) {
                orgId = selectedMainOrgIds.get(0);
            } else {
                // 未选择所属组织时，取有权限的第一个组织
                String appId = getView().getFormShowParameter().getAppId();
                List<Long> authorizedBankOrgId = TmcOrgDataHelper.getAuthorizedBankOrgId(
                        Long.valueOf(RequestContext.get().getUserId()), appId, getDataEntityName(), getPermissionItem());
                if (!CollectionUtils.isEmpty(authorizedBankOrgId)) {
                    orgId = authorizedBankOrgId.get(0);
                }
            }
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId("psd_sche_selectperiod");
            fsp.setCustomParam(SCHESELECTPERIODPROP_ORGID, orgId);

            // "startfund" sets only isfund and "startdraft" sets only isdraft. "startschedule"
            // sets both false and keeps the form's default caption.
            if ("startfund".equals(args.getOperateKey())) {
                fsp.setCustomParam("isfund", true);
                fsp.setCustomParam("isdraft", false);
                fsp.setCaption(ResManager.loadKDString("发起排款", "PayScheProcessorList_1",
                        "tmc-psd-formplugin", new Object[0]));
            } else if ("startdraft".equals(args.getOperateKey())) {
                fsp.setCustomParam("isfund", false);
                fsp.setCustomParam("isdraft", true);
                fsp.setCaption(ResManager.loadKDString("发起排票", "PayScheProcessorList_2",
                        "tmc-psd-formplugin", new Object[0]));
            } else {
                fsp.setCustomParam("isfund", false);
                fsp.setCustomParam("isdraft", false);
            }
            // The action id equals the dialog's form id, and closedCallBack matches on it.
            CloseCallBack callBack = new CloseCallBack(this, "psd_sche_selectperiod");
            fsp.setCloseCallBack(callBack);
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(fsp);
        }

        // A successful "presubmit" submits "psd_schedealbill" for the same selected ids.
        if ("presubmit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            List<Long> selectedIdList = this.getSelectedIdList();
            TmcOperateServiceHelper.execOperate(
                    "submit", "psd_schedealbill", selectedIdList.toArray(), OperateOption.create());
        }
        if ("submit".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            getView().showSuccessNotification(ResManager.loadKDString("提交成功", "PayScheProcessorCalcPlugin_18",
                    "tmc-psd-formplugin", new Object[0]));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if ("billno".equals(fieldName)) {
            // Cancelling the default link action makes the bill number open the calculation page
            // for that row's processor instead.
            args.setCancel(true);
            BillList billList = this.getControl("billlistap");
            Long processorId = (Long) billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            showPayScheCalcPage(processorId);

        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        String actionId = args.getActionId();
        if ("psd_sche_selectperiod".equals(actionId)) {
            Object returnData = args.getReturnData();
            // Closing the dialog without returning data starts nothing.
            if (EmptyUtil.isNoEmpty(returnData)) {

                Long companyId = (Long) ((Map) returnData).get(SCHESELECTPERIODPROP_COMPANY);
                Long scheperiodId = (Long) ((Map) returnData).get(SCHESELECTPERIODPROP_SCHEPERIOD);
                @SuppressWarnings("unchecked")
                List<Long> currencyIds = (List<Long>) ((Map) returnData).get(SCHESELECTPERIODPROP_CURRENCY);
                Date startDate = (Date) ((Map) returnData).get(SCHESELECTPERIODPROP_STARTDATE);
                Date endDate = (Date) ((Map) returnData).get(SCHESELECTPERIODPROP_ENDDATE);
                // The returned map must hold "isfund" and "isdraft" as Boolean values, because
                // they are unboxed directly.
                boolean isFund = (boolean) ((Map) returnData).get("isfund");
                boolean isDraft = (boolean) ((Map) returnData).get("isdraft");
                invokeStartSche(companyId, scheperiodId, startDate, endDate, currencyIds, isFund, isDraft);
            }
        }

    }

    /**
     * Reads the "ontimesche" app parameter of the "psd" app for the given org.
     */
    private boolean isOnTimeSche(Long orgId) {
        String appId = AppMetadataCache.getAppInfo("psd").getId();
        return (boolean) TmcParameterHelper.getAppParameter(appId, orgId, "ontimesche");
    }

    private void invokeStartSche(Long orgId, Long period, Date startDate, Date endDate, List<Long> currencyIds, boolean isFund, boolean isDraft) {
        IPayScheService payScheService = PayScheServiceFactory.getPayScheService();
        // Flags are set on the service before either create call, so they apply to the processor
        // being built.
        payScheService.setFund(isFund);
        payScheService.setDraft(isDraft);
        PayScheProcessResult<Long> createResult;
        // When true, the processor is built from the chosen period; otherwise from the explicit
        // start and end dates. Both use the same currencies.
        if (isOnTimeSche(orgId)) {
            createResult = payScheService.createNewProcessor(orgId, period, currencyIds);
        } else {
            createResult = payScheService.createNewProcessor(orgId, startDate, endDate, currencyIds);
        }
        // On success the new processor opens for calculation, and the list refreshes to show it.
        if (createResult.isSuccess()) {
            Long processorId = createResult.getResult();
            showPayScheCalcPage(processorId);
            BillList list = getControl("billlistap");
            list.refresh();
        } else {
            List<String> errMsgList = createResult.getErrMsgList();
            StringBuilder strMsg = new StringBuilder();
            // Each message gets a trailing ';' ("a", "b" gives "a;b;"). Only a single message has
            // it removed, so ["a"] shows "a".
            for (String msg : errMsgList) {
                strMsg.append(msg).append(';');
            }
            if (errMsgList.size() == 1) {
                strMsg.deleteCharAt(strMsg.length() - 1);
            }
            getView().showErrorNotification(strMsg.toString());
        }

    }

    private void showPayScheCalcPage(Long processorId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("psd_schebillcalc");
        showParameter.setCustomParam("KEY_PROCESSOR_ID", processorId);
        // Opens in a new main tab rather than embedded, for both new processors and bill number
        // links.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(showParameter);
    }

}
