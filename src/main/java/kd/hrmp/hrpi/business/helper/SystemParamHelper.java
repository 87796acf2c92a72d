/*
 * Reads the per-org choosechargeperson flag from hrpi_sysparam; an org with no row answers false.
 */
package kd.hrmp.hrpi.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;

/**
 * @description 组织的系统参数
 */
public class SystemParamHelper {

    /**
     * 是否允许选择其他组织的人员为负责人，未设置为否
     */
    public static boolean getChooseChargePersonParameter(long orgId) {
        DynamicObject[] params = new HRBaseServiceHelper(HRPIChargePersonConstants.HRPI_SYSPARAM).query("choosechargeperson",
                new QFilter[]{new QFilter("org", QCP.equals, orgId)});
        // Only the first row counts if the org has several; its value is parsed as a string, so
        // only "true", in any case, gives true.
        return params.length > 0 && Boolean.parseBoolean(params[0].getString("choosechargeperson"));
    }
}
