/*
 * Stand-in for the host platform: the data service of one entity, kept in memory. Every helper of
 * the same entity name shares one store of rows.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORES = new HashMap<>();
    private static long lastId = 100000L;
    private final String entityName;
    private final Map<Long, DynamicObject> rows;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
        this.rows = STORES.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    /** Copies of the matching rows, holding id and the listed fields. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return rows.values().stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(row -> {
                    DynamicObject copy = new DynamicObject(new DynamicObjectType(entityName));
                    copy.set("id", row.get("id"));
                    for (String field : fields.split(",")) {
                        String name = field.trim();
                        if (!name.isEmpty() && row.getValues().containsKey(name)) {
                            copy.set(name, row.get(name));
                        }
                    }
                    return copy;
                }).toArray(DynamicObject[]::new);
    }

    /** Gives a row with id 0 a new id and adds it; merges a row with an id into the stored one. */
    public void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row.getLong("id") == 0) {
                row.set("id", ++lastId);
            }
        }
        update(dataEntities);
    }

    /** Merges each row's properties into the stored row of that id. */
    public void update(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            rows.computeIfAbsent(row.getLong("id"), id -> new DynamicObject(new DynamicObjectType(entityName)))
                    .getValues().putAll(row.getValues());
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        rows.values().removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
    }
}
