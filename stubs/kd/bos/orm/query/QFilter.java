/* Stand-in of the form platform (see README): a filter on one property, and-ed with others. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** The properties this filter and the ones and-ed to it read. */
    public List<String> getProperties() {
        List<String> names = new ArrayList<>();
        names.add(property);
        ands.forEach(f -> names.addAll(f.getProperties()));
        return names;
    }

    /** Whether the values that the resolver gives for the properties match. */
    public boolean test(Function<String, Object> resolver) {
        Object actual = norm(resolver.apply(property));
        boolean match;
        switch (cp) {
            case "=":
                match = Objects.equals(actual, norm(value));
                break;
            case "in":
            case "not in":
                Collection<?> list = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                match = list.stream().anyMatch(v -> Objects.equals(actual, norm(v))) == "in".equals(cp);
                break;
            default:
                if (actual == null) {
                    return false;
                }
                @SuppressWarnings({"unchecked", "rawtypes"})
                int c = ((Comparable) actual).compareTo(norm(value));
                match = "<".equals(cp) ? c < 0 : "<=".equals(cp) ? c <= 0 : ">".equals(cp) ? c > 0 : c >= 0;
        }
        return match && ands.stream().allMatch(f -> f.test(resolver));
    }

    /** Numbers compare by value whatever their boxed type, a basedata value by its id. */
    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros() : v;
    }
}
