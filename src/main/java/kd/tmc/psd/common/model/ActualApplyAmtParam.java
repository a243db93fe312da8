/*
 * Mutable holder read by PayScheHelper.getActualApplyAmt, which takes the applied amount, the pay
 * currency id for its precision lookup, the quotation flag and the exchange rate from it. All four
 * must be set before that call, since the helper dereferences each of them.
 */
package kd.tmc.psd.common.model;

import java.math.BigDecimal;

/**
 * 实际申请金额参数: the applied amount of a schedule row with the currency data that turns it
 * into the settlement currency.
 */
public class ActualApplyAmtParam {
    private BigDecimal applyAmt;
    private Long payCurrencyId;
    private String scheStatus;
    /**
     * Compared with "1" by the helper: "1" divides the amount by the rate, and any other value,
     * null included, multiplies by it.
     */
    private String quotation;
    private BigDecimal exchangerate;

    public BigDecimal getApplyAmt() {
        return applyAmt;
    }

    public void setApplyAmt(BigDecimal applyAmt) {
        this.applyAmt = applyAmt;
    }

    public Long getPayCurrencyId() {
        return payCurrencyId;
    }

    public void setPayCurrencyId(Long payCurrencyId) {
        this.payCurrencyId = payCurrencyId;
    }

    public void setScheStatus(String scheStatus) {
        this.scheStatus = scheStatus;
    }

    public String getQuotation() {
        return quotation;
    }

    public void setQuotation(String quotation) {
        this.quotation = quotation;
    }

    public BigDecimal getExchangerate() {
        return exchangerate;
    }

    public void setExchangerate(BigDecimal exchangerate) {
        this.exchangerate = exchangerate;
    }
}
