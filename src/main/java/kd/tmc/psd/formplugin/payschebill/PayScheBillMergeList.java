/*
 * Lets the user merge selected payment schedule records by an automatic combine rule, in three
 * round trips. A successful "mergepayschevalid" opens a list of enabled rules. The chosen rule's
 * fields are mapped to schedule bill properties, and the selected bills are grouped by those
 * values. The groups are cached as JSON and a confirmation with the counts is shown. Confirming
 * runs "mergepaysche" with the cached groups. Both operations skip the batch progress view.
 */
package kd.tmc.psd.formplugin.payschebill;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.psd.business.service.paysche.data.config.PayScheConfigData;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class PayScheBillMergeList extends AbstractListPlugin {
    /**
     * Action id that routes the rule list's close event back to closedCallBack.
     */
    private static final String COMBINE_RULE_CLOSED_CALLBACK = "COMBINE_RULE_CLOSED_CALLBACK";
    /**
     * Callback id that ties the confirmation box to confirmCallBack.
     */
    private static final String CONFIRM_MERGE = "CONFIRM_MERGE";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        // The option is set before either operation runs, so it also covers the merge that
        // confirmCallBack starts later.
        if ("mergepayschevalid".equals(op.getOperateKey()) || "mergepaysche".equals(op.getOperateKey())) {
            // 不显示批量操作的界面效果
            OperateOption option = op.getOption();
            option.setVariableValue("bos_skip_op_batch", "true");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        OperationResult result = args.getOperationResult();
        //合并校验成功，提示选择自动合并规则
        if ("mergepayschevalid".equals(operateKey) && result != null && result.isSuccess()) {
            ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("psd_autocombinerule", false);
            // Only enabled rules are listed for choosing.
            listShowParameter.getListFilterParameter().setFilter(new QFilter("enable", "=", "1"));
            listShowParameter.setCloseCallBack(new CloseCallBack(this, COMBINE_RULE_CLOSED_CALLBACK));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if (COMBINE_RULE_CLOSED_CALLBACK.equals(event.getActionId())) {
            ListSelectedRowCollection selectRules = (ListSelectedRowCollection) event.getReturnData();
            // Closing the rule list without a choice returns empty data, and nothing is grouped or
            // cached.
            if (CollectionUtils.isEmpty(selectRules)) {
                return;
            }
            // Only the first selected rule is used, even if several rows were picked.
            Object mergeRuleId = selectRules.get(0).getPrimaryKeyValue();
            // The query yields one row per entry row of the rule, so the set gathers every
            // configured field value.
            DynamicObjectCollection ruleList = QueryServiceHelper.query("psd_autocombinerule",
                    "id, entryentity.feildvalue", new QFilter("id", "=", mergeRuleId).toArray());
            //合并字段
            Set<String> calcMergeFields = ruleList.stream().map(rule -> rule.getString("entryentity.feildvalue"))
                    .collect(Collectors.toSet());
            //排程字段与排程记录单单据字段映射
            List<PayScheConfigData> payScheConfigDataList = PayScheConfigData.load();
            // Only unique config entries count; if two share a calc property, the first mapping is
            // kept.
            Map<String, String> calcWithBillPropMap = payScheConfigDataList.stream().filter(PayScheConfigData::isUnique)
                    .collect(Collectors.toMap(PayScheConfigData::getScheCalcProp, PayScheConfigData::getScheBillProp, (v1, v2) -> v1));
            //实际合并字段
            List<String> payscheMergeFields = calcMergeFields.stream().map(calcWithBillPropMap::get).filter(StringUtils::isNotBlank)
                    .distinct().collect(Collectors.toList());
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("psd_schedulebill");
            //排除多选字段合并场景
            payscheMergeFields.removeIf(p -> dataEntityType.findProperty(p) instanceof MulBasedataProp);
            //获取排程记录单数据
            Object[] primaryKeyValues = this.getSelectedRows().getPrimaryKeyValues();
            String selectFields = "id," + String.join(",", payscheMergeFields);
            DynamicObjectCollection payScheBills = QueryServiceHelper.query("psd_schedulebill", selectFields,
                    new QFilter("id", "in", primaryKeyValues).toArray());
            //根据合并字段分组
            Map<String, List<DynamicObject>> payScheMergeMap = payScheBills.stream().collect(Collectors.groupingBy(p -> {
                // The key joins "_" and each value in field order. For fields [a, b] with values 1
                // and null it is "_1_null", so null values group together; with no fields left,
                // every bill shares the empty key.
                StringBuilder key = new StringBuilder();
                 for (String payscheMergeField : payscheMergeFields) {
                     key.append("_").append(p.get(payscheMergeField));
                 }
                 return key.toString();
            }));
            //合并成功数量
            int mergeSuccessCount = payScheMergeMap.values().stream().filter(b -> b.size() > 1).mapToInt(List::size).sum();
            String msgFmt = ResManager.loadKDString("所选合并笔数共%1$s笔，合并成功%2$s笔，未合并成功%3$s笔，共计生成%4$s笔排程处理单，请确认是否执行？", "CAS-C-066323", "tmc-psd-formplugin");
            String msg = String.format(msgFmt, primaryKeyValues.length, mergeSuccessCount, primaryKeyValues.length - mergeSuccessCount, payScheMergeMap.size());
            //临时保存支付单分组id
            List<Set<Long>> payScheGroupList = new ArrayList<>(payScheMergeMap.size());
            for (List<DynamicObject> payScheBillList : payScheMergeMap.values()) {
                Set<Long> billIds = payScheBillList.stream().map(d -> d.getLong("id")).collect(Collectors.toSet());
                payScheGroupList.add(billIds);
            }
            this.getPageCache().put("payScheGroupList", JSONObject.toJSONString(payScheGroupList));
            this.getView().showConfirm(msg, MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_MERGE, this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        MessageBoxResult result = event.getResult();
        if (CONFIRM_MERGE.equals(event.getCallBackId())) {
            if (MessageBoxResult.Yes.equals(result)) {
                OperateOption option = OperateOption.create();
                // The cached JSON string is handed unchanged to the merge operation.
                option.setVariableValue("payScheGroupList", this.getPageCache().get("payScheGroupList"));
                //调用合并操作
                this.getView().invokeOperation("mergepaysche", option);
            }
            // The cache is cleared after both OK and Cancel, so an old grouping is never reused.
            this.getPageCache().remove("payScheGroupList");
        }
    }
}
