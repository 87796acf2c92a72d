/*
 * Saves charge persons through the charge application instead of the platform's default save,
 * which is cancelled. The operation key and import flag pick one of three paths. On
 * "donothing_savenew" one record is built per dep-emp selected on the form. On import the incoming
 * rows are enriched with non-time-sliced person properties. On "save" the first entity is modified
 * in place. Both add paths choose the third ChargePersonParam flag from whether the selected
 * persons belong to the target organization, and failing that, whether that organization already
 * has effective charges or a main duty position. chargePersonList carries the added records to
 * afterExecuteOperationTransaction, which syncs them to users; the "save" path does not assign it.
 */
package kd.hrmp.hrpi.opplugin.web;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.business.application.charge.IChargeApplication;
import kd.hrmp.hrpi.business.application.impl.charge.ChargeApplicationImpl;
import kd.hrmp.hrpi.business.application.impl.charge.ChargePersonParam;
import kd.hrmp.hrpi.business.domian.repository.HRPIChargePersonRepository;
import kd.hrmp.hrpi.business.domian.repository.HRPIPersonRepository;
import kd.hrmp.hrpi.business.domian.service.HRPIServiceFactory;
import kd.hrmp.hrpi.business.domian.service.ISynChargeToUserService;
import kd.hrmp.hrpi.business.helper.ChargePersonHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;
import kd.hrmp.hrpi.common.enums.ChangeSourceEnum;
import kd.hrmp.hrpi.common.model.charge.SynChargeToUserModel;
import kd.hrmp.hrpi.opplugin.web.validator.ChargePersonValidator;
import kd.hrmp.hrpi.opplugin.web.validator.ImportChargePersonValidator;

/**
 * @description 负责人员保存操作
 */
