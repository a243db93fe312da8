/*
 * Holds four split totals as final values. PayScheSplitHandler.updateSummary builds it: a plan of
 * 100 with rows of 60 and 30 gives scheAmt 90 and splitBalance 10.
 */
package kd.tmc.psd.business.service.paysche.data.sum;

import java.math.BigDecimal;

/**
 * 拆分汇总: the plan's applied amount, the rows' sum, their difference, and the settlement amount
 * left.
 */
public class PayScheSplitSumData {
    private final BigDecimal billAmt;
    private final BigDecimal scheAmt;
    private final BigDecimal splitBalance;
    private final BigDecimal balance;

    public PayScheSplitSumData(BigDecimal billAmt, BigDecimal scheAmt, BigDecimal splitBalance, BigDecimal balance) {
        this.billAmt = billAmt;
        this.scheAmt = scheAmt;
        this.splitBalance = splitBalance;
        this.balance = balance;
    }

    public BigDecimal getBillAmt() {
        return billAmt;
    }

    public BigDecimal getScheAmt() {
        return scheAmt;
    }

    public BigDecimal getSplitBalance() {
        return splitBalance;
    }

    public BigDecimal getBalance() {
        return balance;
    }
}
