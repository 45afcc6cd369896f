/*
 * Parses the manifest JSON into lookup maps of creatives, assets, templates and per-zone ad
 * sources, plus the developer, the mediation source and per-zone ad variables, and writes part of
 * it back out as JSON. readJson also pushes the COPPA flag into PelmeVexService; when the flag is
 * on, it also pushes zeroed location and a constant UID. It records the flag as the %MBCOPPA%
 * macro in ConfigStore. Creative and Asset share the static urlToKey, so a creative's asset keys
 * match the keys of assetsByPath. The static parseDate and formatDate share one date format, which
 * Asset and Creative also use.
 */
package com.pelmevex.android.service.model;

import android.annotation.SuppressLint;

import com.pelmevex.android.config.ConfigStore;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.logging.Logger;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Manifest implements Serializable
{
    // time-to-lives in milliseconds
    public static long SHORT_TTL_MS = 1000 * 60 * 5;
    /**
     * The short TTL above is 1000 * 60 * 5 = 300000 ms; this one is 1000 * 60 * 60 = 3600000 ms,
     * one hour.
     */
    public static long LONG_TTL_MS = 1000 * 60 * 60;
    
    /**
     * JSON key that readJson checks for the COPPA boolean.
     */
    public static String coppaKey = "mbcd";
    
    /**
     * One formatter with minute precision, shared by every caller. SimpleDateFormat keeps mutable
     * state, so parseDate and formatDate lock on it.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    String session;

    String appId = null;

    Calendar date;

    long ttl;

    String version;

    /**
     * Keyed by Asset.getPath, which is urlToKey of the asset URL.
     */
    ConcurrentMap<String, Asset> assetsByPath = new ConcurrentHashMap<String, Asset>();

    ConcurrentMap<Long, Creative> creativesById = new ConcurrentHashMap<Long, Creative>();
    
    ConcurrentMap<Long, AdTemplate> templatesById = new ConcurrentHashMap<Long, AdTemplate>();

    AdSource adSource;

    ConcurrentMap<String, List<AdSource>> additionalAdSources = new ConcurrentHashMap<String, List<AdSource>>();
    
    MediationAd mediationSource;

    Developer developer;

    /**
     * Maps each zone name to the ProductVariables entries parsed from Ad_Variables. readJson
     * replaces the whole map on each read.
     */
    private ConcurrentMap<String, List<ProductVariables>> adVariables = new ConcurrentHashMap<String, List<ProductVariables>>();

    /**
     * @return the adVariables
     */
    public ConcurrentMap<String, List<ProductVariables>> getAdVariables()
    {
        return adVariables;
    }

    /**
     * @param adVariables the adVariables to set
     */
    public void setAdVariables(ConcurrentMap<String, List<ProductVariables>> adVariables)
    {
        this.adVariables = adVariables;
    }

    public static Calendar parseDate(final String s)
    {
        // Starts from the current time in UTC plus one day, and returns that value when s is null
        // or does not parse; for example, parseDate(null) gives this time tomorrow. A successful
        // parse replaces the instant, reading the text in the formatter's default zone.
        final GregorianCalendar c = new GregorianCalendar(
                TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DAY_OF_YEAR, 1);

        if (s != null)
        {
            synchronized (DATE_FORMAT)
            {
                try
                {
                    c.setTime(DATE_FORMAT.parse(s));
                }
                catch (final ParseException e)
                {

                }
            }
        }

        return c;
    }

    public static String formatDate(final Calendar c)
    {
        synchronized (DATE_FORMAT)
        {
            return DATE_FORMAT.format(c.getTime());
        }
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public String getAppId()
    {
        return this.appId;
    }

    public Asset getAsset(final String path)
    {
        return this.assetsByPath.get(path);
    }

    public Creative getCreative(final Long creativeId)
    {
        return this.creativesById.get(creativeId);
    }
    
    public AdTemplate getTemplate(final Long templateId)
    {
    	// Guards against a null map, so lookups return null instead of throwing.
    	if (this.templatesById == null)
    		this.templatesById = new ConcurrentHashMap<Long, AdTemplate>();
    	
        return this.templatesById.get(templateId);
    }
    
    public AdSource getAdSource()
    {
        return this.adSource;
    }

    public long getTtl()
    {
        return this.ttl;
    }

    public Developer getDeveloper()
    {
        return this.developer;
    }
    
    public MediationAd getMediationSource()
    {
    	return this.mediationSource;
    }

    public boolean hasAsset(final String path)
    {
        return this.assetsByPath.containsKey(path);
    }

    public static String urlToKey(final String url)
            throws MalformedURLException
    {
        final URL u = new URL(url);

        final String path = u.getPath();

        return path.replace("/", ".");
    }

    public void readJson(final JSONObject json)
    {
        try
        {
            // Among the header fields only session is optional; date, ttl and version are
            // required.
            if (json.has("session"))
                this.session = json.getString("session");

            this.date = parseDate(json.getString("date"));
            this.ttl = json.getLong("ttl");
            Logger.debug("TTL" + Long.toString(this.ttl));
            this.version = json.getString("version");

            // is COPPA in place ?
            PelmeVexService.setCoppa(false);
            
            // COPPA is reset to false first, so a manifest without the key turns it off even if an
            // earlier one turned it on.
            if (json.has(coppaKey))
            {
               
                PelmeVexService.setCoppa(json.getBoolean(coppaKey));
            }
            
            // With COPPA on, the service's latitude and longitude are set to 0 and its UID to a
            // constant value.
            if (PelmeVexService.isCoppa())
            {
                PelmeVexService.setLatitude(0);
                PelmeVexService.setLongitude(0);
                PelmeVexService.setUid("00000000-0000-0000-0000-000000000000");
            }
            // The macro holds the text true or false.
            ConfigStore.getInstance().macros.put("%MBCOPPA%", Boolean.toString(PelmeVexService.isCoppa()));

            // reset map of ad_variables
            this.setAdVariables(new ConcurrentHashMap<String, List<ProductVariables>>());


            // set values of ad_variables
            if (json.has("Ad_Variables"))
            {
                // Each element maps one Zone name to its list of ProductVariables; a repeated zone
                // name replaces the earlier list.
                final JSONArray jsonAdVars = json.getJSONArray("Ad_Variables");

                for (int i = 0; i < jsonAdVars.length(); i++)
                {
                    final JSONObject vars = jsonAdVars.getJSONObject(i);
                    final String zoneName = vars.getString("Zone");
                    final JSONArray productVars = vars.getJSONArray("Product_Variables");
                    // The list is stored before it is filled. The map holds this same list object,
                    // so the entries added below appear in it.
                    ArrayList<ProductVariables> prodVars = new ArrayList<ProductVariables>();
                    this.getAdVariables().put(zoneName, prodVars);

                    for (int j = 0; j < productVars.length(); j++)
                    {
                        ProductVariables pV = new ProductVariables(productVars.getJSONObject(j));
                        prodVars.add(pV);
                    }
                }
            }

            final JSONObject jadSource = json.getJSONObject("ad_source");
            // ad_source is required and is built through AdSourceFactory.
            this.adSource = AdSourceFactory.getInstance().create(jadSource);

            // Cleared first, so a manifest without mediation_source drops any previous one.
            this.mediationSource = null;
            if (json.has("mediation_source"))
            {
                this.mediationSource = new MediationAd();
                this.mediationSource.readJson(json.getJSONObject("mediation_source"));
            }
            
            //reset map of additional_ad_sources
            this.additionalAdSources = new ConcurrentHashMap<String, List<AdSource>>();
            if (json.has("additional_ad_sources")) {
                JSONArray jadditionalAdSources = json.getJSONArray("additional_ad_sources");
                for (int i = 0; i < jadditionalAdSources.length(); i++)
                {
                    final JSONObject vars = jadditionalAdSources.getJSONObject(i);
                    final String zoneName = vars.getString("zone");
                    final JSONArray jadSources = vars.getJSONArray("sources");
                    ArrayList<AdSource> aSources = new ArrayList<AdSource>();
                    this.additionalAdSources.put(zoneName, aSources);

                    for (int j = 0; j < jadSources.length(); j++)
                    {
                        // Sources that the factory returns as null are skipped. Each zone's list
                        // is then sorted so the highest source_order comes first.
                        AdSource source = AdSourceFactory.getInstance().create(jadSources.getJSONObject(j));
                        if (source != null) aSources.add(source);
                    }
                    
                    //sort ad sources from high to low
                    Collections.sort(aSources, AdSource.orderComparator);
                }
            
            }
            
            final JSONObject jdeveloper = json.getJSONObject("developer");
            this.developer = new Developer();
            this.developer.readJson(jdeveloper);

            // templates is optional, but the map is still replaced, so a manifest without it
            // leaves no templates.
            this.templatesById = new ConcurrentHashMap<Long, AdTemplate>();
             
            if (json.has("templates"))
            {
	            final JSONArray jtemplates = json.getJSONArray("templates");
	            
	            for (int i = 0; i < jtemplates.length(); i++)
	            {
	                final AdTemplate template = new AdTemplate();
	                template.readFromJson(jtemplates.getJSONObject(i));
	                this.templatesById.put(template.getId(), template);
	            }
            }
            
            // creatives and assets are required arrays; for a repeated creative id or asset path,
            // only the last entry is kept.
            this.creativesById = new ConcurrentHashMap<Long, Creative>();

            final JSONArray jcreatives = json.getJSONArray("creatives");

            for (int i = 0; i < jcreatives.length(); i++)
            {
                final Creative c = new Creative();
                c.readJson(jcreatives.getJSONObject(i));

                this.creativesById.put(c.getId(), c);
            }

            this.assetsByPath = new ConcurrentHashMap<String, Asset>();

            final JSONArray jassets = json.getJSONArray("assets");

            for (int i = 0; i < jassets.length(); i++)
            {
                final Asset a = new Asset();
                a.readJson(jassets.getJSONObject(i));

                this.assetsByPath.put(a.getPath(), a);
            }

        }
        catch (final Throwable err)
        {
            // Any failure propagates unchecked. Fields assigned before the failing key keep their
            // new values, and later ones keep their old values.
            throw sneakyThrow(err);
        }
    }

    public void fillJson(final JSONObject json)
    {
        try
        {
            // put with a null value removes the key, so a manifest without a session writes no
            // session key.
            json.put("session", this.session);
            json.put("date", formatDate(this.date));
            json.put("ttl", this.ttl);
            json.put("version", this.version);

            json.put("ad_source", this.adSource.toJson());
            
            // Each zone becomes an object with zone and sources keys, the same shape readJson
            // parses. The sources are written in their stored, already sorted order.
            if (this.additionalAdSources.size() > 0) {

                List<Object> iadditionalAdOut = new ArrayList<Object>();
                for (Map.Entry<String, List<AdSource>> entry : this.additionalAdSources.entrySet())
                {
                    JSONObject jadditionalAdOut = new JSONObject();
                    jadditionalAdOut.put("zone", entry.getKey());
                    
                    ArrayList<Object> ioutList = new ArrayList<Object>();
                    for ( AdSource val : entry.getValue()) {
                        ioutList.add(val.toJson());
                    }
                    jadditionalAdOut.put("sources", new JSONArray(ioutList));
                    
                    iadditionalAdOut.add(jadditionalAdOut);
                }
                json.put("additional_ad_sources", new JSONArray(iadditionalAdOut));
            }
            
            json.put("developer", this.developer.toJson());

            // Creatives and assets are written in map iteration order, not in the order they were
            // read.
            final List<Object> icreatives = new ArrayList<Object>();

            for (final Creative creative : this.creativesById.values())
            {
                icreatives.add(creative.toJson());
            }

            json.put("creatives", new JSONArray(icreatives));

            final List<Object> iassets = new ArrayList<Object>();

            for (final Asset asset : this.assetsByPath.values())
            {
                iassets.add(asset.toJson());
            }

            json.put("assets", new JSONArray(iassets));
        }
        catch (final Throwable err)
        {
            throw sneakyThrow(err);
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
        // RuntimeExceptions pass through unchanged. A checked exception that toJson throws through
        // sneakyThrow is logged and replaced by placeholder text.
        try
        {
            return this.toJson().toString();
        }
        catch (final RuntimeException err)
        {
            throw err;
        }
        catch (final Exception err)
        {
            // toJson passes on a JSONException unchecked
            Logger.error("problem encountered rendering manifest to json string",
                    err);
            return "<unable to render json format>";
        }
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
