/* Stand-in of the form platform (see README): loads records from the in-memory store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        DynamicObject[] found = Store.load(entity, new Object[]{pk}, fields);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return Store.load(type.getName(), pks, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.load(entity, fields, filters);
    }
}
