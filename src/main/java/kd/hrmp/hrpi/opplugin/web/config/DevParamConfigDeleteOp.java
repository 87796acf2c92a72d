/*
 * Removes, after the delete transaction, the "hrpi:DevelopParamConfig" cache entry for each
 * deleted record, using the record's businesskey as the cache key.
 */
package kd.hrmp.hrpi.opplugin.web.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class DevParamConfigDeleteOp extends HRDataBaseOp{


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The after-transaction hook reads businesskey from each data entity, so the field is
        // requested here to make sure it is loaded.
        e.getFieldKeys().add("businesskey");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        IHRAppCache ihrAppCache = HRAppCache.get("hrpi:DevelopParamConfig");
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            ihrAppCache.remove(dataEntity.getString("businesskey"));
        }
    }
}
