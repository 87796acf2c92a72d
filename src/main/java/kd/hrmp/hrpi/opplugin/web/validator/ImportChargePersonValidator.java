/*
 * Validates imported department-head rows one at a time and fills in each row's charge person from
 * the person's employment records. validate first calls initData. initData loads, in one query,
 * the employment records for every admin org and person number in the batch, and fetches the
 * current user's two permission results. checkPermOrg and checkDepEmpPermOrg both read those
 * results, so initData must run first. For each row, filter narrows the candidates to exactly one
 * and setValue writes it. Problems are attached to the row as fatal messages rather than thrown.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrpi.business.domian.repository.HRPIDepempRepository;
import kd.hrmp.hrpi.business.helper.SystemParamHelper;

public class ImportChargePersonValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(ImportChargePersonValidator.class);
    /**
     * Employment records grouped by admin org id and person number joined with an underscore,
     * built by initData; validate looks rows up with the same key format and gets null when
     * nothing matched.
     */
    private Map<String, List<DynamicObject>> chargePersonMap;
    /**
     * Organisation permission result from the platform permission service. A permission check
     * passes outright only when both this and permResult grant all organisations.
     */
    private HasPermOrgResult hrPermOrg;
    /**
     * Admin-org permission result from the HR data permission service; it is tested against the
     * admin org id itself, whereas hrPermOrg is tested against the admin org's owning
     * organisation.
     */
    private AuthorizedOrgResult permResult;

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // Must precede the loop: it fills chargePersonMap and both permission fields used by
        // checkPermOrg, filter and checkDepEmpPermOrg.
        initData(dataEntities);
        // 当前日期
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        // Holds adminorgId_chargepersonId pairs already seen in this batch; a failed add means an
        // earlier row named the same pair. Because filter runs first, a charge person it filled in
        // takes part too, e.g. two rows for org 10 that both resolve to record 7 give the second
        // row an error.
        Set<String> repeatSet = Sets.newLinkedHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            // Every row's end date is forced to the maximum end date, whatever was imported.
            dy.set("leffdt", HRBaseUtils.getMaxEndDate());

            // 用户所具有的组织权限校验，行政组织的用户权限，主要业务对象的用户权限；
            checkPermOrg(dataEntity);
            // 根据行政组织跟人员找对应的任职信息
            List<DynamicObject> list = this.chargePersonMap.get(dy.getString("adminorg.id") + "_" + dy.getString("person.number"));
            //根据对应的任职，自动匹配正确的任职部门
            filter(list,dataEntity);
            // 生效日期不能晚于当天
            if (currentDate.compareTo(dy.getDate("effdt")) < 0) {
                // compareTo is negative only when effdt lies after today's truncated date, so an
                // effective date of today passes.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("生效日期不能晚于当前日期;", "ImportChargePersonValidator_5", "hrmp-hrpi-opplugin"));
            }

            // 根据行政组织和负责人判断是否存在相同的
            if (!HRStringUtils.isEmpty(dy.getString("adminorg.id")) && !HRStringUtils.isEmpty(dy.getString("chargeperson.id"))) {
                if (!repeatSet.add(dy.getString("adminorg.id") + "_" + dy.getString("chargeperson.id"))) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("行政组织、负责人的组合值重复，请至少修改一项；", "ImportChargePersonValidator_4", "hrmp-hrpi-opplugin"));
                }
            }
        }
    }

    /**
     * 校验数据权限
     *
     * @param dataEntity
     */
    private void checkPermOrg(ExtendedDataEntity dataEntity) {
        // Both sources grant all organisations, so no per-row check is needed.
        if (hrPermOrg.hasAllOrgPerm() && permResult.isHasAllOrgPerm()) {
            return;
        }
        Long adminOrgId = dataEntity.getDataEntity().getLong("adminorg.id");
        Long orgId = dataEntity.getDataEntity().getLong("adminorg.org.id");
        boolean flag = true;
        // The first test checks the owning organisation against hrPermOrg; the second runs only if
        // the first passed and checks the admin org against permResult, so at most one message is
        // added.
        if (!hrPermOrg.hasAllOrgPerm() && !hrPermOrg.getHasPermOrgs().contains(orgId)) {
            flag = false;
        }

        if (flag && !permResult.isHasAllOrgPerm() && !permResult.getHasPermOrgs().contains(adminOrgId)) {
            flag = false;
        }
        if (!flag) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("行政组织不在用户权限范围内，请修改;", "ImportChargePersonValidator_1", "hrmp-hrpi-opplugin"));
        }
    }

    /**
     * 过滤筛选
     * @param list 人员任职列表
     * @param dataEntity 数据实体
     */
    private void filter(List<DynamicObject> list, ExtendedDataEntity dataEntity) {
        // Resolves the row's single matching employment record or records a fatal error. When list
        // is empty, the charge-person parameter of the admin org's owning organisation decides
        // whether to fail or to search all of the person's records. In both paths, several
        // candidates are narrowed by whichever one of position, standard position or job the row
        // gives.
        DynamicObject dy = dataEntity.getDataEntity();
        //行政组织所属的组织
        long orgId = dy.getLong("adminorg.org.id");
        //获取开关参数
        boolean chooseChargePersonParameter =  SystemParamHelper.getChooseChargePersonParameter(orgId);

        // 如果人员不存在当前组织任职信息
       if(CollectionUtils.isEmpty(list)){
           //开关参数不勾选，报错
           if(!chooseChargePersonParameter){
               this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("人员[%1$s/%2$s]没有任职在行政组织[%3$s]上，无法设置为该组织的部门负责人;", "ImportChargePersonValidator_0", "hrmp-hrpi-opplugin",new Object[]{dy.getString("person.number"),dy.getString("person.name"),dy.getString("adminorg.name")}));
               return;
           }
           //开关参数勾选，查询人员的全部任职
           String personNumber = dy.getString("person.number");
           // With the parameter on, all of the person's employment records are loaded regardless
           // of admin org, so the charge person may come from another department.
           DynamicObject[] depempDys = HRPIDepempRepository.queryDepempByPersonNumber(Collections.singleton(personNumber));
           LOGGER.info("1##personNumber={},depempDys.size={}",personNumber,depempDys.length);
           //只有一个任职直接跳出
           if(HRArrayUtils.isNotEmpty(depempDys) &&depempDys.length == 1){
               long adminorgId = depempDys[0].getLong("adminorg.id");
               //所属组织
               long org = depempDys[0].getLong("adminorg.org.id");
               // checkDepEmpPermOrg returns true when it has just added an error, so the single
               // record is written only when its department passes.
               boolean checkDepEmpPermOrg = this.checkDepEmpPermOrg(dataEntity, adminorgId,org);
               if (!checkDepEmpPermOrg) {
                   this.setValue(dy,Arrays.asList(depempDys));
               }
               return;
           }
           // 用户可能有多个任职，尝试根据员工部门找到唯一的负责人
           Map<String, Object> map = this.getPositionIds(dy);
           // Filling more than one of position, standard position and job is rejected before any
           // filtering.
           List<Long> idList = (List)map.get("id");
           if (idList.size() > 1) {
               this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有且只需填写员工任岗岗位/标准岗位/职位中的一个;", "ImportChargePersonValidator_2", "hrmp-hrpi-opplugin"));
               return;
           }
           //根据岗位、标准岗位、职位及任职部门过滤
           list = Arrays.asList(depempDys);
           // Each call filters only when the row's id is non-zero, so unfilled fields leave the
           // list unchanged. For example, with only stdposition 5 and depadminorg 12 given, a
           // record survives if its standard position is 5 and its admin org is 12. Job is matched
           // through the record's standard position.
           list =filterEmpDept(list,dy.getLong("position.id"),"position.id");
           list =filterEmpDept(list,dy.getLong("stdposition.id"),"stdposition.id");
           list =filterEmpDept(list,dy.getLong("job.id"),"stdposition.job.id");
           // Only this branch filters by the row's department, since the loaded records may span
           // several admin orgs.
           list =filterEmpDept(list,dy.getLong("depadminorg.id"),"adminorg.id");

           // Zero or several survivors both fail. The message asks for the fields when none was
           // given; otherwise it names the filled field, whose property comes from getPositionIds.
           if(list.size() != 1){
               if(idList.size()==0){
                   this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("人员[%1$s/%2$s]有多个任职，请填写其任职部门以及任岗岗位/标准岗位/职位;",
                           "ImportChargePersonValidator_7", "hrmp-hrpi-opplugin",new Object[]{dy.getString("person.number"),dy.getString("person.name")}));
               }else{
                   this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("人员[%1$s/%2$s]未在部门[%3$s]任岗[%4$s]，请重新填写;",
                           "ImportChargePersonValidator_8", "hrmp-hrpi-opplugin",new Object[]{dy.getString("person.number"),dy.getString("person.name"),dy.getString("adminorg.name"),dy.getString(map.get("name") + ".name")}));
               }
               return;
           }
           LOGGER.info("2##personId={},list.size={}",personNumber,list.size());
           // 如果存在唯一的负责人
           long adminorgId = list.get(0).getLong("adminorg.id");
           //所属组织
           long org = list.get(0).getLong("adminorg.org.id");
           boolean checkDepEmpPermOrg = this.checkDepEmpPermOrg(dataEntity, adminorgId,org);
           if (!checkDepEmpPermOrg) {
               this.setValue(dy,list);
           }
       }else{
           // These records already match the row's admin org, so a single one is used directly
           // after its department permission check.
           LOGGER.info("3##list.size={}",list.size());
           //只有一个任职直接跳出
           if(list.size() == 1){
               long adminorgId = list.get(0).getLong("adminorg.id");
               //所属组织
               long org = list.get(0).getLong("adminorg.org.id");
               boolean checkDepEmpPermOrg = this.checkDepEmpPermOrg(dataEntity, adminorgId,org);
               if (!checkDepEmpPermOrg) {
                   this.setValue(dy,list);
               }
               return;
           }
           // 用户可能有多个任职，尝试根据员工部门找到唯一的负责人
           Map<String, Object> map = this.getPositionIds(dy);
           List<Long> idList = (List)map.get("id");
           if (idList.size() > 1) {
               this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("有且只需填写员工任岗岗位/标准岗位/职位中的一个;", "ImportChargePersonValidator_2", "hrmp-hrpi-opplugin"));
               return;
           }
           //根据岗位、标准岗位、职位过滤
           list =filterEmpDept(list,dy.getLong("position.id"),"position.id");
           list =filterEmpDept(list,dy.getLong("stdposition.id"),"stdposition.id");
           list =filterEmpDept(list,dy.getLong("job.id"),"stdposition.job.id");
           if(list.size() != 1){
               if(idList.size()==0){
                   this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("人员[%1$s/%2$s]在本部门有多个任职，请填写其任岗岗位/标准岗位/职位;",
                           "ImportChargePersonValidator_3", "hrmp-hrpi-opplugin",new Object[]{dy.getString("person.number"),dy.getString("person.name")}));
               }else{
                   this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("人员[%1$s/%2$s]未在本部门任岗[%3$s]，请重新填写任岗岗位/标准岗位/职位;",
                           "ImportChargePersonValidator_6", "hrmp-hrpi-opplugin",new Object[]{dy.getString("person.number"),dy.getString("person.name"),dy.getString(map.get("name") + ".name")}));
               }
               return;
           }
           this.setValue(dy,list);
       }
    }

    //设置负责人
    private void setValue(DynamicObject dy,List<DynamicObject> list){
        // chargeperson receives the employment record itself, and the same record is appended as a
        // new mulperson row through its fbasedataid field. Each call adds one row, and filter
        // calls this at most once per data row.
        dy.set("chargeperson",list.get(0));
        DynamicObjectCollection collection = dy.getDynamicObjectCollection("mulperson");
        DynamicObject changeOperateObj = new DynamicObject(collection.getDynamicObjectType());
        changeOperateObj.set("fbasedataid",list.get(0));
        collection.add(changeOperateObj);
    }

    // 根据岗位、标准岗位、职位过滤人员任职
    private List<DynamicObject> filterEmpDept(List<DynamicObject> list,long id,String propertyName){
        // A zero id means the row left the field empty, so the list passes through unchanged;
        // otherwise only records whose property equals the id are kept, possibly none.
        if(id!=0L){
            list = list.stream().filter(deptEmpDy -> deptEmpDy.getLong(propertyName) == id).collect(Collectors.toList());
        }
        return list;
    }

    // 获取不为空的岗位、标准岗位、职位信息
    private Map<String,Object> getPositionIds(DynamicObject dy){
        // The id list gathers each non-zero id among position, standard position and job, in that
        // order. name holds the property of the last non-zero one, or null when none is set. For
        // example, position 0, stdposition 5 and job 9 give ids [5, 9] and name job, which callers
        // reject for having two entries.
        Map<String,Object> map = new HashMap<>(3);
        List<Long> idList = Lists.newArrayListWithCapacity(3);
        long id = dy.getLong("position.id");
        map.put("id",idList);
        String property=null;
        if(id != 0L){
            idList.add(id);
            property="position";
        }
        id = dy.getLong("stdposition.id");
        if(id != 0L){
            idList.add(id);
            property="stdposition";
        }
        id = dy.getLong("job.id");
        if(id != 0L){
            idList.add(id);
            property="job";
        }
        map.put("name",property);
        return map;
    }

    /**
     * 获取查询所需的相关信息
     *
     * @param dataEntities
     */
    private void initData(ExtendedDataEntity[] dataEntities) {
        // Collects the admin org ids and person numbers of the whole batch so that one query
        // serves all rows; duplicates collapse in the sets.
        Set<Long> orgIdSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        Set<String> personNumberSet = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            orgIdSet.add(dy.getLong("adminorg.id"));
            personNumberSet.add(dy.getString("person.number"));
        }
        // 人员任职信息
        DynamicObject[] chargePersonDys = HRPIDepempRepository.queryByOrgAndPersonNumber(orgIdSet, personNumberSet);
        // Groups by the same adminorgId_personNumber string that validate builds; getString is
        // used on both sides so the key formats match.
        this.chargePersonMap = Arrays.stream(chargePersonDys).collect(Collectors.groupingBy(chargePersonDy -> chargePersonDy.getString("adminorg.id") + "_" + chargePersonDy.getString("person.number")));

        // Both results are for the current user, the homs admin-org detail object and the same
        // permission item. One comes from the platform service; the other comes from an HR service
        // invoked by name and cast to AuthorizedOrgResult.
        hrPermOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "21", "homs", "homs_adminorgdetail", "47150e89000000ac", false);
        permResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", new Object[]{RequestContext.get().getCurrUserId(), "homs", "homs_adminorgdetail", "47150e89000000ac", "boid"});
    }


    /**
     * Same two-step test as checkPermOrg, but for the department of the chosen employment record:
     * orgId is checked against hrPermOrg and adminorgId against permResult. Returns true only when
     * it has added the error, so callers write the charge person only on false.
     */
    private boolean checkDepEmpPermOrg(ExtendedDataEntity dataEntity, long adminorgId,long orgId) {

        DynamicObject dy = dataEntity.getDataEntity();
        if (hrPermOrg.hasAllOrgPerm() && permResult.isHasAllOrgPerm()) {
            return false;
        }
        //人员任职的部门不在当前用户权限内校验
        boolean flag = true;
        if (!hrPermOrg.hasAllOrgPerm() && !hrPermOrg.getHasPermOrgs().contains(orgId)) {
            flag = false;
        }

        if (flag && !permResult.isHasAllOrgPerm() && !permResult.getHasPermOrgs().contains(adminorgId)) {
            flag = false;
        }
        if (!flag) {
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("人员“%1$s/%2$s”任职部门不在用户权限内，您无权设置该员工为部门负责人。", "ImportChargePersonValidator_9", "hrmp-hrpi-opplugin", new Object[]{dy.getString("person.number"), dy.getString("person.name")}));
            return true;
        }else{
            return false;
        }
    }
}
