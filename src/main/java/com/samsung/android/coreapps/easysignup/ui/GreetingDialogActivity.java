/*
 * Checks the preconditions for sign-up, namely a SIM card, a usable network and a phone in
 * service, and answers RESULT_OK or RESULT_CANCELED. If there is no SIM, an alert is shown at
 * once. Otherwise a service-state listener runs checkNetwork on each callback while no dialog is
 * showing. When the checks pass, a preference and the Wi-Fi state decide between finishing with
 * RESULT_OK and first showing a data-usage popup with a checkbox. Dismissing any alert, or
 * cancelling the popup, ends in sendCancelResult, which guards against setting a result twice.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.network.NetState;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;

public class GreetingDialogActivity extends Activity {

    private static final String TAG = GreetingDialogActivity.class.getSimpleName();
    private Dialog mAlertDialog;
    private TelephonyManager mTelephonyManager;
    /**
     * The state starts as out of service, so checkNetwork fails until a callback supplies the real
     * state; it is read only in checkNetwork.
     */
    private int mServiceState = ServiceState.STATE_OUT_OF_SERVICE;
    private Dialog mDataPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i("###onCreate", TAG);

        mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        if(SimUtil.isSimAbsent()) {
            // check SIM card state
            alert(getString(R.string.check_your_sim_card));
        } else {
            ELog.i("listen telephony manager", TAG);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        ELog.i("###onDestroy", TAG);
        // LISTEN_NONE stops callbacks from reaching this activity after it is destroyed.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // A callback can still arrive after finish; it unregisters the listener instead of
            // running the checks again.
            if (isFinishing()) {
                ELog.i("This activity was already destroyed...", TAG);

                if(mTelephonyManager != null) {
                    mTelephonyManager.listen(mPhoneStateListener,
                            PhoneStateListener.LISTEN_NONE);
                }
            } else {
                // The state is recorded before the dialog check, so a later check sees the latest
                // value even if this one is ignored.
                mServiceState = serviceState.getState();
                // While the alert or the data popup is up, new states are ignored, so state
                // changes neither stack dialogs nor finish the activity under the user.
                if((mAlertDialog!=null && mAlertDialog.isShowing()) || (mDataPopup!=null && mDataPopup.isShowing())) {
                    ELog.i("already dialog is shown, ignore", TAG);
                } else {
                    if(checkNetwork()) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        boolean showDataPopup = EPref.isChineseModelDataDestrictionPopupShow();
                        // Example: Wi-Fi disconnected and the popup preference true gives the data
                        // popup; Wi-Fi connected, or no Wi-Fi network info at all, goes straight
                        // to proceedOK.
                        if(wifi!=null && !wifi.isConnected() && showDataPopup) {
                            showDataPopup();
                        } else {
                            proceedOK();
                        }
                    }
                }
            }
        }
    };

    /**
     * Returns true only when a SIM is present, the net state is neither -3 nor -2, and either
     * force-auth mode is on or the phone is in service; every false path shows an alert. Example:
     * net state 0, out of service and no force flag gives an unable-to-connect alert and false.
     */
    private boolean checkNetwork() {
        boolean result = false;
        // check SIM card state
        if(SimUtil.isSimAbsent()) {
            alert(getString(R.string.check_your_sim_card));
        } else {
            int netState = NetState.getNetState(CommonApplication.getContext());
            Log.i(TAG, "Net state : " + netState + " Service state: " + mServiceState);
            // net states -3 and -2 mean the network can't be used
            if (-3 == netState
                    || -2 == netState) {
                alert(getString(R.string.unable_to_connect_to_the_network));
            } else if(CommonPref.getBoolean("is_forceauth_mode", false) || mServiceState == ServiceState.STATE_IN_SERVICE) {
                result = true;
            } else {
                alert(getString(R.string.unable_to_connect_to_the_network));
            }
        }
        return result;
    }

    private void alert(String message) {
        ELog.i("alert() dialog", TAG);
        // Only one alert is shown at a time; a new message arriving while one is up is dropped.
        if(mAlertDialog!=null && mAlertDialog.isShowing()) {
            ELog.i("already dialog is shown, ignore", TAG);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.esu_information))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the field lets the listener stop treating a dialog as shown
                            // and lets a later alert appear.
                            mAlertDialog = null;
                            sendCancelResult();
                        }
                    });
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                    mAlertDialog = null;
                    sendCancelResult();
                }
            });
            mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.show();
        }
    }

    private void proceedOK() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default super call finishes the activity, so the isFinishing guard in
        // sendCancelResult skips, and the caller sees the activity's default result,
        // RESULT_CANCELED.
        super.onBackPressed();
        sendCancelResult();
    }

    private void sendCancelResult() {
        // The guard makes repeated cancel paths, such as a button click followed by a cancel
        // callback, set the result and finish only once.
        if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    protected void showDataPopup() {
        // No popup is built once finishing; a null from makeDataPopup means building failed and
        // nothing is shown.
        if (!isFinishing()) {
            mDataPopup = makeDataPopup();
            if (mDataPopup != null) {
                mDataPopup.show();
            }
        }
    }

    private Dialog makeDataPopup() {
        Dialog showDataDialog = null;
        try {
            String title;
            String message;
            // Mobile data on gives the use-network prompt; with data off, the Wi-Fi switch picks
            // between the connect-to-WLAN and the turn-on-WLAN messages.
            if(NetState.isMobileDataOn(this)) {
                // use network connection popup
                title = getString(R.string.use_network_connections);
                message = getString(R.string.needs_to_use_network, getString(R.string.app_name));
            } else {
	            // wifi connectivity is required popup
                title = getString(R.string.IDS_ST_HEADER_WLAN_NOT_AVAILABLE_CHN);
                if(NetState.isWifiOn(this)) {
                    message = getString(R.string.IDS_ST_POP_WLAN_CONNECTION_REQUIRED_CONNECT_TO_WLAN_AND_TRY_AGAIN_CHN);
                } else {
                    message = getString(R.string.IDS_ST_POP_WLAN_IS_NOT_TURNED_ON_TO_USE_THE_NETWORK_TURN_ON_WLAN_CHN);
                }
            }
            
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.data_noti_popup, null);
            TextView tv = (TextView)dialogView.findViewById(R.id.data_popup_content);
            final CheckBox cb = (CheckBox)dialogView.findViewById(R.id.data_popup_checkbox);
            if(tv != null) {
                tv.setText(message);
            }
            if(cb != null) {
                // The padding is applied only from API 17 on.
                if(android.os.Build.VERSION.SDK_INT > 16) {
                    int pixel =  (int) getResources().getDimension(R.dimen.check_box_padding);
                    cb.setPadding(pixel, 0, 0, 0);
                }
                // The checkbox starts checked, so pressing OK without touching it stores true for
                // data_popup_hide.
                cb.setChecked(true);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dlgPopup = builder.setTitle(title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean checked = false;
                            // Without a checkbox in the layout, false is stored.
                            if(cb != null) {
                                checked = cb.isChecked();
                            }
                            onDataPopupOkClick(checked);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDataPopupCancelClick();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onDataPopupCancelClick();
                        }
                    }).create();
            showDataDialog = dlgPopup;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return showDataDialog;
    }
    
    protected void onDataPopupCancelClick() {
        try {
            // display toast if neither wifi nor mobile data is on
            if (!NetState.isWifiOn(this) && !NetState.isMobileDataOn(this)) {
                Toast.makeText(
                        this,
                        getString(R.string.IDS_ST_POP_WLAN_CONNECTION_REQUIRED_CONNECT_TO_WLAN_AND_TRY_AGAIN_CHN), Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancel always ends with RESULT_CANCELED after the optional toast, even if the network
        // check threw.
        sendCancelResult();
    }

    protected void onDataPopupOkClick(boolean checked) {
        // The checkbox state is saved under data_popup_hide before returning RESULT_OK.
        EPref.putBoolean("data_popup_hide", checked);
        proceedOK();
    }
}
