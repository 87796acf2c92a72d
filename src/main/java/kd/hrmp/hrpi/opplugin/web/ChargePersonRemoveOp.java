/*
 * Removes charge persons from one administrative organization inside the operation transaction.
 * The first data entity supplies the target organization, a multi-select of dep-emp records, an
 * end date and an explanation. beginOperationTransaction loads the matching effective
 * charge-person records and stamps them with these values and any extra fields named in an option.
 * It then splits them by whether each person's own organization is the target one and calls the
 * charge application's remove once per group, with a different flag. The loaded records are kept
 * in a field so afterExecuteOperationTransaction can push the removal to user accounts.
 */
package kd.hrmp.hrpi.opplugin.web;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hrmp.hrpi.business.application.charge.IChargeApplication;
import kd.hrmp.hrpi.business.application.impl.charge.ChargeApplicationImpl;
import kd.hrmp.hrpi.business.application.impl.charge.ChargePersonParam;
import kd.hrmp.hrpi.business.domian.repository.HRPIChargePersonRepository;
import kd.hrmp.hrpi.business.domian.service.HRPIServiceFactory;
import kd.hrmp.hrpi.business.domian.service.ISynChargeToUserService;
import kd.hrmp.hrpi.business.helper.ChargePersonHelper;
import kd.hrmp.hrpi.common.HRPIChargePersonConstants;
import kd.hrmp.hrpi.common.enums.ChangeSourceEnum;
import kd.hrmp.hrpi.common.model.charge.SynChargeToUserModel;

/**
 * @description 负责人员移除操作插件
 */
public class ChargePersonRemoveOp extends HRDataBaseOp implements HRPIChargePersonConstants {
    private final IChargeApplication chargeApplication = new ChargeApplicationImpl();
    private final ISynChargeToUserService synChargeToUserService = HRPIServiceFactory.synChargeToUserService;
    /**
     * Filled by beginOperationTransaction and read by afterExecuteOperationTransaction; it stays
     * null if the first phase did not reach its assignment.
     */
    private List<DynamicObject> chargePersonList;

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only the first entity of the batch is read; any further entities are ignored.
        DynamicObject chargeDy = e.getDataEntities()[0];
        DynamicObjectCollection depEmpCol = chargeDy.getDynamicObjectCollection("mulperson");
        Set<Long> depEmpSet = depEmpCol.stream().map(person -> person.getLong("fbasedataid.id")).collect(Collectors.toSet());
        long adminOrgId = chargeDy.getLong("adminorg.id");
        // Loads effective charge-person records for the chosen dep-emp ids within the target
        // organization; these records, not the form entity, are what gets removed.
        DynamicObject[] chargePersons = HRPIChargePersonRepository.getInstance().loadEffByDepEmp(depEmpSet, adminOrgId);
        OperateOption option = this.getOption();
        List<String> propertyList = null;
        // The optional removeSaveField variable holds a JSON array of property names, for example
        // ["a","b"], and each named property is copied from the form entity onto every loaded
        // record.
        if(option.containsVariable("removeSaveField")){
            String saveFieldStr = option.getVariableValue("removeSaveField");
            propertyList = JSON.parseArray(saveFieldStr, String.class);
        }
        Date lEffectDate = chargeDy.getDate("leffdt");
        String explain = chargeDy.getString("explain");
        for (DynamicObject chargePerson : chargePersons) {
            chargePerson.set("leffdt",lEffectDate);
            chargePerson.set("explain",explain);

            if(propertyList != null && propertyList.size() > 0){
                propertyList.forEach(property -> chargePerson.set(property, chargeDy.get(property)));

            }
        }
        chargePersonList = Arrays.asList(chargePersons);
        // Example: with target organization 100, a record whose dep-emp belongs to organization
        // 100 goes to the inner list and one belonging to 200 goes to the outer list; the two
        // filters are exact complements.
        List<DynamicObject> innerChargePersonList = chargePersonList.stream().filter(chargePerson -> {
            DynamicObject depEmpInfo = chargePerson.getDynamicObject("chargeperson");
            long depempAdminOrgId = depEmpInfo.getLong("adminorg.id");
            return adminOrgId == depempAdminOrgId;
        }).collect(Collectors.toList());
        List<DynamicObject> outerChargePersonList = chargePersonList.stream().filter(chargePerson -> {
            DynamicObject depEmpInfo = chargePerson.getDynamicObject("chargeperson");
            long depempAdminOrgId = depEmpInfo.getLong("adminorg.id");
            return adminOrgId != depempAdminOrgId;
        }).collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(innerChargePersonList)){
            // The inner group passes true as the third argument and the outer group passes false;
            // an empty group skips its call.
            chargeApplication.removeChargePerson(new ChargePersonParam(innerChargePersonList, ChangeSourceEnum.MANUAL_ENTRY, true));
        }
        if(CollectionUtils.isNotEmpty(outerChargePersonList)) {
            chargeApplication.removeChargePerson(new ChargePersonParam(outerChargePersonList, ChangeSourceEnum.MANUAL_ENTRY, false));
        }
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Runs after the transaction and sends the filtered list of all removed records, both
        // groups together, to the user-sync removal.
        if(CollectionUtils.isNotEmpty(chargePersonList)){
            SynChargeToUserModel synChargeToUserModel = new SynChargeToUserModel();
            synChargeToUserModel.setChargePersonList(ChargePersonHelper.filterChargePersonList(chargePersonList));
            synChargeToUserService.removeCharge(synChargeToUserModel);
        }
    }

}
