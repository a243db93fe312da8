/* Stand-in of the form platform (see README): base of list plug-ins. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;

/**
 * Reaches the billlistap control; the link-click hook is empty.
 */
public class AbstractListPlugin extends AbstractFormPlugin {
    public ListSelectedRowCollection getSelectedRows() {
        return this.<BillList>getControl("billlistap").getSelectedRows();
    }

    public void reload() {
        this.<BillList>getControl("billlistap").refresh();
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }
}
