/*
 * One row's identity, payee, currencies, signed amounts, status and rate data, as plain getters
 * and setters. The split handler copies models through JSON, sums their amounts, and sets amount
 * or draftAmt according to the fund and draft modes. PayScheDataTransfer moves a subset of these
 * fields to and from a grid row, so the other fields exist only in the model.
 */
package kd.tmc.psd.business.service.paysche.data.calc;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.List;

/**
 * 排程计算模型: one schedule row of a plan, handed between pages as JSON.
 */
public class PayScheCalcModel {
    /** 排程记录id */
    private Long id;
    /** 汇总id */
    private Long summaryId;
    /** 是否归档合并 */
    private boolean archiveMerger;
    /** 排程单号 */
    private String scheNumber;
    /** 组织 */
    private Long orgId;
    /** 收款人 */
    private String payeeName;
    /** 收款账号 */
    private String payeeBankNum;
    /** 收款银行 */
    private String payeeBankName;
    /** 申请结算方式 */
    private Long applySettlementTypeId;
    /** 申请币种 */
    private Long applyCurrencyId;
    /** 付款币种 */
    private Long currencyId;
    /** 申请金额 */
    private BigDecimal applyAmt;
    /** 结算金额（资金计划） */
    private BigDecimal amount;
    /** 结算金额（草稿箱） */
    private BigDecimal draftAmt;
    /** 排程状态 */
    private String scheStatus;
    /** 换算方式 */
    private String quotation;
    /** 汇率 */
    private BigDecimal exchangeRate;

    /**
     * Builds a new model from JSON through its no-argument constructor and setters. The split
     * handler pairs this with JSON.toJSONString to get an independent copy.
     */
    public static PayScheCalcModel deserialize(String json) {
        return JSON.parseObject(json, PayScheCalcModel.class);
    }

    /**
     * Writes the whole list as one JSON array string.
     */
    public static String serializeList(List<PayScheCalcModel> models) {
        return JSON.toJSONString(models);
    }

    /**
     * The split handler matches rows by this id, and rows it adds get a freshly generated one.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public boolean isArchiveMerger() {
        return archiveMerger;
    }

    public void setArchiveMerger(boolean archiveMerger) {
        this.archiveMerger = archiveMerger;
    }

    public String getScheNumber() {
        return scheNumber;
    }

    public void setScheNumber(String scheNumber) {
        this.scheNumber = scheNumber;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public String getPayeeBankNum() {
        return payeeBankNum;
    }

    public void setPayeeBankNum(String payeeBankNum) {
        this.payeeBankNum = payeeBankNum;
    }

    public String getPayeeBankName() {
        return payeeBankName;
    }

    public void setPayeeBankName(String payeeBankName) {
        this.payeeBankName = payeeBankName;
    }

    public Long getApplySettlementTypeId() {
        return applySettlementTypeId;
    }

    public void setApplySettlementTypeId(Long applySettlementTypeId) {
        this.applySettlementTypeId = applySettlementTypeId;
    }

    public Long getApplyCurrencyId() {
        return applyCurrencyId;
    }

    public void setApplyCurrencyId(Long applyCurrencyId) {
        this.applyCurrencyId = applyCurrencyId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    /**
     * This amount is signed. The split handler sums it across rows and compares the sum with the
     * plan's amount using compareTo, so scale does not matter.
     */
    public BigDecimal getApplyAmt() {
        return applyAmt;
    }

    public void setApplyAmt(BigDecimal applyAmt) {
        this.applyAmt = applyAmt;
    }

    /**
     * On added split rows this holds the actual amount only when fund scheduling is on, and is
     * otherwise 0.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * On added split rows this holds the actual amount only when draft scheduling is on, and is
     * otherwise 0.
     */
    public BigDecimal getDraftAmt() {
        return draftAmt;
    }

    public void setDraftAmt(BigDecimal draftAmt) {
        this.draftAmt = draftAmt;
    }

    /**
     * This value, the currency, the quotation and the exchange rate are the inputs the split
     * handler passes when it derives the actual amount of a new row.
     */
    public String getScheStatus() {
        return scheStatus;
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

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
