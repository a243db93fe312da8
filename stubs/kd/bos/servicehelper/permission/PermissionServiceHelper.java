/* Stand-in of the form platform (see README): answers from the grants held by the host. */
package kd.bos.servicehelper.permission;

import kd.bos.host.Host;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, long orgId, String entity, String permItem) {
        return Host.hasPermission(userId, orgId, entity, permItem);
    }
}
