/*
 * Drives the charge person, bank card, development parameter and blacklist operation plug-ins from
 * a main method, and supplies the builders and readers that the tests import statically. Builders
 * such as adminOrg, depEmp and chargeForm store linked rows through HRBaseServiceHelper. run hands
 * entities to OperationServiceHelper.executeOperate. chargeRecords and isInCharge read back what
 * an operation persisted. main registers the admin-org permission answer before it creates any
 * data, and its steps build on each other, so their order matters. personSeq is static, so every
 * depEmp call in the JVM shares it.
 */
package kd.hrmp.hrpi.example;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hrmp.hrpi.opplugin.web.BlackListSaveOp;
import kd.hrmp.hrpi.opplugin.web.ChargePersonRemoveOp;
import kd.hrmp.hrpi.opplugin.web.ChargePersonSaveOp;
import kd.hrmp.hrpi.opplugin.web.DeletePerBankCardOp;
import kd.hrmp.hrpi.opplugin.web.config.DevParamConfigDeleteOp;
import kd.hrmp.hrpi.opplugin.web.config.DevParamConfigSaveOp;

/**
 * Does the host platform's part: puts a few rows into the stand-in store, then runs each
 * operation once through OperationServiceHelper.executeOperate with the real plug-in and prints
 * what came back.
 */
public class OperationExample {
    /**
     * Cache region that the config steps seed with a key before saving or deleting; the value
     * printed afterwards shows whether the operation removed that key.
     */
    public static final String DEV_PARAM_CACHE = "hrpi:DevelopParamConfig";
    /**
     * Source of the person numbers P1, P2 and so on. It is only incremented and never reset, so
     * numbers stay unique across tests in one JVM, which matters because users are matched to
     * persons by that number.
     */
    private static int personSeq;

