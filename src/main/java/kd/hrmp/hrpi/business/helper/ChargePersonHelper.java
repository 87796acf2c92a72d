/*
 * Two static checks used around charge persons: one trims a list to records already in effect, and
 * the other asks whether an admin org has a leader position.
 */
package kd.hrmp.hrpi.business.helper;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;

/**
 * @description 负责人辅助方法
 */
public class ChargePersonHelper {

    /**
     * 保留已生效的负责人（生效日期不晚于今天）
     */
    public static List<DynamicObject> filterChargePersonList(List<DynamicObject> chargePersonList) {
        // Read once, so every record is judged against the same instant; a record dated today
        // stays, because only effdt after now is dropped.
        Date now = new Date();
        return chargePersonList.stream().filter(chargePerson -> !chargePerson.getDate("effdt").after(now)).collect(Collectors.toList());
    }

    /**
     * 行政组织是否有负责岗位
     */
    public static boolean getCurrentOrgMainDutyPosition(long adminOrgId) {
        // Any hbpm_positionhr row of the org with isleader true makes the result true; no such row
        // gives false.
        return new HRBaseServiceHelper(HRPIChargePersonConstants.HBPM_POSITIONHR).query("isleader",
                new QFilter[]{new QFilter("adminorg", QCP.equals, adminOrgId), new QFilter("isleader", QCP.equals, true)}).length > 0;
    }
}
