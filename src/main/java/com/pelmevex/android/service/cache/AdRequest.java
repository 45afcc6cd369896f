package com.pelmevex.android.service.cache;

/**
 * A request for an ad, handed to a caching step by its AdCacheSource.
 */
public class AdRequest
{
}
