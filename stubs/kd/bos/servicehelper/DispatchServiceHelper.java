/* Stand-in of the form platform (see README): calls a service of the platform; only the form service is here. */
package kd.bos.servicehelper;

import kd.bos.dataentity.OperateOption;
import kd.bos.mservice.form.FormService;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if (!"FormService".equals(serviceName) || !"invokeOperationFromService".equals(methodName)) {
            throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
        return new FormService().invokeOperationFromService((String) params[0], (String) params[1], (OperateOption) params[2]);
    }
}
