/* Stand-in of the shared treasury module (see README): the orgs a user is granted. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.host.Host;

public class TmcOrgDataHelper {
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        return Host.grantedOrgs(userId, entity, permItem);
    }
}
