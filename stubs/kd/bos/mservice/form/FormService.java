/* Stand-in of the form platform (see README): runs an operation on an open page, found by its page id. */
package kd.bos.mservice.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Host;

public class FormService {
    public OperationResult invokeOperationFromService(String pageId, String operateKey, OperateOption option) {
        return Host.page(pageId).invokeOperation(operateKey, option);
    }
}
