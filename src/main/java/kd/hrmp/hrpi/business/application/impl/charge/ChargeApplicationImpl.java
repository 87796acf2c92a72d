/*
 * Persists charge person records for the add, remove and modify paths. It stamps status, main flag
 * and change source as each path needs, then saves through one HRBaseServiceHelper bound to
 * hrpi_chargeperson. Add and remove save the whole list in a single call.
 */
package kd.hrmp.hrpi.business.application.impl.charge;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.application.charge.IChargeApplication;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;
import kd.hrmp.hrpi.common.enums.ChangeSourceEnum;

/**
 * @description 负责人应用服务实现，记录存入负责人实体
 */
public class ChargeApplicationImpl implements IChargeApplication, HRPIChargePersonConstants {
    private final HRBaseServiceHelper chargePersonHelper = new HRBaseServiceHelper(HRPI_CHARGEPERSON);

    @Override
    public void addChargePerson(ChargePersonParam param) {
        DynamicObject[] chargePersons = param.getChargePersonList().toArray(new DynamicObject[0]);
        for (DynamicObject chargePerson : chargePersons) {
            // Status 1 is the value that the repository's effective queries select.
            chargePerson.set("datastatus", "1");
            chargePerson.set("ismain", param.isMainFlag());
            chargePerson.set("changesource", param.getChangeSource().getValue());
        }
        chargePersonHelper.save(chargePersons);
    }

    @Override
    public void removeChargePerson(ChargePersonParam param) {
        DynamicObject[] chargePersons = param.getChargePersonList().toArray(new DynamicObject[0]);
        for (DynamicObject chargePerson : chargePersons) {
            // Status 2 keeps the record but drops it from those queries; the remove test still
            // counts it.
            chargePerson.set("datastatus", "2");
            chargePerson.set("changesource", param.getChangeSource().getValue());
        }
        chargePersonHelper.save(chargePersons);
    }

    @Override
    public void modifyChargePerson(DynamicObject chargePerson, ChangeSourceEnum changeSource) {
        // Only the change source is stamped; datastatus and ismain stay as the caller left them.
        chargePerson.set("changesource", changeSource.getValue());
        chargePersonHelper.save(new DynamicObject[]{chargePerson});
    }
}
