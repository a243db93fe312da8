/* Stand-in of the shared treasury module (see README): runs operations through the platform. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {
    public static OperationResult execOperate(String operateKey, String entity, Object[] ids, OperateOption option) {
        return OperationServiceHelper.executeOperate(operateKey, entity, ids, option);
    }

    /** The errors of a result, one a line. */
    public static String decodeErrorMsg(OperationResult result) {
        return String.join("\n", result.getErrors());
    }
}
