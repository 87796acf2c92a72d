package kd.hrmp.hrpi.opplugin.web;

import static kd.hrmp.hrpi.example.OperationExample.adminOrg;
import static kd.hrmp.hrpi.example.OperationExample.depEmp;
import static kd.hrmp.hrpi.example.OperationExample.row;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * Fresh admin orgs Sales and Finance for each test: Ann and Bob posted in Sales, Cid in Finance.
 */
public abstract class ChargePersonTestBase {
    protected DynamicObject sales;
    protected DynamicObject finance;
    protected DynamicObject ann;
    protected DynamicObject bob;
    protected DynamicObject cid;

    @BeforeClass
    public static void registerPermission() {
        // Registered once per class, before the first test.
        HRMServiceHelper.register("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                params -> new AuthorizedOrgResult(true, new ArrayList<>()));
    }

    @Before
    public void createOrgs() {
        // New orgs each test, so queries filtered by admin org see only this test's records.
        sales = adminOrg("Sales");
        finance = adminOrg("Finance");
        ann = depEmp(sales, "Ann");
        bob = depEmp(sales, "Bob");
        cid = depEmp(finance, "Cid");
    }

    /** Lets a person of another org be a charge person of the admin org. */
    protected void allowOtherOrgs(DynamicObject adminOrg) {
        // Keyed by the org's business unit, not by the admin org; SystemParamHelper reads the
        // first row for that unit.
        row("hrpi_sysparam", "org", adminOrg.get("org"), "choosechargeperson", true);
    }
}