    public static void main(String[] args) {
        // Any permission lookup for this service and method answers with an AuthorizedOrgResult
        // built from true and an empty list, whatever the parameters.
        HRMServiceHelper.register("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                params -> new AuthorizedOrgResult(true, new ArrayList<>()));
        DynamicObject sales = adminOrg("Sales");
        DynamicObject finance = adminOrg("Finance");
        DynamicObject ann = depEmp(sales, "Ann");
        DynamicObject bob = depEmp(sales, "Bob");
        DynamicObject cid = depEmp(finance, "Cid");

        // The add path uses the donothing_savenew key with a form that picks several assignments
        // in its mulperson collection.
        print("1. add Ann and Bob as charge persons of Sales",
                run(new ChargePersonSaveOp(), "donothing_savenew", new OperateOption(), chargeForm(sales, ann, bob)));
        show(chargeRecords(sales));
        System.out.println("   Ann in charge of Sales: " + isInCharge(ann, sales));

        // The import path uses the save key with importtype=new and a flat row that names a person
        // rather than picking an assignment.
        print("2. import Cid as charge person of Finance",
                run(new ChargePersonSaveOp(), "save", importOption(), importRow(finance, cid, "2024-01-01")));
        show(chargeRecords(finance));

        // Relies on step 1 having stored at least one Sales record; with none, indexing [0] throws
        // ArrayIndexOutOfBoundsException.
        DynamicObject record = chargeRecords(sales)[0];
        record.set("explain", "Heads the sales team");
        // A stored record sent through save without the import option takes the modify path.
        print("3. modify Ann's record", run(new ChargePersonSaveOp(), "save", new OperateOption(), record));
        show(chargeRecords(sales));

        // The remove form picks only Bob, so Ann's record is expected to stay effective.
        DynamicObject removeForm = chargeForm(sales, bob);
        // Overrides the open end date from chargeForm with the date the removal should write back.
        removeForm.set("leffdt", date("2025-06-30"));
        removeForm.set("explain", "Moved on");
        print("4. remove Bob from Sales", run(new ChargePersonRemoveOp(), "donothing_remove", new OperateOption(), removeForm));
        show(chargeRecords(sales));
        System.out.println("   Bob in charge of Sales: " + isInCharge(bob, sales));

        // A current card row plus two history rows that point at it through boid, one with
        // datastatus -3 and one with 1; OtherOperationsTest shows what delete is expected to leave
        // of each.
        DynamicObject card = row("hrpi_perbankcard", "iscurrentversion", "1", "datastatus", "1", "isdelete", "0");
        row("hrpi_perbankcard", "boid", card.get("id"), "iscurrentversion", "0", "datastatus", "-3", "isdelete", "0");
        row("hrpi_perbankcard", "boid", card.get("id"), "iscurrentversion", "0", "datastatus", "1", "isdelete", "0");
        // Delete passes primary keys rather than entities, so the card's generated id is read back
        // from the stored row.
        print("5. delete a bank card", OperationServiceHelper.executeOperate(new DeletePerBankCardOp(), "donothing_delete",
                "hrpi_perbankcard", new Object[]{card.get("id")}, new OperateOption()));
        show(new HRBaseServiceHelper("hrpi_perbankcard").query("boid, iscurrentversion, datastatus, isdelete", new QFilter[0]));

        HRAppCache.get(DEV_PARAM_CACHE).put("hrpi.charge.sync", "cached");
        DynamicObject config = new DynamicObject(new DynamicObjectType("hrpi_developparamconfig"));
        config.set("businesskey", "hrpi.charge.sync");
        config.set("value", "true");
        print("6. save a development parameter config", run(new DevParamConfigSaveOp(), "save", new OperateOption(), config));
        show(new HRBaseServiceHelper("hrpi_developparamconfig").query("businesskey, value", new QFilter[0]));
        System.out.println("   cached: " + HRAppCache.get(DEV_PARAM_CACHE).get("hrpi.charge.sync"));

        // Seeded again because step 6 may already have removed the key.
        HRAppCache.get(DEV_PARAM_CACHE).put("hrpi.charge.sync", "cached");
        // config.get("id") is only set because step 6 saved the config.
        print("7. delete the development parameter config", OperationServiceHelper.executeOperate(new DevParamConfigDeleteOp(), "delete",
                "hrpi_developparamconfig", new Object[]{config.get("id")}, new OperateOption()));
        show(new HRBaseServiceHelper("hrpi_developparamconfig").query("businesskey", new QFilter[0]));
        System.out.println("   cached: " + HRAppCache.get(DEV_PARAM_CACHE).get("hrpi.charge.sync"));

        DynamicObject blackList = new DynamicObject(new DynamicObjectType("hrpi_blacklist"));
        blackList.set("name", "Dan");
        blackList.set("reason", "Forged papers");
        print("8. save a blacklist entry", run(new BlackListSaveOp(), "save", new OperateOption(), blackList));
        show(new HRBaseServiceHelper("hrpi_blacklist").query("name, reason", new QFilter[0]));
    }

    /** Runs the operation on the entities, as the host does, and returns its errors. */
    public static List<OperateErrorInfo> run(AbstractOperationServicePlugIn plugIn, String operationKey, OperateOption option,
                                             DynamicObject... dataEntities) {
        // The entity name comes from the first entity's type, so all entities must share one type;
        // an empty varargs array throws ArrayIndexOutOfBoundsException.
        return OperationServiceHelper.executeOperate(plugIn, operationKey, dataEntities[0].getDynamicObjectType().getName(),
                dataEntities, option);
    }

    /** Stores a row of the entity with the given name and value pairs; the row gets its id. */
    public static DynamicObject row(String entityName, Object... properties) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entityName));
        // Properties alternate between name and value; row("x", "a", 1, "b", 2) sets a=1 and b=2.
        // An odd count fails at properties[i + 1], and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        new HRBaseServiceHelper(entityName).save(new DynamicObject[]{row});
        return row;
    }

    /** An admin org established on 2020-01-01, of a business unit of its own. */
    public static DynamicObject adminOrg(String name) {
        // The nested row stores a bos_org first and its reference becomes org; allowOtherOrgs keys
        // the system parameter on that org, not on the admin org.
        return row("haos_adminorghr", "name", name, "org", row("bos_org", "name", name), "establishmentdate", date("2020-01-01"));
    }

    /** A new person's assignment in the admin org since 2022-01-01, with its pernontsprop and its user. */
    public static DynamicObject depEmp(DynamicObject adminOrg, String name, Object... properties) {
        // Pre-increment, so the first person is P1.
        DynamicObject person = row("hrpi_person", "number", "P" + (++personSeq), "name", name);
        // The pernontsprop row of the person; the add test expects the stored record's
        // pernontsprop.person.id to reach the same person.
        row("hrpi_pernontsprop", "person", person);
        // A user numbered like the person, with one department entry for the admin org; that
        // entry's isincharge is what SynChargeToUserServiceImpl sets and isInCharge reads.
        DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType("entryentity"));
        entries.add(new DynamicObject(entries.getDynamicObjectType()));
        entries.get(0).set("dpt", adminOrg);
        row("bos_user", "number", person.get("number"), "entryentity", entries);
        List<Object> values = new ArrayList<>(Arrays.asList("person", person, "adminorg", adminOrg, "startdate", date("2022-01-01")));
        // Extra properties come after the fixed pairs, so a repeated name is set later and
        // overrides the default.
        values.addAll(Arrays.asList(properties));
        return row("hrpi_depemp", values.toArray());
    }

    /** The add or remove form of the admin org with the assignments picked, in effect from 2024-01-01 with no end. */
    public static DynamicObject chargeForm(DynamicObject adminOrg, DynamicObject... depEmps) {
        DynamicObject form = new DynamicObject(new DynamicObjectType("hrpi_chargeperson"));
        form.set("adminorg", adminOrg);
        form.set("effdt", date("2024-01-01"));
        // The platform's maximum end date stands for no end; the add test compares leffdt against
        // it.
        form.set("leffdt", HRBaseUtils.getMaxEndDate());
        form.set("explain", "Appointed");
        for (DynamicObject depEmp : depEmps) {
            // Each pick is a new row of the mulperson collection's own type, with fbasedataid
            // holding the assignment; no assignments leaves mulperson empty.
            DynamicObject picked = new DynamicObject(form.getDynamicObjectCollection("mulperson").getDynamicObjectType());
            picked.set("fbasedataid", depEmp);
            form.getDynamicObjectCollection("mulperson").add(picked);
        }
        return form;
    }

    /** An imported charge person row of the admin org: the person of the assignment, from the date. */
    public static DynamicObject importRow(DynamicObject adminOrg, DynamicObject depEmp, String effdt) {
        DynamicObject imported = new DynamicObject(new DynamicObjectType("hrpi_chargeperson"));
        imported.set("adminorg", adminOrg);
        // Holds the person, not the assignment; the import test expects the stored chargeperson to
        // be resolved to the assignment.
        imported.set("person", depEmp.get("person"));
        imported.set("effdt", date(effdt));
        return imported;
    }

    /** The option of an import. */
    public static OperateOption importOption() {
        OperateOption option = new OperateOption();
        option.setVariableValue("importtype", "new");
        return option;
    }

    /** The stored charge person records of the admin org, in any status. */
    public static DynamicObject[] chargeRecords(DynamicObject adminOrg) {
        // Filters only on the admin org, so effective and removed records both come back.
        return new HRBaseServiceHelper("hrpi_chargeperson").query("adminorg, chargeperson, pernontsprop, effdt, leffdt, explain, datastatus, ismain",
                new QFilter[]{new QFilter("adminorg", QCP.equals, adminOrg.get("id"))});
    }

    /** Whether the user of the assignment's person is flagged in charge of the admin org. */
    public static boolean isInCharge(DynamicObject depEmp, DynamicObject adminOrg) {
        // Matches the user by person number, the same key SynChargeToUserServiceImpl uses;
        // users[0] relies on depEmp having created that user.
        DynamicObject[] users = new HRBaseServiceHelper("bos_user").query("entryentity",
                new QFilter[]{new QFilter("number", QCP.equals, depEmp.get("person.number"))});
        return users[0].getDynamicObjectCollection("entryentity").stream()
                .anyMatch(entry -> entry.getLong("dpt.id") == adminOrg.getLong("id") && Boolean.TRUE.equals(entry.get("isincharge")));
    }

    public static Date date(String text) {
        try {
            // A new formatter per call, because SimpleDateFormat keeps parse state.
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            // Text that cannot be parsed becomes an unchecked exception carrying the text, so
            // callers and static imports need no checked handling.
            throw new IllegalArgumentException(text, e);
        }
    }

    private static void print(String title, List<OperateErrorInfo> errors) {
        // An empty error list prints done; otherwise the list's toString shows each error.
        System.out.println(title + (errors.isEmpty() ? ": done" : ": refused " + errors));
    }

    private static void show(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            // One indented line per row, with each field as key=value in the order getValues
            // returns.
            System.out.println("   " + row.getValues().entrySet().stream().map(value -> value.getKey() + "=" + text(value.getValue()))
                    .collect(Collectors.joining(", ")));
        }
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            // A reference prints its person's name when one is reachable, otherwise # followed by
            // its id.
            return ref.get("person.name") != null ? (String) ref.get("person.name") : "#" + ref.get("id");
        }
        // Dates print as yyyy-MM-dd and anything else through String.valueOf, so null prints as
        // null.
        return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value) : String.valueOf(value);
    }
}
