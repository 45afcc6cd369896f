/*
 * Checks how the ad sources turn the shared argument maps in PelmeVexService into call strings,
 * macros and request JSON. Each test starts from the maps that args() fills, with device type
 * phone. Sources are read from the sample manifest through ManifestTest's helpers. The maps and
 * ConfigStore are static, so state from one test reaches the next, which is why args() clears
 * before it fills.
 */
package com.pelmevex.android.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.config.ConfigStore;
import com.pelmevex.android.service.PelmeVexService;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdCallArgsTest
{
    @Before
    public void args()
    {
        // The values contain spaces so the assertions can show which maps get URL-encoded and
        // which stay raw.
        PelmeVexService.setDeviceType("phone");
        PelmeVexService.getBaseArgs().clear();
        PelmeVexService.getCustomArgs().clear();
        PelmeVexService.getFeatureArgs().clear();
        PelmeVexService.getBaseArgs().put("app", "demo app");
        PelmeVexService.getCustomArgs().put("k", "a b");
        PelmeVexService.getFeatureArgs().put("feat", "video");
    }

    @Test
    public void dfpArgsEncodeOnlyBaseArgsAndBecomeTheMacro() throws Exception
    {
        final DfpAdSource dfp = (DfpAdSource) ManifestTest.read(ManifestTest.sample()).getAdSource();

        // Only the base args are encoded: "demo app" turns into "demo+app" while the custom "a b"
        // stays raw. The DFP form begins with the source's uri properties and ends with ';'.
        assertEquals("sz=320x50;app=demo+app;k=a b;feat=video;", dfp.buildDfpArgs());
        // Building the DFP args is expected to store the same string as the %DFP_ARGS% macro.
        assertEquals("sz=320x50;app=demo+app;k=a b;feat=video;", ConfigStore.getInstance().macros.get("%DFP_ARGS%"));
        // The URI form holds the same pairs with a leading ';' and no size prefix, the shape
        // QueryBuilder writes.
        assertEquals(";app=demo+app;k=a b;feat=video", dfp.buildUriArgs());
        assertEquals("video", dfp.getFeatures());

        // getFeatures is expected to read the live feature map, so clearing the map yields an
        // empty string.
        PelmeVexService.getFeatureArgs().clear();
        assertEquals("", dfp.getFeatures());
    }

    @Test
    public void uriPropertiesLoseSemicolonsOrAreNotAvailable() throws Exception
    {
        final DfpAdSource dfp = new DfpAdSource();
        // Before any JSON is read there are no uri properties, and the placeholder comes back.
        assertEquals("notAvailable", dfp.getUriProperties());

        dfp.readJson(new JSONObject().put("source_type", "doubleclick").put("uri_properties", "sz=320x50;pos=top;"));
        // Semicolons are removed rather than replaced, so the pairs run together.
        assertEquals("sz=320x50pos=top", dfp.getUriProperties());
    }

    @Test
    public void mediationRequestCarriesMacrosAndLocation() throws Exception
    {
        final Manifest manifest = ManifestTest.read(ManifestTest.sample());
        final String dfpArgs = ((DfpAdSource) manifest.getAdSource()).buildDfpArgs();
        // Location is set after the manifest is read and before the request is resolved, and it is
        // expected back as "lat,long".
        PelmeVexService.setLatitude(40.1);
        PelmeVexService.setLongitude(-3.2);
        final MediationAd mediation = manifest.getMediationSource();

        // Every value comes back as a string: coppa is "false" from the default flag, and dfp
        // equals the args just built.
        final JSONObject request = mediation.toResolvedJson();
        assertEquals("false", request.getString("coppa"));
        assertEquals(dfpArgs, request.getString("dfp"));
        assertEquals("40.1,-3.2", request.getString("location"));
        assertEquals("demo", request.getString("app"));
        assertEquals("https://mediation.example.com/req?", request.getString("adUri"));

        // resolveRequestArgs runs before buildQueryUrl. The URL must start with the ad URI, carry
        // the resolved pairs and end without '&'.
        mediation.resolveRequestArgs();
        final String url = mediation.buildQueryUrl();
        assertTrue(url.startsWith("https://mediation.example.com/req?"));
        assertTrue(url.contains("coppa=false"));
        assertTrue(url.contains("dfp=" + dfpArgs));
        assertFalse(url.endsWith("&"));
    }

    @Test
    public void vastKeepsParamsOfTheCurrentDeviceOnly() throws Exception
    {
        // Device type is set before reading, so only tablet params should survive, and the device
        // key itself is dropped from them.
        PelmeVexService.setDeviceType("tablet");
        final VastAd vast = (VastAd) ManifestTest.read(ManifestTest.sample()).additionalAdSources.get("interstitial").get(0);

        assertEquals(Collections.singleton("tablet"), vast.getAdditionalParams().keySet());
        final AdParams params = vast.getAdditionalParams().get("tablet");
        assertEquals("768", params.get("w"));
        assertEquals("1024", params.get("h"));
        assertFalse(params.containsKey("device"));
    }
}
