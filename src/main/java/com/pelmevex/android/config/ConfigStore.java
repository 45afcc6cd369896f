/*
 * Gives the whole process one shared map of macro values that other classes write and read by
 * macro name.
 */
package com.pelmevex.android.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one store of macro values, keyed by macro name such as "%MBCOPPA%".
 */
public class ConfigStore
{
    private static final ConfigStore INSTANCE = new ConfigStore();

    /**
     * Any thread may put or get directly; as a ConcurrentHashMap it rejects null keys and null
     * values.
     */
    public final Map<String, String> macros = new ConcurrentHashMap<String, String>();

    public static ConfigStore getInstance()
    {
        return INSTANCE;
    }
}
