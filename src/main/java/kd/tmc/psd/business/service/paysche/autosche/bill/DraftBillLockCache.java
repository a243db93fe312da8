package kd.tmc.psd.business.service.paysche.autosche.bill;

import kd.bos.form.PageCache;

/**
 * 草稿箱锁定缓存: the draft bills locked by a page, kept in that page's cache.
 */
public class DraftBillLockCache {

    private static final String LOCK_CACHE_KEY = "draftbilllock";

    private final String pageId;

    public DraftBillLockCache(String pageId) {
        this.pageId = pageId;
    }

    /**
     * Copies the previous page's lock data into this page.
     */
    public void fromPrevPage(String prevPageId) {
        copy(prevPageId, pageId);
    }

    /**
     * Copies this page's lock data back to the previous page.
     */
    public void updatePrevPage(String prevPageId) {
        copy(pageId, prevPageId);
    }

    private static void copy(String fromPageId, String toPageId) {
        String lockData = new PageCache(fromPageId).get(LOCK_CACHE_KEY);
        if (lockData == null) {
            new PageCache(toPageId).remove(LOCK_CACHE_KEY);
        } else {
            new PageCache(toPageId).put(LOCK_CACHE_KEY, lockData);
        }
    }
}
