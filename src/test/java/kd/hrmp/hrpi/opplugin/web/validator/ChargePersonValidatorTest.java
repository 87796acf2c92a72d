/*
 * Checks the messages the charge-person save operation gives when a person is added as head of an
 * admin org, either from a form or from an import row. Each case runs the operation and compares
 * the printed list of messages, where "[]" means it passed. Later calls in a method build on the
 * records that earlier calls stored, so their order matters.
 */
package kd.hrmp.hrpi.opplugin.web.validator;

import static kd.hrmp.hrpi.example.OperationExample.chargeForm;
import static kd.hrmp.hrpi.example.OperationExample.date;
import static kd.hrmp.hrpi.example.OperationExample.importOption;
import static kd.hrmp.hrpi.example.OperationExample.importRow;
import static kd.hrmp.hrpi.example.OperationExample.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.opplugin.web.ChargePersonRemoveOp;
import kd.hrmp.hrpi.opplugin.web.ChargePersonSaveOp;
import kd.hrmp.hrpi.opplugin.web.ChargePersonTestBase;

public class ChargePersonValidatorTest extends ChargePersonTestBase {

    /**
     * Sets the effective date from yyyy-MM-dd text and runs the donothing_savenew key with empty
     * options.
     */
    private String add(DynamicObject adminOrg, String effdt, DynamicObject depEmp) {
        DynamicObject form = chargeForm(adminOrg, depEmp);
        form.set("effdt", date(effdt));
        return run(new ChargePersonSaveOp(), "donothing_savenew", new OperateOption(), form).toString();
    }

    @Test
    public void effectiveDateBeforeEstablishmentOrAssignmentStart() {
        String establishment = "生效日期应晚于或等于行政组织的成立日期“2020-01-01”。";
        String start = "生效日期应晚于或等于“Ann”当前任职的开始日期“2022-01-01”。";
        // 2019-06-01 is before both the 2020-01-01 establishment and Ann's 2022-01-01 start, so
        // both messages come, establishment first, while 2021-01-01 fails only the start check.
        assertEquals("[" + establishment + ", " + start + "]", add(sales, "2019-06-01", ann));
        assertEquals("[" + start + "]", add(sales, "2021-01-01", ann));

        // An import row gets the same two checks, but each message ends with a semicolon.
        assertEquals("[" + establishment + ";, " + start + ";]",
                run(new ChargePersonSaveOp(), "save", importOption(), importRow(sales, ann, "2019-06-01")).toString());
    }

    @Test
    public void clashWithEffectiveOrRemovedRecord() {
        assertEquals("[]", add(sales, "2024-01-01", ann));
        // Repeating the same org, person and date finds the record the first add stored.
        assertEquals("[Ann已为该部门负责人，无需重复添加。]", add(sales, "2024-01-01", ann));

        assertEquals("[]", add(sales, "2024-01-01", bob));
        DynamicObject removeForm = chargeForm(sales, bob);
        removeForm.set("leffdt", date("2025-06-30"));
        // Ends Bob's record on 2025-06-30 by setting leffdt and running the remove operation.
        run(new ChargePersonRemoveOp(), "donothing_remove", new OperateOption(), removeForm);
        // A start of 2024-06-01 falls inside the ended span, but a start on its last day,
        // 2025-06-30, is accepted.
        assertEquals("[Bob在[2024-06-01，2025-06-30]期间已为该部门负责人，无需重复添加。]", add(sales, "2024-06-01", bob));
        assertEquals("[]", add(sales, "2025-06-30", bob));
    }

    @Test
    public void personOfAnotherOrgNeedsTheOrgsSwitch() {
        assertEquals("[人员[" + cid.get("person.number") + "/Cid]没有任职在行政组织[Sales]上，无法设置为该组织的部门负责人;]",
                add(sales, "2024-01-01", cid));
        // Until the switch is on for Sales, Cid, who holds no assignment there, is refused.
        allowOtherOrgs(sales);
        assertEquals("[]", add(sales, "2024-01-01", cid));
    }
}
