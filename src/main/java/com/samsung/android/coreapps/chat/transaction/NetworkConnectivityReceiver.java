/*
 * Reacts to connectivity broadcasts. After a chain of gates (feature support, a non-empty action,
 * chat services on, an active and connected network, default SMS app), it closes all TCP channels
 * when the network type or Wi-Fi SSID differs from the last one seen. It then retries failed
 * transactions. The last type and SSID live in static fields shared by every receiver instance in
 * the process. They are updated only at the end of a broadcast that passes all gates.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.model.chat.RetryTransactionManager;
import com.samsung.android.coreapps.chat.model.chat.TcpChannelManager;
import com.samsung.android.coreapps.chat.util.CheckDefaultSmsApp;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    public static final String TAG = NetworkConnectivityReceiver.class.getSimpleName();

    /**
     * TYPE_DUMMY never equals a real active network type, so the first accepted broadcast in a
     * process always closes all channels.
     */
    private static int sExNetworkType= ConnectivityManager.TYPE_DUMMY;
    private static String sExWifiSsid= null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (EasySignUpInterface.getSupportedFeatures(
                context, 1) < 0) {
            return;
        }

        if (intent == null) {
            FLog.e("onReceive. Invalid intent.", TAG);
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            FLog.e("onReceive. Invalid action.", TAG);
            return;
        }

        if (Pref.checkAllChatAgentServicesOFF()) {
            FLog.e("onReceive.  AllChatAgentServicesOFF is TRUE.", TAG);
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            FLog.e("onReceive. Invalid connectivityManager.", TAG);
            return;
        }

        NetworkInfo activeDataNetwork = cm.getActiveNetworkInfo();
        if (activeDataNetwork == null) {
            FLog.e("onReceive. No data network is active.", TAG);
            return;
        }

        // Not being the default SMS app turns the service off and skips retries for this
        // broadcast.
        if (!CheckDefaultSmsApp.getInstance(CommonApplication.getContext()).isDefaultSmsApp()) {
            FLog.e("onReceive. default sms is not samsung's. service off", TAG);
            CheckDefaultSmsApp.serviceOff(CommonApplication.getContext());

            return;
        }

        int networkType = activeDataNetwork.getType();
        boolean isConnected = activeDataNetwork.isConnected();
        FLog.i("onReceive. Active data network: " + networkType, TAG);

        // if active network is not connected, do nothing.
        if (!isConnected) {
            FLog.e("onReceive. Active data network is not connected.", TAG);
            return;
        }

        String curWifiSsid = null;
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            // On Wi-Fi, pending file transfers are checked for automatic retry before channels are
            // reset.
            FileTransactionManager.getInstance().checkNeedAutoRetry();
            curWifiSsid = getWifiSsid(context);
        }

        // Example: Wi-Fi "A" then Wi-Fi "B" has the same type but a different SSID, so channels
        // are closed. Mobile then mobile closes nothing and only retries. Two null SSIDs count as
        // equal.
        if (networkType != sExNetworkType) {
            // close all current tcp channel for using new network.
            TcpChannelManager.getInstance().disconnectAll();

        } else if (networkType == ConnectivityManager.TYPE_WIFI &&
                !TextUtils.equals(curWifiSsid, sExWifiSsid)) {
            // still on wifi but the SSID changed: close all current channels.
            TcpChannelManager.getInstance().disconnectAll();
        }

        // try to send chat message again if it is failed.
        RetryTransactionManager.getInstance().retryAll();


        // Early returns skip this update, so a disconnected or filtered broadcast keeps the
        // previous values for the next comparison.
        sExNetworkType = networkType;
        sExWifiSsid = curWifiSsid;

    }

    /**
     * Returns null when the WifiManager or its connection info is unavailable; otherwise returns
     * the SSID as the platform reports it.
     */
    public String getWifiSsid(Context context){
        String ssid = null;

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            FLog.e("getWifiSsid. Invalid wifiManager.", TAG);
        }
        else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                FLog.e("getWifiSsid. Invalid wifiInfo.", TAG);
            }
            else {
                ssid = wifiInfo.getSSID();
            }
        }

        return ssid;
    }
}
