/*
 * Removes the "hrpi:DevelopParamConfig" cache entry for each saved record, keyed by its
 * businesskey, both before and after the save transaction. As a result, the cache holds no entry
 * for those keys when the save completes.
 */
package kd.hrmp.hrpi.opplugin.web.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class DevParamConfigSaveOp extends HRDataBaseOp{

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        IHRAppCache ihrAppCache = HRAppCache.get("hrpi:DevelopParamConfig");
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            ihrAppCache.remove(dataEntity.getString("businesskey"));
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // Clearing again after the transaction drops any entry that was cached again while the
        // save was running; the earlier removal alone would not catch that.
        IHRAppCache ihrAppCache = HRAppCache.get("hrpi:DevelopParamConfig");
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            ihrAppCache.remove(dataEntity.getString("businesskey"));
        }
    }

}
