/*
 * Checks charge person records before they are saved and adds a fatal error for each rule they
 * break. validate first collects the admin org ids, the ids from each record's mulperson entries
 * and the ids of records already stored. It then runs one query for existing charge person rows
 * and groups them by chargeperson id. Each record is then checked in turn: its effective date
 * against the org establishment date and posting start dates, its period against overlapping
 * existing rows, and its persons for postings in another admin org. During imports, a separator is
 * finally appended to every error message.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.domian.repository.HRPIChargePersonRepository;
import kd.hrmp.hrpi.business.helper.SystemParamHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;

/**
 * 部门负责人保存保存校验类
 * Validates charge person records before saving: effective dates, overlapping periods with
 * existing records, and persons posted outside the organization.
 */
public class ChargePersonValidator extends AbstractValidator implements HRPIChargePersonConstants {
    /**
     * Used only for the single query in validate.
     */
    private HRPIChargePersonRepository chargePersonRepository = HRPIChargePersonRepository.getInstance();
    private static final Log LOGGER = LogFactory.getLog(ChargePersonValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        //部门人员ID
        Set<Long> depEmpIds = Sets.newHashSetWithExpectedSize(16);
        //行政组织IDs
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        // Ids of the records being saved that already exist; new records carry id 0 and are left
        // out.
        Set<Long> ids = Sets.newHashSetWithExpectedSize(16);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject chargePersonDyn = dataEntity.getDataEntity();
            adminOrgIds.add(chargePersonDyn.getLong("adminorg.id"));
            DynamicObjectCollection mulPersons = chargePersonDyn.getDynamicObjectCollection("mulperson");
            if (!CollectionUtils.isEmpty(mulPersons)) {
                depEmpIds.addAll(mulPersons.stream().map(x -> x.getLong("fbasedataid.id")).collect(Collectors.toSet()));
            }

            long id = chargePersonDyn.getLong("id");
            if (id != 0) {
                ids.add(id);
            }
        }

