package kd.hrmp.hrpi.business.domian.service;

import kd.hrmp.hrpi.common.model.charge.SynChargeToUserModel;

/**
 * @description 负责人同步到用户的负责部门
 */
public interface ISynChargeToUserService {
    /**
     * 用户在负责人的行政组织上标记为负责人
     */
    void addCharge(SynChargeToUserModel model);

    /**
     * 取消用户在负责人的行政组织上的负责人标记
     */
    void removeCharge(SynChargeToUserModel model);
}
