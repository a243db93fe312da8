package kd.tmc.psd;

import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Before;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Drives the host stand-in for the tests: records in, pages opened, what ran read back. */
public abstract class HostTestSupport {

    @Before
    public void resetHost() {
        Host.reset();
    }

    /** Saves a record of the entity holding these name, value pairs. */
    protected static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject record = new DynamicObject(entity);
        for (int i = 0; i < nameValues.length; i += 2) {
            record.set((String) nameValues[i], nameValues[i + 1]);
        }
        Store.save(record);
        return record;
    }

    /** Entry rows, each given as name, value pairs. */
    protected static DynamicObjectCollection rows(Object[]... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        for (Object[] nameValues : rows) {
            DynamicObject row = collection.addNew();
            for (int i = 0; i < nameValues.length; i += 2) {
                row.set((String) nameValues[i], nameValues[i + 1]);
            }
        }
        return collection;
    }

    protected static DynamicObject stored(String entity, Object pk) {
        return Store.find(entity, pk);
    }

    protected static IFormView openList(String billFormId, Supplier<? extends AbstractFormPlugin> plugin) {
        Host.bind(billFormId, plugin);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        return Host.open(parameter);
    }

    /** Closes a page with its return data. */
    protected static void close(IFormView page, Object returnData) {
        page.returnDataToParent(returnData);
        page.close();
    }

    /** The operations run, as "key ids options". */
    protected static List<String> ops() {
        return Host.operations().stream().map(op -> op.key() + " " + op.ids() + " " + op.options())
                .collect(Collectors.toList());
    }

    protected static FormShowParameter lastForm(IFormView view) {
        return view.getForms().get(view.getForms().size() - 1);
    }

    /** The ids of the records the list shown by that parameter holds. */
    protected static List<Object> listed(FormShowParameter parameter) {
        ListShowParameter list = (ListShowParameter) parameter;
        return Store.query(list.getBillFormId(), "id", new QFilter[]{list.getListFilterParameter().getFilter()})
                .stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    protected static Date day(int offset) {
        return new Date(System.currentTimeMillis() + offset * 86_400_000L);
    }
}
