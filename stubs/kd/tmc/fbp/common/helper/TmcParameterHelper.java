/* Stand-in of the shared treasury module (see README): app parameters as set in the host. */
package kd.tmc.fbp.common.helper;

import kd.bos.host.Host;

public class TmcParameterHelper {
    public static Object getAppParameter(String appId, Long orgId, String key) {
        return Host.getParameter(appId, orgId, key);
    }
}
