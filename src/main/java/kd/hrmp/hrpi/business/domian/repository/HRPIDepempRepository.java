/*
 * Loads hrpi_depemp assignments by person number, reached through the person reference, and can
 * narrow them to admin orgs. Both queries return the same fields, and each call builds a fresh
 * HRBaseServiceHelper.
 */
package kd.hrmp.hrpi.business.domian.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;

/**
 * @description 任职信息仓储
 */
public class HRPIDepempRepository {
    /**
     * Shared field list; a caller that reads another field of the returned rows needs that field
     * added here.
     */
    private static final String DEPEMP_FIELDS = "person, adminorg, position, stdposition, startdate";

    /**
     * 按工号查询人员的全部任职
     */
    public static DynamicObject[] queryDepempByPersonNumber(Collection<String> personNumbers) {
        return new HRBaseServiceHelper(HRPIChargePersonConstants.HRPI_DEPEMP).query(DEPEMP_FIELDS,
                new QFilter[]{new QFilter("person.number", QCP.in, personNumbers)});
    }

    /**
     * 按行政组织和工号查询人员的任职
     */
    public static DynamicObject[] queryByOrgAndPersonNumber(Collection<Long> adminOrgIds, Collection<String> personNumbers) {
        return new HRBaseServiceHelper(HRPIChargePersonConstants.HRPI_DEPEMP).query(DEPEMP_FIELDS,
                new QFilter[]{new QFilter("adminorg", QCP.in, adminOrgIds), new QFilter("person.number", QCP.in, personNumbers)});
    }
}
