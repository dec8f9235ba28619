/*
 * Stand-in for com.danikula.videocache.CacheListener of the AndroidVideoCache library
 * (com.danikula:videocache), which no registry reachable here serves. Own code, written from the
 * app's callers: only the member they use.
 */
package com.danikula.videocache;

import java.io.File;

/**
 * Receives cache progress for one url from {@link HttpProxyCacheServer}.
 */
public interface CacheListener {

    /**
     * @param cacheFile         the file the url is being cached into (the complete file at 100)
     * @param url               the original url
     * @param percentsAvailable share of the url already cached, 0..100
     */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
