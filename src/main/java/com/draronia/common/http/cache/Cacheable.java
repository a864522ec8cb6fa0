package com.draronia.common.http.cache;

/**
 * A result that HttpWorker may keep in its cache: it is stored only when isCacheable is true.
 */
public interface Cacheable {
	boolean isCacheable();
}
