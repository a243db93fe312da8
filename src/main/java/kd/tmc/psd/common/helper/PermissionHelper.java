package kd.tmc.psd.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限工具
 */
public class PermissionHelper {

    /**
     * 查看权限项
     */
    private static final String VIEW_PERMISSION_ITEM = "47150e89000000ac";

    /**
     * Whether the current user holds the permission item on the entity in the org.
     */
    public static boolean checkCurrentUserPermission(Long orgId, String entity, String permItem) {
        return PermissionServiceHelper.checkPermission(Long.parseLong(RequestContext.get().getUserId()), orgId, entity, permItem);
    }

    /**
     * Whether the current user may view the entity in the org.
     */
    public static boolean hasViewRight(Long orgId, String entity) {
        return checkCurrentUserPermission(orgId, entity, VIEW_PERMISSION_ITEM);
    }
}
