/*
 * A mutable holder for an org id, a dimension type string and a period type id. It has no logic,
 * and any field left unset stays null.
 */
package kd.tmc.psd.business.service.paysche.data;

/**
 * 排程处理器信息, handed between pages as JSON.
 */
public class PayScheProcessorInfo {
    private Long orgId;
    private String dimType;
    private Long periodTypeId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }
}
