/*
 * Keeps SDK-wide state in static fields with plain getters and setters, so every part of the
 * process sees one value. The latitude and longitude setters also write the same number as text
 * into ConfigStore, which keeps each field and its macro in step. The static block runs those
 * setters with 0, so both macros exist from class load. The three argument maps are handed out
 * live for callers to fill in place, and they keep the order in which pairs were added.
 */
package com.pelmevex.android.service;

import com.pelmevex.android.config.ConfigStore;
import com.pelmevex.android.service.network.IpInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared state of the SDK: identity, location, COPPA flag, device type and the ad-call arguments
 * that the calling app fills. Latitude and longitude are also kept as the %LAT% and %LONG% macros.
 */
public class PelmeVexService
{
    /**
     * Null until setUid is called; deviceType is likewise null until set, and both flags start
     * false.
     */
    private static String uid;

    private static double latitude;

    private static double longitude;

    private static boolean coppa;

    private static String deviceType;

    private static boolean trackingLimited;

    private static IpInfo ipInfo;

    /**
     * LinkedHashMap keeps insertion order, and the getters return this same instance every time,
     * so clearing it through one caller empties it for all.
     */
    private static final Map<String, String> baseArgs = new LinkedHashMap<String, String>();

    private static final Map<String, String> customArgs = new LinkedHashMap<String, String>();

    private static final Map<String, String> featureArgs = new LinkedHashMap<String, String>();

    static
    {
        // Without this step %LAT% and %LONG% would be absent until the app sets a location; with
        // it they read "0.0".
        setLatitude(0);
        setLongitude(0);
    }

    public static String getUid()
    {
        return uid;
    }

    public static void setUid(final String uid)
    {
        PelmeVexService.uid = uid;
    }

    public static double getLatitude()
    {
        return latitude;
    }

    public static void setLatitude(final double latitude)
    {
        PelmeVexService.latitude = latitude;
        // Double.toString gives the macro text, so 40.1 becomes "40.1" and -3.2 becomes "-3.2";
        // assigning the field directly would leave the macro stale.
        ConfigStore.getInstance().macros.put("%LAT%", Double.toString(latitude));
    }

    public static double getLongitude()
    {
        return longitude;
    }

    public static void setLongitude(final double longitude)
    {
        PelmeVexService.longitude = longitude;
        ConfigStore.getInstance().macros.put("%LONG%", Double.toString(longitude));
    }

    public static boolean isCoppa()
    {
        return coppa;
    }

    public static void setCoppa(final boolean coppa)
    {
        PelmeVexService.coppa = coppa;
    }

    public static String getDeviceType()
    {
        return deviceType;
    }

    public static void setDeviceType(final String deviceType)
    {
        PelmeVexService.deviceType = deviceType;
    }

    public static boolean isTrackingLimited()
    {
        return trackingLimited;
    }

    public static void setTrackingLimited(final boolean trackingLimited)
    {
        PelmeVexService.trackingLimited = trackingLimited;
    }

    public static IpInfo getIpInfo()
    {
        return ipInfo;
    }

    public static void setIpInfo(final IpInfo ipInfo)
    {
        PelmeVexService.ipInfo = ipInfo;
    }

    public static Map<String, String> getBaseArgs()
    {
        return baseArgs;
    }

    public static Map<String, String> getCustomArgs()
    {
        return customArgs;
    }

    public static Map<String, String> getFeatureArgs()
    {
        return featureArgs;
    }
}
