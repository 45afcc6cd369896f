/*
 * Ad source whose type is fixed by its constructor. It adds a base URI, a URI property string, an
 * ad server URL and a URI mapping to the fields AdSource handles. Its readJson and fillJson call
 * the AdSource versions first and then handle their own optional keys. buildDfpArgs and
 * buildUriArgs build a query string from the base, custom and feature arguments held by
 * PelmeVexService. buildDfpArgs also publishes its result as the %DFP_ARGS% macro in ConfigStore.
 */
package com.pelmevex.android.service.model;

import com.pelmevex.android.config.ConfigStore;
import com.pelmevex.android.util.QueryBuilder;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.logging.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DfpAdSource extends AdSource implements Serializable
{
    private String adServerUrl = null;

    private String baseUri;

    private String uriProperties;

    private HashMap<String, String> uriMapping = new HashMap<String, String>();

    public DfpAdSource()
    {
        super("doubleclick");
    }

    public String getBaseUri()
    {
    	Logger.info("BASE = " + this.baseUri);
        return this.baseUri;
    }

    public String getAdServerUrl()
    {
    	return this.adServerUrl;
    }
    
    public String getUriProperties()
    {
        // Returns the text notAvailable when no uri_properties was read. Otherwise every semicolon
        // is removed and the stripped value is stored back, so later fillJson and buildDfpArgs
        // calls see it too; for example, a=1;b=2; becomes a=1b=2.
        if (this.uriProperties == null)
        {
            return "notAvailable";
        }
        else {
            this.uriProperties = this.uriProperties.replaceAll(";", "");
            Logger.info("DfpAdSource uriProperties =" + this.uriProperties);
            return this.uriProperties;
        }
    }

    public String getFeatures()
    {
        // A missing feat entry becomes an empty string, so this never returns null.
        String features = PelmeVexService.getFeatureArgs().get("feat");
        if (features == null)
        {
            features = "";
        }
        return features;
    }

    /**
     * Builds the query from the base args, then the custom and feature args when present. Returns
     * uriProperties, then that query, then a trailing semicolon. The same string is stored in
     * ConfigStore under %DFP_ARGS% before it is returned.
     */
    public String buildDfpArgs()
    {
        final QueryBuilder builder = new QueryBuilder();

        builder.add(PelmeVexService.getBaseArgs());
        Map<String, String> arguments = PelmeVexService.getCustomArgs();
    	if (arguments != null) builder.addAll(arguments, false);

        arguments = PelmeVexService.getFeatureArgs();
        Logger.info("DfpAdSource feat= " + arguments.toString());
        if (arguments != null)
        {
            builder.addAll(arguments, false);
        }
        
        Logger.info("DFP " + this.uriProperties + builder.toString() + ";");
        
        ConfigStore.getInstance().macros.put("%DFP_ARGS%",
                this.uriProperties + builder.toString() + ";");

        return this.uriProperties + builder.toString() + ";";
    }

    /**
     * Uses the same base, custom and feature arguments as buildDfpArgs but returns only the query,
     * without uriProperties, the trailing semicolon or the macro update.
     */
    public String buildUriArgs()
    {
        final QueryBuilder builder = new QueryBuilder();

        builder.add(PelmeVexService.getBaseArgs());
        Map<String, String> arguments = PelmeVexService.getCustomArgs();
        if (arguments != null) builder.addAll(arguments, false);
        
        arguments = PelmeVexService.getFeatureArgs();
        if (arguments != null) builder.addAll(arguments, false);

        
        return builder.toString();
    }

    @Override
    public void readJson(final JSONObject json)
    {
        try
        {
            // The parent read comes first, so a missing source_type throws before any optional key
            // here is looked at.
            super.readJson(json);

            if (json.has("base_uri"))
            {
                this.baseUri = json.getString("base_uri");
            }

            if (json.has("uri_properties"))
            {
                this.uriProperties = json.getString("uri_properties");
            }
            if (json.has("ad_server_url"))
            {
            	Logger.info("DfpAdSource jadserver_url =" + json.getString("ad_server_url"));
                this.adServerUrl = json.getString("ad_server_url");
            }
            
        }
        catch (final Throwable err)
        {
            throw sneakyThrow(err);
        }
    }

    @Override
    public void fillJson(final JSONObject json)
    {
        try
        {
            super.fillJson(json);

            if (this.baseUri != null)
            {
                json.put("base_uri", this.baseUri);
            }
            
            if (this.uriProperties != null)
            {
                json.put("uri_properties", this.uriProperties);
            }
            
            if (this.adServerUrl != null)
            {
                Logger.info("dfpserver url not nil");
            	json.put("ad_server_url", this.adServerUrl);
            }

            // A null or empty mapping leaves uri_mapping out; otherwise each entry becomes a
            // string field of one nested object.
            if (this.uriMapping != null && this.uriMapping.size() > 0)
            {
                final JSONObject value = new JSONObject();

                for (final Map.Entry<String, String> entry : this.uriMapping.entrySet())
                {
                    value.put(entry.getKey(), entry.getValue());
                }

                json.put("uri_mapping", value);
            }
        }
        catch (final Throwable err)
        {
            throw sneakyThrow(err);
        }
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
