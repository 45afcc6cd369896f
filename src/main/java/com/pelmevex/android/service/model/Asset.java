/*
 * Model of one downloadable asset read from a manifest entry. readJson takes the URL and derives
 * the lookup key from its path through Manifest.urlToKey, and Manifest uses that same key to index
 * assets. Dates are parsed and formatted through Manifest's shared date helpers.
 */
package com.pelmevex.android.service.model;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset implements Serializable
{
    String url;

    /**
     * Key derived from url, not read from JSON. fillJson writes it under id, which readJson
     * ignores and recomputes from url.
     */
    String path;

    String contentType;

    long size;

    boolean alwaysCache;

    Calendar expirationDate;

    Calendar lastModified;

    public String getPath()
    {
        return this.path;
    }

    public String getUrl()
    {
        return this.url;
    }

    public long getSize()
    {
        return this.size;
    }

    public void readJson(final JSONObject json)
    {
        try
        {
            this.url = json.getString("url");

            try
            {
                // A URL that cannot be parsed aborts the whole read as a JSONException instead of
                // leaving path unset.
                this.path = Manifest.urlToKey(this.url);
            }
            catch (final MalformedURLException e)
            {
                throw new JSONException("malformed url for asset " + this.url);
            }

            this.contentType = json.getString("content_type");

            this.size = json.getLong("size");

            // Only the number 1 means true; 0 or any other value reads as false.
            this.alwaysCache = json.getLong("always_cache") == 1;

            // A missing key still throws from getString, but an unparseable date falls back to
            // parseDate's default of one day ahead.
            this.expirationDate = Manifest.parseDate(json.getString("expiration_date"));
            this.lastModified = Manifest.parseDate(json.getString("last_modified"));
        }
        catch (final Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public void fillJson(final JSONObject json)
    {
        try
        {
            json.put("id", this.path);
            json.put("url", this.url);
            json.put("content_type", this.contentType);
            json.put("size", this.size);
            json.put("always_cache", this.alwaysCache ? 1 : 0);
            json.put("expiration_date", Manifest.formatDate(this.expirationDate));
            json.put("last_modified", Manifest.formatDate(this.lastModified));
        }
        catch (final Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public JSONObject toJson()
    {
        final JSONObject json = new JSONObject();
        this.fillJson(json);
        return json;
    }

    @Override
    public String toString()
    {
        return null;
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
