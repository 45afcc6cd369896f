/*
 * Model of a creative listed in a manifest. readJson fills its fields and turns each asset URL
 * into the same key that Manifest uses to index assets. resolveAssets later looks those keys up in
 * a Manifest to pair the creative with its Asset objects. Writing back to JSON outputs the stored
 * keys, not the original URLs.
 */
package com.pelmevex.android.service.model;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.pelmevex.android.service.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Creative implements Serializable
{
    Long id;

    /**
     * Entries are keys from Manifest.urlToKey, not URLs; for example, a URL whose path is
     * /img/a.png is stored as .img.a.png.
     */
    HashSet<String> assetUrls = new HashSet<String>();

    Calendar offlineExpiration;

    Calendar lastModified;

    String name;
    
    String sourceType;

    String productType;

    public Long getId()
    {
        return this.id;
    }

    /**
     * Keys the manifest does not hold still appear in the result, mapped to null, so callers must
     * check each value.
     */
    public Map<String, Asset> resolveAssets(final Manifest manifest)
    {
        final Map<String, Asset> map = new HashMap<String, Asset>();

        for (final String key : this.assetUrls)
        {
            final Asset a = manifest.getAsset(key);
            map.put(key, a);
        }

        return map;
    }

    public void readJson(final JSONObject json)
    {
        try
        {
            this.id = json.getLong("id");
            this.productType = json.has("product_type") ? json.getString("product_type") : null;
            this.name = json.getString("name");
            this.lastModified = json.has("last_modified") ? Manifest.parseDate(json.getString("last_modified")) : null;
            this.offlineExpiration = Manifest.parseDate(json.getString("offline_expiration"));
            final JSONArray assets = json.getJSONArray("assets");
            // When source_type is absent, the default is the same type string that DfpAdSource
            // passes to its super constructor.
            this.sourceType = json.has("source_type") ?  json.getString("source_type"): "doubleclick";

            // A fresh set replaces the old one, so reading again does not keep keys from a
            // previous JSON.
            this.assetUrls = new HashSet<String>();

            for (int i = 0; i < assets.length(); i++)
            {
                final String url = assets.getString(i);

                try
                {
                    final String key = Manifest.urlToKey(url);
                    this.assetUrls.add(key);
                }
                catch (final MalformedURLException e)
                {
                    // A bad asset URL is logged and skipped, so one entry does not fail the whole
                    // creative.
                    Logger.debug("malformed asset url in creative " + this.id + " url " + url);
                }
            }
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
            json.put("id", this.id);

            if (this.productType != null)
            {
                json.put("product_type", this.productType);
            }
            
            json.put("source_type", this.sourceType);
            
            json.put("name", this.name);

            if (this.lastModified != null)
            {

                json.put("last_modified", Manifest.formatDate(this.lastModified));
            }

            json.put("offline_expiration", Manifest.formatDate(this.offlineExpiration));
            json.put("assets", new JSONArray(this.assetUrls));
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
        // Any failure while building the JSON is swallowed, and this placeholder text is returned
        // instead.
        String result = "<invalid json>";

        try
        {
            result = this.toJson().toString();
        }
        catch (final Exception e)
        {

        }

        return result;
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
