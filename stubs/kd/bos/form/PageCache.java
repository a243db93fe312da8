/* Stand-in of the form platform (see README): the cache of the page with that id. */
package kd.bos.form;

import java.util.Map;

import kd.bos.host.Host;

public class PageCache implements IPageCache {
    private final Map<String, String> values;

    public PageCache(String pageId) {
        this.values = Host.cache(pageId);
    }

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
