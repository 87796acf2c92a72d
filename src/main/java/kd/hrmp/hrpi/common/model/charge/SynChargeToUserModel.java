/*
 * Mutable holder of the charge records that SynChargeToUserServiceImpl syncs to users; the list
 * starts null and has to be set before the model is passed on.
 */
package kd.hrmp.hrpi.common.model.charge;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @description 负责人同步到用户的参数
 */
public class SynChargeToUserModel {
    private List<DynamicObject> chargePersonList;

    public List<DynamicObject> getChargePersonList() {
        return chargePersonList;
    }

    public void setChargePersonList(List<DynamicObject> chargePersonList) {
        this.chargePersonList = chargePersonList;
    }
}
