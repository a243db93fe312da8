/*
 * Stand-in of the form platform (see README): what the platform keeps beside the store. The
 * plug-ins bound to each form, the open pages and their caches by page id, the operations it ran,
 * and the permission grants and app parameters set by whoever drives it.
 */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class Host {
    /** An operation the host ran: on which page (null from a service), key, entity, ids, option. */
    public record Operation(String pageId, String key, String entity, List<Object> ids, Map<String, String> options) {
    }

    private static final Map<String, List<Supplier<? extends AbstractFormPlugin>>> PLUGINS = new HashMap<>();
    private static final Map<String, IFormView> PAGES = new HashMap<>();
    private static final Map<String, Map<String, String>> CACHES = new HashMap<>();
    private static final List<Operation> OPERATIONS = new ArrayList<>();
    private record Grant(long userId, long orgId, String entity, String permItem) {
    }

    private static final List<Grant> GRANTS = new ArrayList<>();
    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    private Host() {
    }

    /** Forgets everything: records, pages, operations, grants, parameters and the context. */
    public static void reset() {
        Store.clear();
        PLUGINS.clear();
        PAGES.clear();
        CACHES.clear();
        OPERATIONS.clear();
        GRANTS.clear();
        PARAMETERS.clear();
        RequestContext.get().setUserId("0");
        RequestContext.get().setOrgId(0L);
    }

    /** Binds a plug-in to a form (a list: to its bill form); every page of it gets a new one. */
    public static void bind(String formId, Supplier<? extends AbstractFormPlugin> plugin) {
        PLUGINS.computeIfAbsent(formId, k -> new ArrayList<>()).add(plugin);
    }

    public static List<AbstractFormPlugin> plugins(String formId) {
        return PLUGINS.getOrDefault(formId, List.of()).stream().map(Supplier::get).collect(Collectors.toList());
    }

    /** Opens a page of its own, as a user opens a menu item. */
    public static IFormView open(FormShowParameter parameter) {
        return IFormView.open(parameter, null);
    }

    public static void register(IFormView view) {
        PAGES.put(view.getPageId(), view);
    }

    public static IFormView page(String pageId) {
        return PAGES.get(pageId);
    }

    public static Map<String, String> cache(String pageId) {
        return CACHES.computeIfAbsent(pageId, k -> new HashMap<>());
    }

    /** Success for the ids found in the store, an error for each one that is not; recorded. */
    public static OperationResult runOperation(String pageId, String key, String entity, Object[] ids, OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object id : ids) {
            if (Store.find(entity, id) != null) {
                result.getSuccessPkIds().add(id);
            } else {
                result.getErrors().add(String.format("%s: %s %s does not exist.", key, entity, id));
            }
        }
        Map<String, String> options = option == null ? Map.of() : new LinkedHashMap<>(option.getVariables());
        OPERATIONS.add(new Operation(pageId, key, entity, Arrays.asList(ids), options));
        return result;
    }

    public static List<Operation> operations() {
        return OPERATIONS;
    }

    public static void grant(long userId, long orgId, String entity, String permItem) {
        GRANTS.add(new Grant(userId, orgId, entity, permItem));
    }

    public static boolean hasPermission(long userId, long orgId, String entity, String permItem) {
        return GRANTS.contains(new Grant(userId, orgId, entity, permItem));
    }

    /** The orgs where the user holds that grant, in the order granted. */
    public static List<Long> grantedOrgs(long userId, String entity, String permItem) {
        return GRANTS.stream().filter(g -> g.userId() == userId && g.entity().equals(entity) && g.permItem().equals(permItem))
                .map(Grant::orgId).collect(Collectors.toList());
    }

    public static void setParameter(String appId, long orgId, String key, Object value) {
        PARAMETERS.put(appId + "|" + orgId + "|" + key, value);
    }

    public static Object getParameter(String appId, long orgId, String key) {
        return PARAMETERS.get(appId + "|" + orgId + "|" + key);
    }
}
