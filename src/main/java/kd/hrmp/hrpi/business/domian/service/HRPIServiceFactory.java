/*
 * Holds a single SynChargeToUserServiceImpl, created when the class loads and shared through a
 * public static field.
 */
package kd.hrmp.hrpi.business.domian.service;

import kd.hrmp.hrpi.business.domian.service.impl.SynChargeToUserServiceImpl;

/**
 * @description 领域服务实例
 */
public class HRPIServiceFactory {
    public static final ISynChargeToUserService synChargeToUserService = new SynChargeToUserServiceImpl();
}
