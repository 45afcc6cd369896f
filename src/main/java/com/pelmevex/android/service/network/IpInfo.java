/*
 * Carries the public IP address string reported in device info.
 */
package com.pelmevex.android.service.network;

/**
 * The device's public IP address, as the calling app found it.
 */
public class IpInfo
{
    public String ipAddress;
}
