/* Stand-in of the shared treasury module (see README): emptiness checks; null, "", 0, and an empty collection, map or array count as empty. */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value)
                || value instanceof Number && new BigDecimal(value.toString()).signum() == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
