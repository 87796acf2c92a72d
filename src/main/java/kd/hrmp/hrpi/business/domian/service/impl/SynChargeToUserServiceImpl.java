/*
 * Sets or clears the isincharge flag on the bos_user department entries that match each charge
 * record's admin org. addCharge and removeCharge differ only in the boolean passed on.
 */
package kd.hrmp.hrpi.business.domian.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.business.domian.service.ISynChargeToUserService;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;
import kd.hrmp.hrpi.common.model.charge.SynChargeToUserModel;

/**
 * @description 负责人同步到人员对应用户的部门分录
 */
public class SynChargeToUserServiceImpl implements ISynChargeToUserService, HRPIChargePersonConstants {

    @Override
    public void addCharge(SynChargeToUserModel model) {
        setInCharge(model, true);
    }

    @Override
    public void removeCharge(SynChargeToUserModel model) {
        setInCharge(model, false);
    }

    private void setInCharge(SynChargeToUserModel model, boolean inCharge) {
        HRBaseServiceHelper userHelper = new HRBaseServiceHelper(BOS_USER);
        // Each record costs its own query and update; a model whose list was never set throws
        // NullPointerException here.
        for (DynamicObject chargePerson : model.getChargePersonList()) {
            long adminOrgId = chargePerson.getLong("adminorg.id");
            // 人员对应的用户，按工号匹配
            DynamicObject[] users = userHelper.query("entryentity",
                    new QFilter[]{new QFilter("number", QCP.equals, chargePerson.getString("chargeperson.person.number"))});
            for (DynamicObject user : users) {
                // Only entries whose dpt id equals the record's org change; entries for other orgs
                // keep their flag.
                user.getDynamicObjectCollection("entryentity").stream()
                        .filter(entry -> entry.getLong("dpt.id") == adminOrgId)
                        .forEach(entry -> entry.set("isincharge", inCharge));
            }
            // Users are written back even when no entry matched; with no matching user the array
            // is empty.
            userHelper.update(users);
        }
    }
}
