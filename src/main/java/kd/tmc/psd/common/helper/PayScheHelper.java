package kd.tmc.psd.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.psd.common.model.ActualApplyAmtParam;

/**
 * 付款排程金额工具
 */
public class PayScheHelper {

    /**
     * 间接标价
     */
    private static final String INDIRECT_QUOTATION = "1";

    /**
     * The applied amount in the settlement currency: multiplied by the exchange rate under direct
     * quotation, divided by it under indirect quotation, rounded to the amount precision of the pay
     * currency (bd_currency.amtprecision).
     */
    public static BigDecimal getActualApplyAmt(ActualApplyAmtParam param) {
        DynamicObject currency = QueryServiceHelper.queryOne("bd_currency", "amtprecision",
                new QFilter("id", "=", param.getPayCurrencyId()).toArray());
        int precision = currency.getInt("amtprecision");
        if (INDIRECT_QUOTATION.equals(param.getQuotation())) {
            return param.getApplyAmt().divide(param.getExchangerate(), precision, RoundingMode.HALF_UP);
        }
        return param.getApplyAmt().multiply(param.getExchangerate()).setScale(precision, RoundingMode.HALF_UP);
    }

    /**
     * 是否负数金额
     */
    public static boolean isNegativeAmt(BigDecimal amount) {
        return amount.signum() < 0;
    }
}
