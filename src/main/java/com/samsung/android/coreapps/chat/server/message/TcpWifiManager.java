/*
 * Asks a content provider for the port to use on the Wi-Fi network the device is connected to,
 * keyed by the access point's BSSID. The provider's port column holds Base64 text that decodes to
 * a decimal number. The result is either that port or one of the SPP_WIFI_ constants saying why no
 * port was found.
 */
package com.samsung.android.coreapps.chat.server.message;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;

public class TcpWifiManager {
    private static final String TAG = TcpWifiManager.class.getSimpleName();

    /**
     * Returned when Wi-Fi is connected but no port could be read: an empty BSSID, no row, a decode
     * or parse failure, or an exception.
     */
    public static final int SPP_WIFI_ERROR = 0;
    public static final int SPP_WIFI_NOT_CONNECTED = -1;
    /**
     * Returned only when the provider query gives back a null cursor.
     */
    public static final int SPP_WIFI_PORT_NOT_SUPPORT = -2;

    private static final String SPP_PROVIDER_AUTHORITY = "com.sec.spp.provider";
    private static final String SPP_COLUMN_PORT = "port";
    private static final String SPP_PROVIDER_PATH_WIFI_PORT = "wifi_port";

    public static int checkSPPWifiStatusResult() {
        int returnPort = SPP_WIFI_ERROR;
        if (!DeviceUtils.isWifiConnected()) {
            return SPP_WIFI_NOT_CONNECTED;
        }

        String bssid = DeviceUtils.getBSSID();

        try {
            if (!TextUtils.isEmpty(bssid)) {
                StringBuilder uriString = new StringBuilder();
                // The BSSID is appended unencoded as the last path segment.
                uriString.append("content://").append(SPP_PROVIDER_AUTHORITY).append("/").append(SPP_PROVIDER_PATH_WIFI_PORT).append("/").append(bssid);
                Uri uri = Uri.parse(uriString.toString());

                Cursor cursor = CommonApplication.getContext().getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            String encodedPortNumber = cursor.getString(cursor.getColumnIndex(SPP_COLUMN_PORT));
                            // Decoding uses the platform default charset; e.g. a value that
                            // decodes to the text 443 yields 443. Any failure here is logged and
                            // leaves the result at SPP_WIFI_ERROR.
                            returnPort = Integer.valueOf(new String(Base64.decode(encodedPortNumber, Base64.DEFAULT), Charset.defaultCharset()));
                        } catch (Exception e) {
                            FLog.e(e, TAG);
                        }
                    }
                    cursor.close();
                } else {
                    returnPort = SPP_WIFI_PORT_NOT_SUPPORT;
                }
            }
        } catch (Exception e) {
            // Exceptions from building or running the query are logged, and whatever result was
            // set so far is returned.
            FLog.e(e.toString(), TAG);
        }
        FLog.d("checkSPPWifiStatusResult return Port ==>> " + returnPort, TAG);
        return returnPort;
    }
}