public class ChargePersonSaveOp extends HRDataBaseOp implements HRPIChargePersonConstants {
    private final IChargeApplication chargeApplication = new ChargeApplicationImpl();
    private final ISynChargeToUserService synChargeToUserService = HRPIServiceFactory.synChargeToUserService;
    private List<DynamicObject> chargePersonList;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // On import the import validator is added and two option variables are set before the
        // common validator.
        if (isImport()) {
            e.addValidator(new ImportChargePersonValidator());
            // 数据导入时设置业务应用标识位homs
            getOption().setVariableValue("currbizappid", "homs");
            // 数据导入时跳过数据权限校验
            getOption().setVariableValue("skipCheckDataPermission", "true");
        }
        // ChargePersonValidator is added on every path, import or not.
        e.addValidator(new ChargePersonValidator());
    }

    /**
     * 判断操作是否是数据导入
     * @return true是 false否
     */
    private boolean isImport() {
        // Any non-empty "importtype" option variable marks the operation as an import.
        return !HRStringUtils.isEmpty(getOption().getVariables().get("importtype"));
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        // 取消平台默认的保存，由负责人应用服务处理
        args.setCancelOperation(true);
        // 当前指定范围负责人信息
        DynamicObject[] dataEntities = args.getDataEntities();
        // The key "donothing_savenew" is tested before isImport, so an import carrying that key
        // still takes this branch.
        if ("donothing_savenew".equals(operationKey)) {
            // A new list is created on each call, so records from an earlier call are not carried
            // over.
            chargePersonList = Lists.newArrayListWithExpectedSize(16);
            // 当前指定范围负责人信息
            DynamicObject dynamicObject = dataEntities[0];
            long adminOrgId = dynamicObject.getLong("adminorg.id");
            // 从页面获取人员列表
            DynamicObjectCollection depEmpInfos = dynamicObject.getDynamicObjectCollection("mulperson");

            // 新增前先校验所指定的可系统管理的人员是否存在其他范围负责人信息,只要集团个数大于1则表示其他范围存在负责人信息
            Set<Long> personIds = depEmpInfos.stream().map(depEmpInfo -> depEmpInfo.getLong("fbasedataid.person.id")).collect(Collectors.toSet());
            // Collects the organization of each selected dep-emp, compared below with the target
            // organization.
            Set<Long> adminOrgIds = depEmpInfos.stream().map(depEmpInfo -> depEmpInfo.getLong("fbasedataid.adminorg.id")).collect(Collectors.toSet());
            // 查询可管理人员的相关信息
            DynamicObject[] perNonTsPropArr = HRPIPersonRepository.listPernontsprops(new ArrayList<>(personIds));
            // When two property records share a person id the merge keeps the first; persons
            // without a record get null from the map later.
            Map<Long, DynamicObject> perNonTsPropInfoMap =
                    Arrays.stream(perNonTsPropArr)
                            .collect(Collectors.toMap(perNonTsProp -> perNonTsProp.getLong("person.id"), perNonTsProp -> perNonTsProp, (o1, o2) -> o1));
            // 创建人员信息
            depEmpInfos.forEach(depEmpInfo -> {
                // Each record starts as a copy of the form entity, then gets its own charge
                // person, person properties and the maximum end date as its end date.
                DynamicObject chargePerson = new DynamicObject(dynamicObject.getDynamicObjectType());
                HRDynamicObjectUtils.copy(dynamicObject,chargePerson);
                chargePerson.set("chargeperson", depEmpInfo.get("fbasedataid"));
                DynamicObject perNonProp = perNonTsPropInfoMap.get(depEmpInfo.getLong("fbasedataid.person.id"));
                chargePerson.set("pernontsprop", perNonProp);
                chargePerson.set("leffdt",HRBaseUtils.getMaxEndDate());
                chargePersonList.add(chargePerson);
            });

            // 判断页面选中负责人是属于当前新增负责人的行政组织还是离职组织
            if(adminOrgIds.contains(adminOrgId)){
                if(adminOrgIds.size() == 1){
                    // 其他范围不含负责人，直接添加
                    chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList,ChangeSourceEnum.MANUAL_ENTRY,true));
                } else {
                    // 其他范围存在负责人，则不需要设置主负责人标识。
                    chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList,ChangeSourceEnum.MANUAL_ENTRY,false));
                }
            } else { // 所指定负责人属于离职范围的组织
                // 判断当前行政组织下是否已经存在生效负责人，包括主要负责人标识状态为否的。若返回有负责人，则不需要将当前负责人设置为主要负责人
                DynamicObject[] chargePersonInfoArr = HRPIChargePersonRepository.getInstance().queryEffChargeByOrgId("chargeperson", Collections.singletonList(adminOrgId), new Date());
                // Example: one selected person, no effective charge in the organization and no
                // main duty position gives 1 + 0 <= 1 and passes true; two selected persons, or
                // one existing charge, pass false.
                if (depEmpInfos.size() + chargePersonInfoArr.length <= 1 && !ChargePersonHelper.getCurrentOrgMainDutyPosition(adminOrgId)) {
                    // 当前所指定的离职范围无负责人，则设置当前负责人为主要负责人
                    chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList, ChangeSourceEnum.MANUAL_ENTRY, true));
                } else {
                    // 所指定的离职范围存在负责人，则不需要设置主要负责人标识。
                    chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList, ChangeSourceEnum.MANUAL_ENTRY, false));
                }
            }
        } else if (isImport()) {
            importData(dataEntities);
        } else if ("save".equals(operationKey)) {
            // Only the first entity is modified; chargePersonList is not assigned here.
            chargeApplication.modifyChargePerson(dataEntities[0],ChangeSourceEnum.MANUAL_ENTRY);
        }
    }

    /**
     * 数据导入
     * @param dataEntities 负责人信息集合
     */
    private void importData(DynamicObject[] dataEntities){
        // Unlike the page path, every entity in the batch is used, and the rows themselves are
        // passed on rather than copies.
        chargePersonList = Lists.newArrayList(dataEntities);
        Set<Long> personIds = chargePersonList.stream().map(chargePerson -> chargePerson.getLong("person.id")).collect(Collectors.toSet());
        // 查询可管理人员的相关信息
        DynamicObject[] perNonTsPropArr = HRPIPersonRepository.listPernontsprops(new ArrayList<>(personIds));
        Map<Long, DynamicObject> perNonTsPropInfoMap =
                Arrays.stream(perNonTsPropArr).collect(Collectors.toMap(perNonTsProp -> perNonTsProp.getLong("person.id"), perNonTsProp -> perNonTsProp, (o1, o2) -> o1));
        chargePersonList.forEach(chargePerson -> {
            DynamicObject perNonProp = perNonTsPropInfoMap.get(chargePerson.getLong("person.id"));
            chargePerson.set("pernontsprop", perNonProp);
        });
        // The target organization comes from the first row only; an empty batch makes get() throw
        // NoSuchElementException.
        long adminOrgId = chargePersonList.stream().map(chargePerson -> chargePerson.getLong("adminorg.id")).findFirst().get();
        // Here the organization is read from each row's charge-person reference rather than from a
        // form multi-select.
        Set<Long> adminOrgIds = chargePersonList.stream().map(chargePerson -> chargePerson.getDynamicObject("chargeperson").getLong("adminorg.id")).collect(Collectors.toSet());
        // 判断页面选中负责人是属于当前新增负责人的行政组织还是离职组织
        if(adminOrgIds.contains(adminOrgId)){
            if(adminOrgIds.size() == 1){
                // 其他范围不含负责人，直接添加
                chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList,ChangeSourceEnum.MANUAL_ENTRY,true, false));
            } else {
                // 其他范围存在负责人，则不需要设置主负责人标识。
                chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList,ChangeSourceEnum.MANUAL_ENTRY,false, false));
            }
        } else { // 所指定负责人属于离职范围的组织
            // 判断当前行政组织下是否已经存在生效负责人，包括主要负责人标识状态为否的。若返回有负责人，则不需要将当前负责人设置为主要负责人
            DynamicObject[] chargePersonInfoArr = HRPIChargePersonRepository.getInstance().queryEffChargeByOrgId("chargeperson", Collections.singletonList(adminOrgId), new Date());
            // Counts imported rows instead of form selections, so a batch of two or more always
            // passes false.
            if (chargePersonList.size() + chargePersonInfoArr.length <= 1 && !ChargePersonHelper.getCurrentOrgMainDutyPosition(adminOrgId)) {
                // 当前所指定的离职范围无负责人，则设置当前负责人为主要负责人
                chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList, ChangeSourceEnum.MANUAL_ENTRY, true, false));
            } else {
                // 所指定的离职范围存在负责人，则不需要设置主要负责人标识。
                chargeApplication.addChargePerson(new ChargePersonParam(chargePersonList, ChangeSourceEnum.MANUAL_ENTRY, false, false));
            }
        }
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Runs after the transaction and sends the filtered added records to the user-sync add
        // call.
        if(CollectionUtils.isNotEmpty(chargePersonList)){
            SynChargeToUserModel synChargeToUserModel = new SynChargeToUserModel();
            synChargeToUserModel.setChargePersonList(ChargePersonHelper.filterChargePersonList(chargePersonList));
            synChargeToUserService.addCharge(synChargeToUserModel);
        }
    }
}
