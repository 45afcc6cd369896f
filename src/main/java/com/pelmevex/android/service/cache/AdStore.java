package com.pelmevex.android.service.cache;

/**
 * The content store that an AdCacheSource gives a caching step.
 */
public interface AdStore
{
}
