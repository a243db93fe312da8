/*
 * Hands out a new PayScheService on each call, so fund and draft flags set on one never reach
 * another caller.
 */
package kd.tmc.psd.business.service.paysche.service;

import kd.tmc.psd.business.service.paysche.IPayScheService;
import kd.tmc.psd.business.service.paysche.PayScheService;

/**
 * 付款排程服务工厂
 */
public class PayScheServiceFactory {

    public static IPayScheService getPayScheService() {
        return new PayScheService();
    }
}
