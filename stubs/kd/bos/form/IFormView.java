/*
 * Stand-in of the form platform (see README): an open page. It holds its show parameter, page
 * cache, model and plug-ins, and records what it showed: messages and notifications in order, the
 * forms it opened and the confirms waiting for an answer. The host-side members (open, select,
 * clickItem, clickHyperLink, answerConfirm, the getters of what was shown) drive it as a user
 * would.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class IFormView {
    private final FormShowParameter parameter;
    private final IFormView parent;
    private final IDataModel model;
    private final PageCache pageCache;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Object> controls = new HashMap<>();
    private final List<String> shown = new ArrayList<>();
    private final List<FormShowParameter> forms = new ArrayList<>();
    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    private IFormView(FormShowParameter parameter, IFormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        this.pageCache = new PageCache(parameter.getPageId());
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject data = pkId == null ? new DynamicObject(parameter.getFormId())
                : Store.find(parameter.getFormId(), pkId).copy(null);
        this.model = new IDataModel(data, e -> plugins.forEach(p -> p.propertyChanged(e)));
        if (parameter instanceof ListShowParameter) {
            controls.put("billlistap", new BillList(this));
        }
    }

    /** Host: opens a page with the plug-ins bound to its form and fires its opening events. */
    public static IFormView open(FormShowParameter parameter, IFormView parent) {
        IFormView view = new IFormView(parameter, parent);
        Host.register(view);
        Map<String, Object> json = new HashMap<>();
        json.put("FormId", parameter.getFormId());
        json.put("CustomParams", parameter.getCustomParams());
        view.pageCache.put("FormShowParameter", JSON.toJSONString(json));
        String formId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        Host.plugins(formId).forEach(p -> {
            p.setView(view);
            view.plugins.add(p);
        });
        EventObject event = new EventObject(view);
        view.model.beginInit();
        view.plugins.forEach(p -> p.registerListener(event));
        if (view.model.getDataEntity().getPkValue() == null) {
            view.plugins.forEach(p -> p.afterCreateNewData(event));
        }
        view.plugins.forEach(p -> p.afterBindData(event));
        view.model.endInit();
        return view;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public IFormView getParentView() {
        return parent;
    }

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getServiceAppId(String pageId) {
        return Host.page(pageId).getFormShowParameter().getAppId();
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> new EntryGrid());
    }

    public void showForm(FormShowParameter child) {
        forms.add(child);
        open(child, this);
    }

    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, "", options, ConfirmTypes.Default, listener);
    }

    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        shown.add("confirm: " + (msg + " " + detail).trim());
        confirms.add(listener);
    }

    public void showMessage(String msg) {
        shown.add("message: " + msg);
    }

    public void showMessage(String msg, String detail, MessageTypes type) {
        shown.add("message: " + msg + "\n" + detail);
    }

    public void showSuccessNotification(String msg) {
        shown.add("success: " + msg);
    }

    public void showTipNotification(String msg) {
        shown.add("tip: " + msg);
    }

    public void showErrorNotification(String msg) {
        shown.add("error: " + msg);
    }

    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * beforeDoOperation on each plug-in, then, unless cancelled, the operation on the rows left in
     * the args (lists) or on the page's record (forms), then afterDoOperation with its result.
     */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option == null ? OperateOption.create() : option);
        BillList list = (BillList) controls.get("billlistap");
        ListSelectedRowCollection rows = null;
        if (list != null) {
            rows = new ListSelectedRowCollection();
            rows.addAll(list.getSelectedRows());
        }
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, rows);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        Object pk = model.getDataEntity().getPkValue();
        Object[] ids = list != null ? before.getListSelectedData().getPrimaryKeyValues() : pk == null ? new Object[0] : new Object[]{pk};
        String entity = list != null ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        OperationResult result = Host.runOperation(getPageId(), operateKey, entity, ids, operate.getOption());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the page; the plug-in named in its close callback hears of it with the return data. */
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    /** Host: messages, notifications, confirms and list refreshes in the order shown. */
    public List<String> getShown() {
        return shown;
    }

    /** Host: the forms this page opened. */
    public List<FormShowParameter> getForms() {
        return forms;
    }

    /** Host: the page of the last form this page opened. */
    public IFormView lastForm() {
        return Host.page(forms.get(forms.size() - 1).getPageId());
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Host: selects list rows by record id. */
    public void select(Object... pks) {
        this.<BillList>getControl("billlistap").select(Arrays.stream(pks).map(ListSelectedRow::new).toArray(ListSelectedRow[]::new));
    }

    /** Host: a click on a toolbar item. */
    public void clickItem(String itemKey) {
        plugins.forEach(p -> p.itemClick(new ItemClickEvent(itemKey)));
    }

    /** Host: a click on the link of a list column in the row of that record. */
    public void clickHyperLink(String fieldName, Object pk) {
        this.<BillList>getControl("billlistap").setCurrentRow(new ListSelectedRow(pk));
        plugins.stream().filter(p -> p instanceof AbstractListPlugin)
                .forEach(p -> ((AbstractListPlugin) p).billListHyperLinkClick(new HyperLinkClickArgs(fieldName)));
    }

    /** Host: answers the oldest confirm waiting. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(0);
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }
}
