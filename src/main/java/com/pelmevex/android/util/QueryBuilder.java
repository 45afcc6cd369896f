/*
 * Builds a semicolon-separated argument string by appending each map entry to one growing buffer,
 * in the map's iteration order. toString returns everything added so far.
 */
package com.pelmevex.android.util;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Writes key/value pairs in the order they are added, each as ";key=value".
 */
public class QueryBuilder
{
    private final StringBuilder query = new StringBuilder();

    /**
     * Adds every pair with its value URL-encoded.
     */
    public void add(final Map<String, String> arguments)
    {
        // Only values are encoded; keys always go in as given.
        addAll(arguments, true);
    }

    /**
     * Adds every pair; encode says whether values are URL-encoded as UTF-8.
     */
    public void addAll(final Map<String, String> arguments, final boolean encode)
    {
        try
        {
            for (final Map.Entry<String, String> entry : arguments.entrySet())
            {
                // For example, "a b" becomes "a+b" when encoded and stays "a b" otherwise;
                // unencoded, a null value appends "null".
                final String value = encode ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue();
                // Each pair starts with ';', so the result begins with one and has none at the
                // end, as in ";app=demo+app;k=a b".
                this.query.append(';').append(entry.getKey()).append('=').append(value);
            }
        }
        catch (final Throwable err)
        {
            // URLEncoder.encode declares a checked exception, and it leaves here unwrapped.
            throw sneakyThrow(err);
        }
    }

    @Override
    public String toString()
    {
        return this.query.toString();
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
