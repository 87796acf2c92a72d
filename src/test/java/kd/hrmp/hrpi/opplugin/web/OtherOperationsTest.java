/*
 * Checks the operation plug-ins outside the charge person flow against the store. Deleting a bank
 * card marks it deleted and rewrites or removes its history versions. Saving or deleting a
 * development parameter config evicts its key from the cache, and a blacklist save stores its row.
 */
package kd.hrmp.hrpi.opplugin.web;

import static kd.hrmp.hrpi.example.OperationExample.DEV_PARAM_CACHE;
import static kd.hrmp.hrpi.example.OperationExample.row;
import static kd.hrmp.hrpi.example.OperationExample.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hrmp.hrpi.opplugin.web.config.DevParamConfigDeleteOp;
import kd.hrmp.hrpi.opplugin.web.config.DevParamConfigSaveOp;

public class OtherOperationsTest {

    private static DynamicObject[] query(String entityName, String fields, String property, Object value) {
        // Equality query on a single property.
        return new HRBaseServiceHelper(entityName).query(fields, new QFilter[]{new QFilter(property, QCP.equals, value)});
    }

    @Test
    public void deleteBankCardFlagsItAndHandlesItsVersions() {
        // The current card plus two versions linked through boid, one with datastatus -3 and one
        // with 1, none deleted.
        DynamicObject card = row("hrpi_perbankcard", "iscurrentversion", "1", "datastatus", "1", "isdelete", "0");
        row("hrpi_perbankcard", "boid", card.get("id"), "iscurrentversion", "0", "datastatus", "-3", "isdelete", "0");
        DynamicObject effective = row("hrpi_perbankcard", "boid", card.get("id"), "iscurrentversion", "0", "datastatus", "1", "isdelete", "0");
        // Delete by primary key, so only the card's id is passed.
        OperationServiceHelper.executeOperate(new DeletePerBankCardOp(), "donothing_delete", "hrpi_perbankcard",
                new Object[]{card.get("id")}, new OperateOption());

        // The current row is kept and flagged isdelete 1.
        assertEquals("1", query("hrpi_perbankcard", "isdelete", "id", card.get("id"))[0].get("isdelete"));
        DynamicObject[] versions = query("hrpi_perbankcard", "datastatus, isdelete", "boid", card.get("id"));
        // Only the version that had datastatus 1 is still found by boid; the -3 version no longer
        // is.
        assertEquals(1, versions.length);
        assertEquals(effective.get("id"), versions[0].get("id"));
        // That remaining version is expected to move to datastatus -2 and be flagged deleted.
        assertEquals("-2", versions[0].get("datastatus"));
        assertEquals("1", versions[0].get("isdelete"));
    }

    @Test
    public void saveAndDeleteConfigEvictTheCache() {
        // Seeded so that the null after the save shows the key was evicted.
        HRAppCache.get(DEV_PARAM_CACHE).put("hrpi.test", "cached");
        DynamicObject config = new DynamicObject(new DynamicObjectType("hrpi_developparamconfig"));
        config.set("businesskey", "hrpi.test");
        // Saved without a value, only a business key.
        assertEquals("[]", run(new DevParamConfigSaveOp(), "save", new OperateOption(), config).toString());
        assertEquals(1, query("hrpi_developparamconfig", "businesskey", "businesskey", "hrpi.test").length);
        assertNull(HRAppCache.get(DEV_PARAM_CACHE).get("hrpi.test"));

        // Seeded again because the save already removed the key.
        HRAppCache.get(DEV_PARAM_CACHE).put("hrpi.test", "cached");
        // Uses the id the save assigned to config.
        OperationServiceHelper.executeOperate(new DevParamConfigDeleteOp(), "delete", "hrpi_developparamconfig",
                new Object[]{config.get("id")}, new OperateOption());
        assertEquals(0, query("hrpi_developparamconfig", "businesskey", "businesskey", "hrpi.test").length);
        assertNull(HRAppCache.get(DEV_PARAM_CACHE).get("hrpi.test"));
    }

    @Test
    public void saveBlackListStoresTheRow() {
        DynamicObject blackList = new DynamicObject(new DynamicObjectType("hrpi_blacklist"));
        blackList.set("name", "Eve");
        assertEquals("[]", run(new BlackListSaveOp(), "save", new OperateOption(), blackList).toString());
        // Exactly one row named Eve shows that the save stored the row once.
        assertEquals(1, query("hrpi_blacklist", "name", "name", "Eve").length);
    }
}
