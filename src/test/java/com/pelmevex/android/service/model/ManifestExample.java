/*
 * Runs as a JUnit test only in order to print. It takes the device type from a system property and
 * reads a manifest from a file or the bundled sample. It then walks the main source, each zone's
 * sources, each creative's resolved assets, the mediation request and the session info. Nothing is
 * asserted; a manifest that fails to read is printed and its exception rethrown, so the run fails.
 */
package com.pelmevex.android.service.model;

import com.pelmevex.android.service.PelmeVexService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example: does the calling app's part and prints what the library makes of a
 * manifest. It sits in the model's package to list the zones and creatives that Manifest holds.
 * Run with mvn -B test -Dtest=ManifestExample [-Dmanifest=FILE] [-Ddevice=TYPE].
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestExample
{
    static JSONObject readManifest() throws Exception
    {
        // An unset or empty "manifest" property falls back to the test-resource sample, so the
        // example runs with no arguments.
        final String file = System.getProperty("manifest");
        if (file != null && !file.isEmpty())
        {
            // The file is read whole and decoded as UTF-8; a missing file throws and fails the
            // run.
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        }
        return ManifestTest.sample();
    }

    @Test
    public void run() throws Exception
    {
        // Set before reading, because VAST params are filtered by device type when the manifest is
        // read, as AdCallArgsTest shows.
        PelmeVexService.setDeviceType(System.getProperty("device", "phone"));

        final Manifest manifest = new Manifest();
        try
        {
            manifest.readJson(readManifest());
        }
        catch (final Exception e)
        {
            System.out.println("manifest not read: " + e);
            // Rethrown after printing so the run is still reported as failed.
            throw e;
        }

        System.out.println("manifest: " + manifest);

        final AdSource adSource = manifest.getAdSource();
        // The main source may be null, so it is printed as null instead of being dereferenced.
        System.out.println("ad source: " + (adSource == null ? null : adSource.getSourceType()));
        if (adSource instanceof DfpAdSource)
        {
            System.out.println("  DFP args: " + ((DfpAdSource) adSource).buildDfpArgs());
        }
        printVastParams(adSource);

        for (final Map.Entry<String, List<AdSource>> zone : manifest.additionalAdSources.entrySet())
        {
            System.out.println("zone " + zone.getKey() + ":");
            for (final AdSource source : zone.getValue())
            {
                System.out.println("  " + source.getSourceType());
                printVastParams(source);
            }
        }

        for (final Creative creative : manifest.creativesById.values())
        {
            System.out.println("creative " + creative.getId() + " assets:");
            // A creative may name an asset the manifest lacks; that key maps to null, hence the
            // null check on the value.
            for (final Map.Entry<String, Asset> asset : creative.resolveAssets(manifest).entrySet())
            {
                System.out.println("  " + asset.getKey() + " -> " + (asset.getValue() == null ? null : asset.getValue().getUrl()));
            }
        }

        // A manifest may have no mediation source, so the request is printed only when one is
        // present.
        if (manifest.getMediationSource() != null)
        {
            System.out.println("mediation request: " + manifest.getMediationSource().toResolvedJson());
        }

        System.out.println("session: " + new SessionInfo(RuntimeEnvironment.getApplication()));
    }

    private static void printVastParams(final AdSource source)
    {
        // instanceof is false for null, so null sources pass through silently.
        if (source instanceof VastAd)
        {
            System.out.println("    VAST additional params: " + ((VastAd) source).getAdditionalParams());
        }
    }
}
