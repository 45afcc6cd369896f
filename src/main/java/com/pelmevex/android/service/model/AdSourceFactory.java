/*
 * Turns one JSON source description into a filled AdSource. The "source_type" string picks the
 * subclass, and the new object then reads the whole JSON itself. Any failure leaves unwrapped.
 */
package com.pelmevex.android.service.model;

import org.json.JSONObject;

/**
 * Builds the AdSource subclass named by a JSON's "source_type" and reads the JSON into it.
 */
public class AdSourceFactory
{
    private static final AdSourceFactory INSTANCE = new AdSourceFactory();

    public static AdSourceFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns null for a source type it does not know. A missing "source_type" is rethrown
     * unchecked.
     */
    public AdSource create(final JSONObject json)
    {
        try
        {
            // In org.json, getString throws JSONException when the key is missing, and the catch
            // below passes it on unchanged; ManifestTest relies on that type.
            final String sourceType = json.getString("source_type");
            final AdSource source;

            // Matches are exact and case-sensitive, so "Vast" falls through to null.
            if (sourceType.equals("doubleclick"))
            {
                source = new DfpAdSource();
            }
            else if (sourceType.equals("vast"))
            {
                source = new VastAd();
            }
            else if (sourceType.equals("mapped"))
            {
                source = new UriMappedAd();
            }
            else if (sourceType.equals(MediationAd.MEDIATION_TYPE))
            {
                source = new MediationAd();
            }
            else
            {
                // Returning before readJson means an unknown entry is never read; ManifestTest
                // expects such an entry to be left out of its zone.
                return null;
            }

            source.readJson(json);
            return source;
        }
        catch (final Throwable err)
        {
            // The catch takes Throwable, so failures inside readJson also reach the caller as
            // themselves.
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