        // These are the fields that checkVersionInfo and overlaps read from the existing rows.
        String selectField = "chargeperson, effdt, leffdt, datastatus";
        QFilter filter = null;
        // Excluding the records being saved keeps a record from clashing with its own stored
        // version; when every record is new, filter stays null.
        if (!CollectionUtils.isEmpty(ids)) {
            filter = new QFilter("id", QCP.not_in, ids);
        }
        // 已存在负责人的部门人员信息
        DynamicObject[] chargePersonInfoArr = chargePersonRepository.queryChargeByDepEmpAndAdminOrg(selectField, depEmpIds, adminOrgIds, filter);
        //分组 key 部门人员ID
        Map<Long, List<DynamicObject>> depEmpGroupMap = Arrays.stream(chargePersonInfoArr).collect(Collectors.groupingBy(chargePerson -> chargePerson.getLong("chargeperson.id")));
        // All three checks run for every record, so errors accumulate instead of stopping at the
        // first one.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkEffDate(dataEntity);
            checkVersionInfo(dataEntity, depEmpGroupMap);
            checkOutChargePerson(dataEntity);
        }

        wrapErrorMsg();
    }

    /**
     * 跨组织设置负责人校验
     */
    private void checkOutChargePerson(ExtendedDataEntity dataEntity) {
        DynamicObject chargePersonDyn = dataEntity.getDataEntity();
        long adminOrgId = chargePersonDyn.getLong("adminorg.id");
        DynamicObjectCollection depEmpInfos = chargePersonDyn.getDynamicObjectCollection("mulperson");
        // Keeps only the entries whose posting admin org differs from the record's own admin org.
        List<DynamicObject> outerChargePersonList = depEmpInfos.stream().filter(depEmpInfo -> {
            long depempAdminOrgId = depEmpInfo.getLong("fbasedataid.adminorg.id");
            return adminOrgId != depempAdminOrgId;
        }).collect(Collectors.toList());
        // The parameter is looked up by the org that owns the admin org, not by the admin org id
        // itself.
        long orgId = chargePersonDyn.getLong("adminorg.org.id");
        boolean chooseChargePersonParameter = SystemParamHelper.getChooseChargePersonParameter(orgId);

        LOGGER.info("checkOutChargePerson#adminOrgId={},outerChargePersonList.size={},chooseChargePersonParameter={}", adminOrgId, outerChargePersonList.size(), chooseChargePersonParameter);

        // Persons posted in another org are accepted only when the parameter is true; otherwise
        // each such person gets a separate error.
        if (!CollectionUtils.isEmpty(outerChargePersonList) && !chooseChargePersonParameter) {
            for (DynamicObject dy : outerChargePersonList) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("人员[%1$s/%2$s]没有任职在行政组织[%3$s]上，无法设置为该组织的部门负责人;", "ImportChargePersonValidator_0", "hrmp-hrpi-opplugin",
                                new Object[]{dy.getString("fbasedataid.person.number"), dy.getString("fbasedataid.person.name"), chargePersonDyn.getString("adminorg.name")}));
            }
        }
    }

    /**
     * 错误信息追加分号
     */
    private void wrapErrorMsg() {
        // Runs only when the importtype option variable is set; ordinary saves keep their messages
        // unchanged.
        if (HRStringUtils.isEmpty(getOption().getVariables().get("importtype"))) {
            return;
        }
        ValidateResult result = getValidateResult();
        if (result == null) {
            return;
        }

        List<OperateErrorInfo> errorInfoList = result.getAllErrorInfo();
        if (CollectionUtils.isEmpty(errorInfoList)) {
            return;
        }
        String separator = ResManager.loadKDString(";", "ChargePersonValidator_10", "hrmp-hrpi-opplugin");
        // Appends the separator to every error already in the result, including those added by the
        // checks above.
        errorInfoList.forEach(info -> info.setMessage(info.getMessage() + separator));

    }

    /**
     * Adds an error when effdt is earlier than the admin org's establishment date, or earlier than
     * the posting start date of any listed person.
     */
    private void checkEffDate(ExtendedDataEntity dataEntity) {
        DynamicObject chargePersonDyn = dataEntity.getDataEntity();
        Date effDt = chargePersonDyn.getDate("effdt");
        Date establishmentDate = chargePersonDyn.getDate("adminorg.establishmentdate");
        // before is strict, so an effective date equal to the establishment date passes.
        if (effDt.before(establishmentDate)) {
            addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("生效日期应晚于或等于行政组织的成立日期“%1$s”。","ChargePersonValidator_0", "hrmp-hrpi-opplugin"
            ), HRDateTimeUtils.format(establishmentDate, DatePattern.YYYY_MM_DD.getValue())));

        }
        DynamicObjectCollection mulPersons = chargePersonDyn.getDynamicObjectCollection("mulperson");
        // Each person's posting start date is checked on its own, so one record can collect
        // several errors.
        mulPersons.forEach(person -> {
            Date startDate = person.getDate("fbasedataid.startdate");
            if (effDt.before(startDate)) {
                addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("生效日期应晚于或等于“%1$s”当前任职的开始日期“%2$s”。",
                        "ChargePersonValidator_1", "hrmp-hrpi-opplugin"),
                        person.getString("fbasedataid.person.name"),
                        HRDateTimeUtils.format(startDate, DatePattern.YYYY_MM_DD.getValue())));
            }
        });
    }

    /**
     * For each listed person, reports every existing row for that person whose period overlaps
     * this record's effdt to leffdt range.
     */
    private void checkVersionInfo(ExtendedDataEntity dataEntity, Map<Long, List<DynamicObject>> depEmpGroupMap) {
        DynamicObject chargePersonDyn = dataEntity.getDataEntity();
        Date currentEffDt = chargePersonDyn.getDate("effdt");
        Date lEffDate = chargePersonDyn.getDate("leffdt");
        DynamicObjectCollection depEmpInfos = chargePersonDyn.getDynamicObjectCollection("mulperson");
        for (DynamicObject depEmpInfo : depEmpInfos) {
            // A person with no existing rows has nothing to overlap and is skipped.
            List<DynamicObject> chargePersonInfos = depEmpGroupMap.get(depEmpInfo.getLong("fbasedataid.id"));
            if (CollectionUtils.isEmpty(chargePersonInfos)) {
                continue;
            }
            // A new period from day 10 to day 20 overlaps an existing row from day 5 to day 12,
            // since 10 < 12 and 5 < 20, so an error is added.
            chargePersonInfos.stream().filter(chargePerson -> overlaps(chargePerson, currentEffDt, lEffDate)).forEach(chargePerson -> {
                String dataStatus = chargePerson.getString("datastatus");
                String personName = chargePerson.getString("chargeperson.person.name");
                // A datastatus of "1" gets a message without dates; any other status gets a
                // message naming the shared period.
                if ("1".equals(dataStatus)) {
                    addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s已为该部门负责人，无需重复添加。","ChargePersonValidator_2", "hrmp-hrpi-opplugin"),personName));
                } else {
                    // The reported period starts at the later of the two effective dates and ends
                    // at the existing row's leffdt; for example, a new row from day 10 against an
                    // existing row from day 5 reports day 10 as the start.
                    String effDt = HRDateTimeUtils.format(currentEffDt.compareTo(chargePerson.getDate("effdt")) > 0 ? currentEffDt : chargePerson.getDate("effdt"), "yyyy-MM-dd");
                    String lEffDt = HRDateTimeUtils.format(chargePerson.getDate("leffdt"), "yyyy-MM-dd");
                    addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("%1$s在[%2$s，%3$s]期间已为该部门负责人，无需重复添加。",
                            "ChargePersonValidator_3", "hrmp-hrpi-opplugin"),
                            personName, effDt, lEffDt));
                }
            });
        }
    }

    /**
     * 判断周期是否有交集
     *
     * @param dy        部门负责人已存在的信息
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @return 是否有交集
     */
    private boolean overlaps(DynamicObject dy, Date startDate, Date endDate) {
        // Both comparisons are strict, so periods that only touch end to start do not count: a new
        // period from day 10 to day 20 against an existing one from day 5 to day 10 gives 10 < 10,
        // which is false.
        return startDate.compareTo(dy.getDate("leffdt")) < 0 && dy.getDate("effdt").compareTo(endDate) < 0;
    }


}
