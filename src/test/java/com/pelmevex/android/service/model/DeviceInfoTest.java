/*
 * Sets every piece of shared PelmeVexService state that session info reads and builds a
 * SessionInfo against the Robolectric application. It then parses the info's string form as JSON
 * and checks it field by field. The state is static, so anything left by other tests is
 * overwritten here before the build.
 */
package com.pelmevex.android.service.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.network.IpInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest
{
    @Test
    public void sessionInfoDescribesSessionAndDevice() throws Exception
    {
        final IpInfo ip = new IpInfo();
        ip.ipAddress = "198.51.100.7";
        PelmeVexService.setIpInfo(ip);
        PelmeVexService.setUid("device-uid");
        // Tracking limited set to true is expected to show up as trk 0 in the device info.
        PelmeVexService.setTrackingLimited(true);
        PelmeVexService.setLatitude(40.1);
        PelmeVexService.setLongitude(-3.2);

        final SessionInfo info = new SessionInfo(RuntimeEnvironment.getApplication());
        info.setSession("s-1");
        info.setApplicationId("app-1");
        // toString yields JSON text, which is parsed back here so single fields can be read.
        final JSONObject json = new JSONObject(info.toString());

        assertEquals("s-1", json.getString("session"));
        assertEquals("1.8.0", json.getString("version"));
        assertEquals("1.8.0.021", json.getString("sdk"));
        assertEquals("app-1", json.getString("application_id"));

        final JSONObject device = json.getJSONObject("device_info");
        assertEquals("device-uid", device.getString("UID"));
        assertEquals(0, device.getInt("trk"));
        assertEquals("198.51.100.7", device.getString("public_ip_address"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), device.getString("package_name"));
        // Screen size and DPI come from the Robolectric device configuration the test runs under.
        assertEquals("normal", device.getString("screen_size"));
        assertEquals("160", device.getString("screen_DPI"));
        // Only the "Mobile " prefix of the connection type and the presence of the carrier key are
        // checked, not their full values.
        assertTrue(device.getString("connection_type").startsWith("Mobile "));
        assertTrue(device.has("carrier"));
        // A delta of 0 means the coordinates must come back exactly as set.
        assertEquals(40.1, device.getDouble("latitude"), 0);
        assertEquals(-3.2, device.getDouble("longitude"), 0);
    }
}
