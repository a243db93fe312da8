/* Stand-in of the form platform (see README): runs an operation through the host, which records it. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, Object[] ids, OperateOption option) {
        return Host.runOperation(null, operateKey, entity, ids, option);
    }
}
