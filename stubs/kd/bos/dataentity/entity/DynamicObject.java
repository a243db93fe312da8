/* Stand-in of the form platform (see README): a record of one entity, values by name. */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? "" : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null || "".equals(v) ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return Boolean.TRUE.equals(v) || "1".equals(v) || "true".equals(v);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    /** A basedata value; where only its id was set, a reference holding that id. */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject ref = new DynamicObject(null);
        ref.set("id", v);
        return ref;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A copy holding the named fields (all when null); entry rows are copied too. */
    public DynamicObject copy(java.util.Collection<String> fields) {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((k, v) -> {
            if (fields == null || fields.contains(k) || "id".equals(k)) {
                if (v instanceof DynamicObjectCollection) {
                    DynamicObjectCollection rows = new DynamicObjectCollection();
                    ((DynamicObjectCollection) v).forEach(r -> rows.add(r.copy(null)));
                    v = rows;
                }
                copy.set(k, v);
            }
        });
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
