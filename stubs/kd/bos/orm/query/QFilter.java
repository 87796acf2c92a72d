/*
 * Stand-in for the host platform: one condition of a query, tested on a row of the in-memory
 * store. A dotted property walks references, a referenced object compares by its id, values
 * compare by their text and dates as dates.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        switch (compare) {
            case QCP.in:
                return contains(actual);
            case QCP.not_in:
                return !contains(actual);
            case QCP.less_equals:
                return actual != null && ((Date) actual).compareTo((Date) value) <= 0;
            case QCP.large_equals:
                return actual != null && ((Date) actual).compareTo((Date) value) >= 0;
            default:
                return String.valueOf(value).equals(String.valueOf(actual));
        }
    }

    private boolean contains(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
        return values.stream().anyMatch(each -> String.valueOf(each).equals(String.valueOf(actual)));
    }
}
