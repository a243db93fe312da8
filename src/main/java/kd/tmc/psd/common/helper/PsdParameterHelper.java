package kd.tmc.psd.common.helper;

import kd.bos.entity.AppMetadataCache;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

/**
 * 付款排程应用参数
 */
public class PsdParameterHelper {

    /**
     * Reads a boolean parameter of the "psd" app for the org.
     */
    public static boolean getAppBoolParameter(Long orgId, String key) {
        String appId = AppMetadataCache.getAppInfo("psd").getId();
        return (boolean) TmcParameterHelper.getAppParameter(appId, orgId, key);
    }
}
