/*
 * Looks up hrpi_pernontsprop rows by person id and loads only the person reference; a person
 * without such a row is absent from the result.
 */
package kd.hrmp.hrpi.business.domian.repository;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;

/**
 * @description 人员信息仓储
 */
public class HRPIPersonRepository {

    /**
     * 查询人员的非时序属性
     */
    public static DynamicObject[] listPernontsprops(List<Long> personIds) {
        return new HRBaseServiceHelper(HRPIChargePersonConstants.HRPI_PERNONTSPROP).query("person",
                new QFilter[]{new QFilter("person", QCP.in, personIds)});
    }
}
