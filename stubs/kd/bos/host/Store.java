/*
 * Stand-in of the form platform (see README): the in-memory database behind the service helpers.
 * Records are kept per entity; load and query hand out copies, so changes reach the store only
 * through save.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<String, DynamicObject>> RECORDS = new LinkedHashMap<>();

    private Store() {
    }

    static void clear() {
        RECORDS.clear();
    }

    private static Map<String, DynamicObject> table(String entity) {
        return RECORDS.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Stores copies; a new record gets its id, a stored one keeps the fields not given. */
    public static void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            if (record.getLong("id") == 0L) {
                record.set("id", ID.genLongId());
            }
            DynamicObject stored = find(record.getEntityName(), record.getPkValue());
            if (stored == null) {
                table(record.getEntityName()).put(String.valueOf(record.getPkValue()), record.copy(null));
            } else {
                stored.getValues().putAll(record.copy(null).getValues());
            }
        }
    }

    /** The stored record itself, or null. */
    public static DynamicObject find(String entity, Object pk) {
        return table(entity).get(String.valueOf(pk));
    }

    /** Copies of the records with these ids, in their order, holding the named fields. */
    public static DynamicObject[] load(String entity, Object[] pks, String fields) {
        return Arrays.stream(pks).map(pk -> find(entity, pk)).filter(Objects::nonNull)
                .map(r -> r.copy(names(fields))).toArray(DynamicObject[]::new);
    }

    /** Copies of the records that match the filters, holding the named fields. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<String> paths = paths(Collections.emptyList(), filters);
        return table(entity).values().stream()
                .filter(r -> resolvers(r, paths).stream().anyMatch(v -> test(v, filters)))
                .map(r -> r.copy(names(fields))).toArray(DynamicObject[]::new);
    }

    /**
     * Flat rows keyed by alias or by the path as written; a path through an entry collection gives
     * one row per entry row, and filters on entry fields apply per row.
     */
    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        List<String[]> columns = names(select).stream().map(s -> s.split("\\s+as\\s+"))
                .collect(Collectors.toList());
        List<String> paths = paths(columns.stream().map(c -> c[0]).collect(Collectors.toList()), filters);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject record : table(entity).values()) {
            for (Function<String, Object> resolver : resolvers(record, paths)) {
                if (test(resolver, filters)) {
                    DynamicObject row = rows.addNew();
                    columns.forEach(c -> row.set(c[c.length - 1], resolver.apply(c[0])));
                }
            }
        }
        return rows;
    }

    /** Removes the records that match; gives their number. */
    public static int delete(String entity, QFilter[] filters) {
        List<String> paths = paths(Collections.emptyList(), filters);
        int size = table(entity).size();
        table(entity).values().removeIf(r -> resolvers(r, paths).stream().anyMatch(v -> test(v, filters)));
        return size - table(entity).size();
    }

    private static List<String> names(String fields) {
        return fields == null ? null : Arrays.stream(fields.split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    private static List<String> paths(Collection<String> columns, QFilter[] filters) {
        List<String> paths = new ArrayList<>(columns);
        if (filters != null) {
            Arrays.stream(filters).filter(Objects::nonNull).forEach(f -> paths.addAll(f.getProperties()));
        }
        return paths;
    }

    private static boolean test(Function<String, Object> resolver, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(f -> f.test(resolver));
    }

    /** One resolver per row of the entry collection the paths go through, else one. */
    private static List<Function<String, Object>> resolvers(DynamicObject record, List<String> paths) {
        String entry = paths.stream().filter(p -> p.contains("."))
                .map(p -> p.substring(0, p.indexOf('.')))
                .filter(s -> record.get(s) instanceof DynamicObjectCollection).findFirst().orElse(null);
        List<DynamicObject> entryRows = entry == null || record.getDynamicObjectCollection(entry).isEmpty()
                ? Collections.singletonList(null) : record.getDynamicObjectCollection(entry);
        return entryRows.stream().map(row -> (Function<String, Object>) path -> resolve(record, entry, row, path))
                .collect(Collectors.toList());
    }

    private static Object resolve(DynamicObject record, String entry, DynamicObject entryRow, String path) {
        String[] segments = path.split("\\.");
        DynamicObject current = record;
        int i = 0;
        if (segments[0].equals(entry)) {
            current = entryRow;
            i = 1;
        }
        for (; current != null && i < segments.length - 1; i++) {
            current = current.getDynamicObject(segments[i]);
        }
        Object value = current == null ? null : current.get(segments[segments.length - 1]);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
