/*
 * Collects device, network, locale and service-level values and writes them into a JSON object.
 * Build and Locale values come straight from the platform. The values that need a Context return
 * null when it is absent. The uid, tracking flag, IP and location come from static PelmeVexService
 * state. fillJson uses putOpt, so any getter that returns null just leaves its key out.
 */
package com.pelmevex.android.service.model;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.network.IpInfo;

import java.util.Locale;

import org.json.JSONObject;

public class DeviceInfo
{
    /**
     * May be null; every getter that uses it checks first and returns null.
     */
    final Context context;

    public DeviceInfo(final Context context)
    {
        this.context = context;
    }

    public String getSdkVersion()
    {
        return "" + android.os.Build.VERSION.SDK_INT;
    }

    public String getOsRelease()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getModel()
    {
        return android.os.Build.MODEL;
    }

    public String getSystemName()
    {
        return "Android";
    }

    public String getManufacturer()
    {
        return android.os.Build.MANUFACTURER;
    }

    public String getUid()
    {
        return PelmeVexService.getUid();
    }

    public int getTrackingFlag()
    {
        // Inverts the service flag: limited tracking reports 0, otherwise 1.
        return PelmeVexService.isTrackingLimited() ? 0 : 1;
    }

    public String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public String getConnectionType()
    {
        if (this.context == null)
        {
            return null;
        }
        final TelephonyManager telMan = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        final ConnectivityManager conMan = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network yields None and Wi-Fi yields WiFi. Any other active network type is
        // reported as Mobile followed by the TelephonyManager network-type number.
        final NetworkInfo netinfo = conMan.getActiveNetworkInfo();
        if (netinfo == null)
        {
            return "None";
        }
        if (netinfo.getType() == ConnectivityManager.TYPE_WIFI)
        {
            return "WiFi";
        }
        return "Mobile " + telMan.getNetworkType();
    }

    public String getScreenSize()
    {
        if (this.context == null)
        {
            return null;
        }

        // Masking keeps only the size bits of screenLayout. Any value outside the four named
        // sizes, undefined included, maps to unknown.
        final int screenSize = this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize)
        {
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "large";

        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return "normal";
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            return "small";
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            return "xlarge";
        default:
            return "unknown";
        }
    }

    public String getScreenDpi()
    {

        return this.context == null ? null : "" + this.context.getResources().getDisplayMetrics().densityDpi;
    }

    public String getCarrier()
    {
        return this.context == null ? null : ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public String getPublicIpAddress()
    {
        String ip = null;
        final IpInfo info = PelmeVexService.getIpInfo();
        if (info != null)
        {
            ip = info.ipAddress;
        }
        return ip;
    }

    public String getPackageName()
    {
        return this.context == null ? null : this.context.getPackageName();
    }

    public void fillJson(final JSONObject json)
    {
        try
        {
            // putOpt adds a pair only when the value is non-null. So public_ip_address is absent
            // until the service has IP info, and context-dependent keys are absent without a
            // Context.
            json.putOpt("public_ip_address", this.getPublicIpAddress());
            json.putOpt("package_name", this.getPackageName());
            json.putOpt("system_API", this.getSdkVersion());
            json.putOpt("system_name", this.getSystemName());
            json.putOpt("system_version", this.getOsRelease());
            json.putOpt("model", this.getModel());
            json.putOpt("UID", this.getUid());
            // trk is always present because getTrackingFlag returns a primitive int.
            json.putOpt("trk", this.getTrackingFlag());
            json.putOpt("screen_size", this.getScreenSize());
            json.putOpt("screen_DPI", this.getScreenDpi());
            json.putOpt("carrier", this.getCarrier());
            json.putOpt("connection_type", this.getConnectionType());
            json.putOpt("language", this.getLanguage());
            json.putOpt("manufacturer", this.getManufacturer());
            // When a manifest turns COPPA on, Manifest.readJson sets both of these service values
            // to 0.
            json.putOpt("latitude", PelmeVexService.getLatitude());
            json.putOpt("longitude", PelmeVexService.getLongitude());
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

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
