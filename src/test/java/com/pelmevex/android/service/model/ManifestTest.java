/*
 * Reads the bundled sample manifest into a Manifest and checks parsing, ordering, refresh,
 * required keys, write-back, asset resolution and the side effects of COPPA on shared state.
 * sample() and read() also serve the other tests in the package and the example. Each sample()
 * call gives fresh JSON that a test may edit before reading. Device type is reset to phone before
 * every test because it is static and decides which VAST params are kept.
 */
package com.pelmevex.android.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmevex.android.config.ConfigStore;
import com.pelmevex.android.service.PelmeVexService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest
{
    static JSONObject sample() throws Exception
    {
        // try-with-resources closes the stream; the resource must be on the test classpath, since
        // a missing one makes the stream null.
        try (InputStream in = ManifestTest.class.getResourceAsStream("/sample-manifest.json"))
        {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Builds an empty Manifest and then reads into it, the same two steps the example uses; JSON
     * errors come out unchanged.
     */
    static Manifest read(final JSONObject json)
    {
        final Manifest manifest = new Manifest();
        manifest.readJson(json);
        return manifest;
    }

    @Before
    public void phone()
    {
        // Another test sets tablet, and the value would otherwise carry over into these tests.
        PelmeVexService.setDeviceType("phone");
    }

    @Test
    public void readsEveryPartThroughTheFactory() throws Exception
    {
        final JSONObject json = sample();
        // An entry of unknown type with order 9 is appended to the first zone, and the zone must
        // still hold only its two known sources.
        json.getJSONArray("additional_ad_sources").getJSONObject(0).getJSONArray("sources")
                .put(new JSONObject().put("source_type", "unknown").put("source_order", 9));
        final Manifest manifest = read(json);

        assertEquals("/1234/demo_app", ((DfpAdSource) manifest.getAdSource()).getBaseUri());
        assertEquals(300000, manifest.getTtl());
        assertEquals("D1", manifest.getDeveloper().getCode());
        assertEquals("https://cdn.example.com/t/banner.html", manifest.getTemplate(7L).getTemplateUri());
        assertEquals(2048, manifest.getAsset(".a.logo.png").getSize());
        assertEquals("GET", manifest.getMediationSource().getCallMethod());

        // unknown type left out, the rest sorted by source_order, highest first
        final List<AdSource> zone = manifest.additionalAdSources.get("interstitial");
        assertEquals(2, zone.size());
        assertTrue(zone.get(0) instanceof VastAd);
        assertEquals("/1234/home", ((UriMappedAd) zone.get(1)).getUriMapping().get("home"));

        final ProductVariables vars = manifest.getAdVariables().get("interstitial").get(0);
        assertEquals("25", vars.getProductVariables().get("banner").get("age"));
    }

    @Test
    public void refreshWithoutOptionalKeys() throws Exception
    {
        // The same Manifest is read twice. The second read must replace the first one's values, so
        // the dropped mediation_source ends up null rather than kept.
        final Manifest manifest = read(sample());
        final JSONObject json = sample();
        json.remove("mediation_source");
        final JSONArray sources = json.getJSONArray("additional_ad_sources").getJSONObject(0).getJSONArray("sources");
        sources.getJSONObject(0).remove("source_order");
        // The first JSON source gets an empty uri_mapping; with both source_order keys removed,
        // the sources are expected in JSON order, this mapped one first.
        sources.getJSONObject(0).put("uri_mapping", new JSONObject());
        sources.getJSONObject(1).remove("source_order");
        manifest.readJson(json);

        assertNull(manifest.getMediationSource());
        final List<AdSource> zone = manifest.additionalAdSources.get("interstitial");
        assertEquals(2, zone.size());
        assertTrue(((UriMappedAd) zone.get(0)).getUriMapping().isEmpty());
    }

    @Test
    public void missingRequiredKeysThrow() throws Exception
    {
        final JSONObject noDeveloper = sample();
        noDeveloper.remove("developer");
        final JSONObject noSourceType = sample();
        noSourceType.getJSONObject("ad_source").remove("source_type");

        // Both cases must throw JSONException: a missing developer, and a main source without
        // source_type, which AdSourceFactory passes on unwrapped.
        for (final JSONObject json : new JSONObject[] { noDeveloper, noSourceType })
        {
            try
            {
                read(json);
                fail("read without a required key");
            }
            catch (final Exception e)
            {
                // fail() throws an AssertionError, which is not an Exception, so it escapes this
                // catch and fails the test.
                assertTrue(e instanceof JSONException);
            }
        }
    }

    @Test
    public void writesBackThroughEachSource() throws Exception
    {
        // A read followed by toJson should keep each source's own fields, the zone name and the
        // counts of creatives and assets.
        final JSONObject json = read(sample()).toJson();

        assertEquals("doubleclick", json.getJSONObject("ad_source").getString("source_type"));
        assertEquals("sz=320x50", json.getJSONObject("ad_source").getString("uri_properties"));
        final JSONObject zone = json.getJSONArray("additional_ad_sources").getJSONObject(0);
        assertEquals("interstitial", zone.getString("zone"));
        assertEquals("https://vast.example.com/ad?", zone.getJSONArray("sources").getJSONObject(0).getString("ad_call_uri"));
        assertEquals("Demo Developer", json.getJSONObject("developer").getString("name"));
        assertEquals(2, json.getJSONArray("creatives").length());
        assertEquals(2, json.getJSONArray("assets").length());
        assertEquals("2026-12-01 10:30", json.getString("date"));
    }

    @Test
    public void creativeResolvesAssetsOrNull() throws Exception
    {
        final Manifest manifest = read(sample());
        // Creative 12 names an asset that is not in the manifest; the map must keep that key with
        // a null value instead of dropping it.
        final Map<String, Asset> assets = manifest.getCreative(12L).resolveAssets(manifest);

        assertEquals("https://cdn.example.com/a/promo.mp4", assets.get(".a.promo.mp4").getUrl());
        assertTrue(assets.containsKey(".a.missing.jpg"));
        assertNull(assets.get(".a.missing.jpg"));
    }

    @Test
    public void coppaIsSetAndClearedByTheManifest() throws Exception
    {
        // Uid and latitude are set first so that the test can show COPPA overwriting them.
        PelmeVexService.setUid("device-uid");
        PelmeVexService.setLatitude(40.1);
        // A manifest with mbcd true is expected to turn COPPA on, zero the location, replace the
        // uid and set %MBCOPPA% to "true".
        read(sample().put("mbcd", true));

        assertTrue(PelmeVexService.isCoppa());
        assertEquals(0, PelmeVexService.getLatitude(), 0);
        assertEquals(0, PelmeVexService.getLongitude(), 0);
        assertEquals("00000000-0000-0000-0000-000000000000", PelmeVexService.getUid());
        assertEquals("true", ConfigStore.getInstance().macros.get("%MBCOPPA%"));

        // A second read without mbcd must clear the flag and the macro, so COPPA is not sticky
        // across reads.
        read(sample());
        assertFalse(PelmeVexService.isCoppa());
        assertEquals("false", ConfigStore.getInstance().macros.get("%MBCOPPA%"));
    }
}
