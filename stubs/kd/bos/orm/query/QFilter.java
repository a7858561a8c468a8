/*
 * Stand-in for the platform's query filter: one condition on a (dotted) property with "=", "in"
 * or "not in". Values compare as strings; a row object compares by its pk, so a reference field
 * compares with an id.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean match(DynamicObject row) {
        String rowValue = text(row.get(property));
        switch (cp) {
            case "=":
                return rowValue != null && rowValue.equals(text(value));
            case "in":
                return values().contains(rowValue);
            case "not in":
                return !values().contains(rowValue);
            default:
                throw new UnsupportedOperationException("QFilter cp " + cp);
        }
    }

    private Set<String> values() {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        return items.stream().map(QFilter::text).collect(Collectors.toSet());
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }
}
