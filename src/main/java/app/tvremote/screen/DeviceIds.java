/*
 * Derives a short device label. It takes the secure ANDROID_ID setting first, falls back to the
 * Wi-Fi MAC address with its colons removed, and uses random characters when that MAC is all
 * zeros. The result is then cut to its last six characters and uppercased, so two devices can end
 * up with the same label.
 */
package app.tvremote.screen;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Random;

public class DeviceIds
{
    public static String getDeviceId(Context context)
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(deviceId == null)
        {
            WifiManager wifi= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();

            if (!mac.equals("00:00:00:00:00:00"))
            {
                deviceId = mac.replaceAll(":", "");
            }
            else
            {
                deviceId = randomAlphanumeric(6);
            }
        }

        String value = null;

        // Sources shorter than six characters are replaced by random ones, while longer ones keep
        // their tail, so "a1b2c3d4e5f6" becomes "D4E5F6". Random results differ from call to call.
        if (deviceId.length() < 6)
        {
            value = DeviceIds.randomAlphanumeric(6);
        }
        else
        {
            value = deviceId.substring(deviceId.length()-6, deviceId.length());
        }

        return value.toUpperCase();
    }

    /**
     * Draws count characters from lowercase letters and digits, 36 symbols in all, with a new
     * Random each call. A count of 0 gives an empty string.
     */
    public static String randomAlphanumeric(int count)
    {
        String AB = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random rnd = new Random();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < count; i++)
        {
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        }

        return sb.toString();
    }
}
