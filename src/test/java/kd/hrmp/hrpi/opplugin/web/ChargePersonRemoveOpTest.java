/*
 * Checks that a remove form leaves the picked persons' records stored with status 2. The form's
 * end date, explanation and an extra field listed in the removeSaveField option are written back
 * onto them. Their user flags are cleared, while an unpicked person stays effective and flagged.
 */
package kd.hrmp.hrpi.opplugin.web;

import static kd.hrmp.hrpi.example.OperationExample.chargeForm;
import static kd.hrmp.hrpi.example.OperationExample.date;
import static kd.hrmp.hrpi.example.OperationExample.isInCharge;
import static kd.hrmp.hrpi.example.OperationExample.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ChargePersonRemoveOpTest extends ChargePersonTestBase {

    @Test
    public void removeStoresRecordsOfTheOrgAndOtherOrgsAsRemoved() {
        // The add below includes Cid of Finance, so the other-org parameter is set for Sales
        // first.
        allowOtherOrgs(sales);
        run(new ChargePersonSaveOp(), "donothing_savenew", new OperateOption(), chargeForm(sales, ann, bob, cid));
        assertTrue(isInCharge(ann, sales));

        DynamicObject form = chargeForm(sales, ann, cid);
        form.set("leffdt", date("2025-06-30"));
        form.set("explain", "Reorganised");
        form.set("changereason", "Merger");
        OperateOption option = new OperateOption();
        // A JSON array of extra field names; listing changereason is what makes its write-back,
        // asserted below, part of this remove.
        option.setVariableValue("removeSaveField", "[\"changereason\"]");
        // An empty error list prints as [], so comparing strings asserts that there were no
        // errors.
        assertEquals("[]", run(new ChargePersonRemoveOp(), "donothing_remove", option, form).toString());

        DynamicObject[] records = new HRBaseServiceHelper("hrpi_chargeperson").query("chargeperson, datastatus, leffdt, explain, changereason",
                new QFilter[]{new QFilter("adminorg", QCP.equals, sales.get("id"))});
        // Three records remain: the remove keeps rows rather than deleting them.
        assertEquals(3, records.length);
        for (DynamicObject record : records) {
            // Bob was not on the remove form, so his record keeps status 1 and none of the
            // written-back values.
            if (record.getLong("chargeperson.id") == bob.getLong("id")) {
                assertEquals("1", record.get("datastatus"));
                continue;
            }
            assertEquals("2", record.get("datastatus"));
            assertEquals(date("2025-06-30"), record.get("leffdt"));
            assertEquals("Reorganised", record.get("explain"));
            assertEquals("Merger", record.get("changereason"));
        }
        assertFalse(isInCharge(ann, sales));
        assertTrue(isInCharge(bob, sales));
    }
}
