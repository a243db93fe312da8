/*
 * Collects error messages together with an optional value. Callers add messages through the live
 * list that getErrMsgList returns.
 */
package kd.tmc.psd.business.service.paysche.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 排程处理结果: succeeds when no error was collected.
 */
public class PayScheProcessResult<T> {
    private final List<String> errMsgList = new ArrayList<>();
    private T result;

    /**
     * Answers true when there are no messages, even if no result was set.
     */
    public boolean isSuccess() {
        return errMsgList.isEmpty();
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public List<String> getErrMsgList() {
        return errMsgList;
    }
}
