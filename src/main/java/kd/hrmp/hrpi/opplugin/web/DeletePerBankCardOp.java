/*
 * Soft-deletes bank card records and updates their history versions in one transaction. Each
 * selected card is flagged isdelete and updated. Then, among non-current versions whose boid is
 * one of the selected ids, those with datastatus -3 are deleted. Those with datastatus 1 are set
 * to -2 and flagged deleted.
 */
package kd.hrmp.hrpi.opplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @description 银行卡维护-删除收款账户
 */
public class DeletePerBankCardOp extends HRDataBaseOp {
    /**
     * 加载删除标记字段
     *
     * @param e 准备属性事件参数
     */
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Adds isdelete to the loaded fields so the set calls in the transaction act on a loaded
        // property.
        fieldKeys.add("isdelete");
    }

    /**
     * 标记银行卡为已删除，删除其状态为-3的非当前版本，并将生效的非当前版本置为-2且标记删除
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] bankCardObjs = e.getDataEntities();
        List<Long> idList = new ArrayList<>(bankCardObjs.length);
        for (DynamicObject bankCardObj : bankCardObjs) {
            bankCardObj.set("isdelete", "1");
            idList.add(bankCardObj.getLong("id"));
        }
        HRBaseServiceHelper perBankCardServiceHelper = new HRBaseServiceHelper("hrpi_perbankcard");
        // The selected cards are updated first, then their history rows are handled through the
        // same helper.
        perBankCardServiceHelper.update(bankCardObjs);
        // boid ties history versions to the selected card ids; with iscurrentversion "0" only
        // non-current versions match.
        QFilter boidFilter = new QFilter("boid", QCP.in, idList);
        QFilter isCurrentVersion = new QFilter("iscurrentversion", QCP.equals, "0");
        QFilter datastatusFilter = new QFilter("datastatus", QCP.equals, "-3");
        // The three filters are combined, so only non-current versions with datastatus -3 are
        // deleted.
        perBankCardServiceHelper.deleteByFilter(new QFilter[]{boidFilter, datastatusFilter, isCurrentVersion});
        QFilter datastatusEffectFilter = new QFilter("datastatus", QCP.equals, "1");
        // Only the two changed fields are queried and written back for the effective non-current
        // versions.
        DynamicObject[] perBankCardHisObjs = perBankCardServiceHelper.query("datastatus,isdelete", new QFilter[]{boidFilter, datastatusEffectFilter, isCurrentVersion});
        for (DynamicObject perBankCardHisObj : perBankCardHisObjs) {
            perBankCardHisObj.set("datastatus", "-2");
            perBankCardHisObj.set("isdelete", "1");
        }
        perBankCardServiceHelper.update(perBankCardHisObjs);
    }
}
