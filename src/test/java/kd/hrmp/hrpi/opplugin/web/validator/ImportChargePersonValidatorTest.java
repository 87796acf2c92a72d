/*
 * Checks the import path of the charge-person save, which is the save key with the import option
 * and one or more rows. It covers people assigned outside the org, people with several assignments
 * in it, effective dates after today, the same org and person repeated in a batch, and orgs or
 * assignments outside the current user's permission. Successful imports are read back with
 * chargeRecords to see which assignment the stored record references.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import static kd.hrmp.hrpi.example.OperationExample.chargeRecords;
import static kd.hrmp.hrpi.example.OperationExample.date;
import static kd.hrmp.hrpi.example.OperationExample.importOption;
import static kd.hrmp.hrpi.example.OperationExample.importRow;
import static kd.hrmp.hrpi.example.OperationExample.row;
import static kd.hrmp.hrpi.example.OperationExample.run;
import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hrmp.hrpi.opplugin.web.ChargePersonSaveOp;
import kd.hrmp.hrpi.opplugin.web.ChargePersonTestBase;

public class ImportChargePersonValidatorTest extends ChargePersonTestBase {

    /**
     * All rows go in one save batch, so checks across rows, such as the repeat check, see every
     * row.
     */
    private String importRows(DynamicObject... rows) {
        return run(new ChargePersonSaveOp(), "save", importOption(), rows).toString();
    }

    @Test
    public void assignmentOutsideTheOrgNeedsTheOrgsSwitch() {
        assertEquals("[人员[" + cid.get("person.number") + "/Cid]没有任职在行政组织[Sales]上，无法设置为该组织的部门负责人;]",
                importRows(importRow(sales, cid, "2024-01-01")));
        allowOtherOrgs(sales);
        assertEquals("[]", importRows(importRow(sales, cid, "2024-01-01")));
        // The first stored record for Sales points at Cid's assignment id.
        assertEquals(cid.get("id"), chargeRecords(sales)[0].get("chargeperson.id"));
    }

    @Test
    public void severalAssignmentsAreNarrowedByPosition() {
        DynamicObject clerk = row("hbpm_positionhr", "adminorg", sales, "name", "Clerk");
        // Adds a Clerk position in Sales and a second Ann assignment on it, so a row that names no
        // position can match either assignment.
        DynamicObject second = row("hrpi_depemp", "person", ann.get("person"), "adminorg", sales, "position", clerk,
                "startdate", date("2023-01-01"));
        assertEquals("[人员[" + ann.get("person.number") + "/Ann]在本部门有多个任职，请填写其任岗岗位/标准岗位/职位;]",
                importRows(importRow(sales, ann, "2024-01-01")));
        DynamicObject row = importRow(sales, ann, "2024-01-01");
        // Naming Clerk picks the second assignment, whose id the stored record then holds.
        row.set("position", clerk);
        assertEquals("[]", importRows(row));
        assertEquals(second.get("id"), chargeRecords(sales)[0].get("chargeperson.id"));
    }

    @Test
    public void futureDateAndRepeatedPairRefused() {
        // 2999-01-01 lies after today, so it is refused.
        assertEquals("[生效日期不能晚于当前日期;]", importRows(importRow(sales, ann, "2999-01-01")));
        // Each row alone would pass, but the repeated pair gives a single message rather than one
        // per row.
        assertEquals("[行政组织、负责人的组合值重复，请至少修改一项；]",
                importRows(importRow(sales, ann, "2024-01-01"), importRow(sales, ann, "2024-01-01")));
    }

    @Test
    public void orgOrAssignmentOutsideTheUsersPermissionRefused() {
        // User 77 is granted only Finance's org, so Sales and Ann's Sales assignment are both
        // outside the permission and both messages come, org first.
        RequestContext.get().setCurrUserId(77L);
        PermissionServiceHelper.grant(77L, Collections.singletonList(finance.getLong("org.id")));
        try {
            assertEquals("[行政组织不在用户权限范围内，请修改;, 人员“" + ann.get("person.number") + "/Ann”任职部门不在用户权限内，您无权设置该员工为部门负责人。]",
                    importRows(importRow(sales, ann, "2024-01-01")));
        } finally {
            // The current user is held in one shared context, so it is reset to 0, which has no
            // grant and therefore all orgs, before later tests run.
            RequestContext.get().setCurrUserId(0L);
        }
    }
}
