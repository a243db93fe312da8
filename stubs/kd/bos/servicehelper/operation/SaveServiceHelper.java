/* Stand-in of the form platform (see README): saves records to the in-memory store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] records) {
        Store.save(records);
        return records;
    }
}
