/*
 * Checks the save plug-in's paths: an add from a form, how persons from other orgs and a leader
 * position decide ismain, an import row, and a modify. Each test starts from the fresh Sales and
 * Finance orgs built by the base class.
 */
package kd.hrmp.hrpi.opplugin.web;

import static kd.hrmp.hrpi.example.OperationExample.adminOrg;
import static kd.hrmp.hrpi.example.OperationExample.chargeForm;
import static kd.hrmp.hrpi.example.OperationExample.chargeRecords;
import static kd.hrmp.hrpi.example.OperationExample.importOption;
import static kd.hrmp.hrpi.example.OperationExample.importRow;
import static kd.hrmp.hrpi.example.OperationExample.isInCharge;
import static kd.hrmp.hrpi.example.OperationExample.row;
import static kd.hrmp.hrpi.example.OperationExample.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRBaseUtils;

public class ChargePersonSaveOpTest extends ChargePersonTestBase {

    private DynamicObject add(DynamicObject adminOrg, DynamicObject... depEmps) {
        // Asserts an error-free add and returns the first Sales or other-org record found, so the
        // tests that use it read only fields the add sets alike.
        assertEquals("[]", run(new ChargePersonSaveOp(), "donothing_savenew", new OperateOption(), chargeForm(adminOrg, depEmps)).toString());
        return chargeRecords(adminOrg)[0];
    }

    @Test
    public void addFromFormStoresRecordAndFlagsUser() {
        DynamicObject record = add(sales, ann);
        assertEquals(1, chargeRecords(sales).length);
        assertEquals(ann.get("id"), record.get("chargeperson.id"));
        // The record links the person's pernontsprop row, not only the assignment.
        assertEquals(ann.get("person.id"), record.get("pernontsprop.person.id"));
        // A form left open-ended stores the maximum end date.
        assertEquals(HRBaseUtils.getMaxEndDate(), record.getDate("leffdt"));
        assertEquals("1", record.get("datastatus"));
        assertEquals(true, record.get("ismain"));
        assertTrue(isInCharge(ann, sales));
    }

    @Test
    public void personsOfOtherOrgsDecideTheMainFlag() {
        allowOtherOrgs(sales);
        // Own person Ann plus Cid from Finance is expected to give ismain false.
        assertEquals(false, add(sales, ann, cid).get("ismain"));

        DynamicObject other = adminOrg("Other");
        allowOtherOrgs(other);
        // An org with no assignments of its own, adding Cid alone, is expected to give true.
        assertEquals(true, add(other, cid).get("ismain"));

        allowOtherOrgs(finance);
        // With a leader position in Finance, adding Bob from Sales is expected to give false.
        row("hbpm_positionhr", "adminorg", finance, "isleader", true);
        assertEquals(false, add(finance, bob).get("ismain"));
    }

    @Test
    public void importStoresRecordOfTheAssignmentAndFlagsUser() {
        assertEquals("[]", run(new ChargePersonSaveOp(), "save", importOption(), importRow(sales, ann, "2024-01-01")).toString());
        DynamicObject record = chargeRecords(sales)[0];
        // The import row named only the person, yet the record points at Ann's assignment.
        assertEquals(ann.get("id"), record.get("chargeperson.id"));
        assertEquals(true, record.get("ismain"));
        assertTrue(isInCharge(ann, sales));
    }

    @Test
    public void modifyStoresTheChangedRecord() {
        DynamicObject record = add(sales, ann);
        record.set("explain", "Heads the team");
        // A stored record saved without importtype takes the modify path.
        assertEquals("[]", run(new ChargePersonSaveOp(), "save", new OperateOption(), record).toString());
        assertEquals("Heads the team", chargeRecords(sales)[0].get("explain"));
        // Still one record, so modify rewrote the row rather than adding another.
        assertEquals(1, chargeRecords(sales).length);
    }
}
