package kd.hrmp.hrpi.business.application.charge;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.business.application.impl.charge.ChargePersonParam;
import kd.hrmp.hrpi.common.enums.ChangeSourceEnum;

/**
 * @description 负责人应用服务
 */
public interface IChargeApplication {
    /**
     * 新增负责人，记录为生效状态
     */
    void addChargePerson(ChargePersonParam param);

    /**
     * 移除负责人，记录为已移除状态
     */
    void removeChargePerson(ChargePersonParam param);

    /**
     * 修改负责人
     */
    void modifyChargePerson(DynamicObject chargePerson, ChangeSourceEnum changeSource);
}
