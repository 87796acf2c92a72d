/*
 * Reads hrpi_chargeperson records through one shared singleton and its service helper, in three
 * shapes. The first is the effective records of some assignments in one org. The second is records
 * in effect on a date across several orgs. The third is records of any status for assignments and
 * orgs, with an optional extra filter.
 */
package kd.hrmp.hrpi.business.domian.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;

/**
 * @description 负责人信息仓储
 */
public class HRPIChargePersonRepository implements HRPIChargePersonConstants {
    /**
     * Created eagerly when the class loads, so every caller shares one instance and one helper.
     */
    private static final HRPIChargePersonRepository INSTANCE = new HRPIChargePersonRepository();
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HRPI_CHARGEPERSON);

    public static HRPIChargePersonRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 查询任职在该行政组织下的生效负责人，带移除时回写的字段
     */
    public DynamicObject[] loadEffByDepEmp(Set<Long> depEmpIds, long adminOrgId) {
        // All filters apply together, so a record must match the assignment set, the single org
        // and status 1.
        return serviceHelper.query("adminorg, chargeperson, pernontsprop, effdt, leffdt, explain, datastatus, ismain, changesource",
                new QFilter[]{new QFilter("chargeperson", QCP.in, depEmpIds), new QFilter("adminorg", QCP.equals, adminOrgId),
                        new QFilter("datastatus", QCP.equals, "1")});
    }

    /**
     * 查询行政组织在该日期生效的负责人
     */
    public DynamicObject[] queryEffChargeByOrgId(String fields, List<Long> adminOrgIds, Date date) {
        // Both date bounds are inclusive. For the date 2024-06-01, a record from 2024-01-01 to the
        // maximum end date matches, while one ending on 2024-05-31 does not.
        return serviceHelper.query(fields, new QFilter[]{new QFilter("adminorg", QCP.in, adminOrgIds),
                new QFilter("datastatus", QCP.equals, "1"), new QFilter("effdt", QCP.less_equals, date),
                new QFilter("leffdt", QCP.large_equals, date)});
    }

    /**
     * 查询任职在行政组织下任意状态的负责人，filter不为空时一并过滤
     */
    public DynamicObject[] queryChargeByDepEmpAndAdminOrg(String fields, Collection<Long> depEmpIds, Collection<Long> adminOrgIds, QFilter filter) {
        QFilter depEmpFilter = new QFilter("chargeperson", QCP.in, depEmpIds);
        QFilter adminOrgFilter = new QFilter("adminorg", QCP.in, adminOrgIds);
        // A null filter leaves only the assignment and org conditions, so removed records come
        // back too; a non-null filter is added as a third condition.
        return serviceHelper.query(fields, filter == null ? new QFilter[]{depEmpFilter, adminOrgFilter}
                : new QFilter[]{depEmpFilter, adminOrgFilter, filter});
    }
}
