/* Stand-in of the shared treasury module (see README): base of the treasury bill lists. */
package kd.tmc.fbp.formplugin.list;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;

public class AbstractTmcBillBaseList extends AbstractListPlugin {
    public List<Long> getSelectedIdList() {
        return getSelectedRows().stream().map(r -> Long.valueOf(r.getPrimaryKeyValue().toString())).collect(Collectors.toList());
    }

    public List<Long> getSelectedMainOrgIds() {
        return getSelectedRows().stream().map(ListSelectedRow::getMainOrgId).filter(Objects::nonNull).distinct()
                .collect(Collectors.toList());
    }

    public String getDataEntityName() {
        return ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
    }

    /** The view permission item. */
    public String getPermissionItem() {
        return "47150e89000000ac";
    }
}
