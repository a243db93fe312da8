/*
 * Shows a payment schedule processor with the "psd_schebillcalc" calculation form embedded in its
 * "flexpanelap" panel. After data binding, the child form is opened with the processor id. It
 * opens editable only when this form's own custom parameter "bizIdentifyKey" is "edit". The child
 * page id is kept in the page cache, so a later "calcsave" can run "save" on that embedded page.
 */
package kd.tmc.psd.formplugin.payscheprocessor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mservice.form.FormService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.psd.common.untils.StringUtils;

public class PayScheProcessorEdit extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The embedded form is reopened on every data binding, using the bound record's id.
        showPayScheCalcPage(getModel().getDataEntity().getLong("id"));

    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String opKey = afterDoOperationEventArgs.getOperateKey();
        if ("calcsave".equals(opKey)) {
            // Set in showPayScheCalcPage; empty if the embedded page was never shown, and then
            // nothing is saved.
            String calcPageId = getView().getPageCache().get("calcPageId");
            if (StringUtils.isNotEmpty(calcPageId)) {
                String appId = getView().getServiceAppId(calcPageId);
                // The embedded page's own "save" runs through the form service of that page's app,
                // keyed by its page id.
                DispatchServiceHelper.invokeBOSService(appId, FormService.class.getSimpleName(), "invokeOperationFromService",
                        new Object[] { calcPageId, "save", null });
            }
        }

    }

    private void showPayScheCalcPage(Long processorId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("psd_schebillcalc");
        showParameter.setCustomParam("KEY_PROCESSOR_ID", processorId);
        showParameter.setCustomParam("isFromWfTask", "true");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap");
        // The page id is cached before showForm, so calcsave can reach this exact page later.
        String calcPageId = showParameter.getPageId();
        getView().getPageCache().put("calcPageId", calcPageId);
        // This form's own show parameter, stored in the page cache as JSON, supplies the custom
        // parameters read below.
        Map<String, Object> map = JSON.parseObject(getPageCache().get("FormShowParameter"),
                (new TypeReference<Map<String, Object>>() {}));
        String bizIdentifyKey = "";
        if (EmptyUtil.isNoEmpty(map)) {
            JSONObject customParams = (JSONObject)map.get("CustomParams");
            if (EmptyUtil.isNoEmpty(customParams)) {
                bizIdentifyKey = customParams.getString("bizIdentifyKey");
            }
        }
        // A missing parameter map, missing custom parameters or any other key value opens the form
        // read-only.
        if ("edit".equals(bizIdentifyKey)) {
            showParameter.setStatusValue(OperationStatus.EDIT.getValue());
        } else {
            showParameter.setStatusValue(OperationStatus.VIEW.getValue());
        }
        getView().showForm(showParameter);
    }
}
