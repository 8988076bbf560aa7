/*
 * Serves requests from the coreapps package to de-authenticate, enable the service or disable it,
 * and reports each outcome to the app's listeners or back to coreapps. Every broadcast is checked
 * first: coreapps must be installed and signed with one of the certificates in SIGNATURES,
 * otherwise it is ignored. De-auth deletes the stored account, notifies the app's auth listener
 * and deregisters EnhancedFeatures. Service on/off requests compare the requested state with
 * isServiceEnable(). If the service is already in that state, success is broadcast to coreapps at
 * once; otherwise the change is requested, and its result goes to the app's service listener on
 * success or to coreapps on failure.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountServiceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountDeAuthResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.BroadcasterToCoreapps;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

public class CoreAppsReqReceiver extends BroadcastReceiver {
    private static final String TAG = CoreAppsReqReceiver.class.getSimpleName();
    /**
     * Holds the context of the most recent broadcast that passed the checks; it stays null until
     * one does.
     */
    private Context mContext;

    /** signing certificates accepted for the coreapps package **/
    private static final Signature[] SIGNATURES = {
            new Signature(
                    "308204a830820390a003020102020900b3998086d056cffa300d06092a864886f70d0101040500308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d301e170d3038303431353232343035305a170d3335303930313232343035305a308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d30820120300d06092a864886f70d01010105000382010d003082010802820101009c780592ac0d5d381cdeaa65ecc8a6006e36480c6d7207b12011be50863aabe2b55d009adf7146d6f2202280c7cd4d7bdb26243b8a806c26b34b137523a49268224904dc01493e7c0acf1a05c874f69b037b60309d9074d24280e16bad2a8734361951eaf72a482d09b204b1875e12ac98c1aa773d6800b9eafde56d58bed8e8da16f9a360099c37a834a6dfedb7b6b44a049e07a269fccf2c5496f2cf36d64df90a3b8d8f34a3baab4cf53371ab27719b3ba58754ad0c53fc14e1db45d51e234fbbe93c9ba4edf9ce54261350ec535607bf69a2ff4aa07db5f7ea200d09a6c1b49e21402f89ed1190893aab5a9180f152e82f85a45753cf5fc19071c5eec827020103a381fc3081f9301d0603551d0e041604144fe4a0b3dd9cba29f71d7287c4e7c38f2086c2993081c90603551d230481c13081be80144fe4a0b3dd9cba29f71d7287c4e7c38f2086c299a1819aa48197308194310b3009060355040613025553311330110603550408130a43616c69666f726e6961311630140603550407130d4d6f756e7461696e20566965773110300e060355040a1307416e64726f69643110300e060355040b1307416e64726f69643110300e06035504031307416e64726f69643122302006092a864886f70d0109011613616e64726f696440616e64726f69642e636f6d820900b3998086d056cffa300c0603551d13040530030101ff300d06092a864886f70d01010405000382010100572551b8d93a1f73de0f6d469f86dad6701400293c88a0cd7cd778b73dafcc197fab76e6212e56c1c761cfc42fd733de52c50ae08814cefc0a3b5a1a4346054d829f1d82b42b2048bf88b5d14929ef85f60edd12d72d55657e22e3e85d04c831d613d19938bb8982247fa321256ba12d1d6a8f92ea1db1c373317ba0c037f0d1aff645aef224979fba6e7a14bc025c71b98138cef3ddfc059617cf24845cf7b40d6382f7275ed738495ab6e5931b9421765c491b72fb68e080dbdb58c2029d347c8b328ce43ef6a8b15533edfbe989bd6a48dd4b202eda94c6ab8dd5b8399203daae2ed446232e4fe9bd961394c6300e5138e3cfd285e6e4e483538cb8b1b357"),
            new Signature("308204d4308203bca003020102020900d20995a79c0daad6300d06092a864886f70d01010505003081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d301e170d3131303632323132323531325a170d3338313130373132323531325a3081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d30820120300d06092a864886f70d01010105000382010d00308201080282010100c986384a3e1f2fb206670e78ef232215c0d26f45a22728db99a44da11c35ac33a71fe071c4a2d6825a9b4c88b333ed96f3c5e6c666d60f3ee94c490885abcf8dc660f707aabc77ead3e2d0d8aee8108c15cd260f2e85042c28d2f292daa3c6da0c7bf2391db7841aade8fdf0c9d0defcf77124e6d2de0a9e0d2da746c3670e4ffcdc85b701bb4744861b96ff7311da3603c5a10336e55ffa34b4353eedc85f51015e1518c67e309e39f87639ff178107f109cd18411a6077f26964b6e63f8a70b9619db04306a323c1a1d23af867e19f14f570ffe573d0e3a0c2b30632aaec3173380994be1e341e3a90bd2e4b615481f46db39ea83816448ec35feb1735c1f3020103a382010b30820107301d0603551d0e04160414932c3af70b627a0c7610b5a0e7427d6cfaea3f1e3081d70603551d230481cf3081cc8014932c3af70b627a0c7610b5a0e7427d6cfaea3f1ea181a8a481a53081a2310b3009060355040613024b52311430120603550408130b536f757468204b6f726561311330110603550407130a5375776f6e2043697479311c301a060355040a131353616d73756e6720436f72706f726174696f6e310c300a060355040b1303444d43311530130603550403130c53616d73756e6720436572743125302306092a864886f70d0109011616616e64726f69642e6f734073616d73756e672e636f6d820900d20995a79c0daad6300c0603551d13040530030101ff300d06092a864886f70d01010505000382010100329601fe40e036a4a86cc5d49dd8c1b5415998e72637538b0d430369ac51530f63aace8c019a1a66616a2f1bb2c5fabd6f313261f380e3471623f053d9e3c53f5fd6d1965d7b000e4dc244c1b27e2fe9a323ff077f52c4675e86247aa801187137e30c9bbf01c567a4299db4bf0b25b7d7107a7b81ee102f72ff47950164e26752e114c42f8b9d2a42e7308897ec640ea1924ed13abbe9d120912b62f4926493a86db94c0b46f44c6161d58c2f648164890c512dfb28d42c855bf470dbee2dab6960cad04e81f71525ded46cdd0f359f99c460db9f007d96ce83b4b218ac2d82c48f12608d469733f05a3375594669ccbf8a495544d6c5701e9369c08c810158")};

    @Override
    public void onReceive(Context context, Intent intent) {

        ELog.i("CoreAppsReqReceiver onReceive", TAG);

        // The install check runs first, so a missing package short-circuits. Either failure drops
        // the broadcast before any state, mContext included, is touched.
        if(!CommonFeature.coreAppsInstalled(context) || !coreAppsSignatureMatch(context)) {
            ELog.e("onReceive. CoreApps is not installed on this device.", TAG);
            return;
        }
        // Kept for the anonymous listeners below, whose onError sends its failure broadcast
        // through this stored context.
        mContext = context;


        if (intent != null && intent.getAction() != null) {

            // If no EnhancedFeatures instance is returned, the request is dropped without any
            // reply to coreapps.
            EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context.getApplicationContext());
            if (enhancedFeatures != null) {
                // Without an account object none of the three actions can be served, so the
                // broadcast is abandoned after logging.
                EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(enhancedFeatures);
                if(enhancedAccount == null) {
                    ELog.e("enhanced account was null.", TAG);
                    return;
                }
                String action = intent.getAction();
                ELog.i("CoreAppsReqReceiver action : " + action, TAG);
                ELog.d("Device id: " + CommonPref.getDeviceId(), TAG);
                // De-auth runs in this order: the stored account is removed first, then the app's
                // auth listener, if one is registered, receives an empty
                // EnhancedAccountDeAuthResponse, and then EnhancedFeatures is told to deregister.
                if ("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT".equals(action)) {
                    removeAuthData();
                    EnhancedAccountAuthListener authListener = enhancedAccount.getAuthListener();
                    if(authListener != null) {
                        authListener.onDeAuth(new EnhancedAccountDeAuthResponse());
                    }
                    enhancedFeatures.notifyDeregister();
                } else if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON".equals(action)) {
                    // Only a disabled service is enabled. An already enabled one needs no change,
                    // so the else branch replies success to coreapps right away.
                    if (enhancedAccount.isServiceEnable() == false) {
                        enhancedAccount.enableService(new EnhancedAccountListener() {
                            @Override
                            public void onSuccess(EnhancedAccountResponseInfo response) {
                                EnhancedAccountServiceListener serviceListener = EnhancedAccountEx.getInstance().getServiceListener();
                                if (serviceListener != null) {
                                    serviceListener.onServiceStatus(new EnhancedAccountServiceResponse(true));
                                }
                            }

                            @Override
                            public void onError(EnhancedAccountErrorResponse errorResponse) {
                                // Enabling failed, so coreapps receives a false service-on result
                                // through the stored mContext.
                                BroadcasterToCoreapps.sendBroadcastServiceOnResult(mContext, false);
                            }
                        });
                    } else {
                        // This reply is sent synchronously, so the onReceive context is used
                        // directly.
                        BroadcasterToCoreapps.sendBroadcastServiceOnResult(context, true);
                    }
                }  else if ("com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_OFF".equals(action)) {
                    // Mirrors the service-on branch: only an enabled service is disabled, and an
                    // already disabled one gets an immediate success reply.
                    if (enhancedAccount.isServiceEnable() == true) {
                        enhancedAccount.disableService(new EnhancedAccountListener() {
                            @Override
                            public void onSuccess(EnhancedAccountResponseInfo response) {
                                EnhancedAccountServiceListener serviceListener = EnhancedAccountEx.getInstance().getServiceListener();
                                if (serviceListener != null) {
                                    // Status false tells the listener that the service is now off.
                                    serviceListener.onServiceStatus(new EnhancedAccountServiceResponse(false));
                                }
                            }

                            @Override
                            public void onError(EnhancedAccountErrorResponse errorResponse) {
                                // Disabling failed, so coreapps receives a false service-off
                                // result.
                                BroadcasterToCoreapps.sendBroadcastServiceOffResult(mContext, false);
                            }
                        });
                    } else {
                        BroadcasterToCoreapps.sendBroadcastServiceOffResult(context, true);
                    }
                }
            }

        } else {
            ELog.e("intent is null or intent.getAction() is null", TAG);
        }
    }

    /**
     * Wraps the single AccountDBMgr.removeAccount call used by the de-auth branch, passing null as
     * its argument.
     */
    private void removeAuthData() {
        AccountDBMgr.removeAccount(null);
    }

    /**
     * Returns true as soon as any signing certificate of the installed coreapps package equals any
     * entry in SIGNATURES. The parameter named mContext is this method's argument, not the field.
     */
    private boolean coreAppsSignatureMatch(Context mContext){

        try{
            PackageManager pm = mContext.getPackageManager();
            if(pm != null){

                PackageInfo pkgInfo
                        = pm.getPackageInfo("com.samsung.android.coreapps",
                        PackageManager.GET_SIGNATURES);

                // A null signatures array leads to false rather than an exception.
                Signature[] signatures = pkgInfo.signatures;
                if(signatures != null) {
                    for (Signature appsSignature : signatures) {
                        for(int i = 0; i < SIGNATURES.length; i++){
                            // Signature.equals compares the certificate bytes, so one matching
                            // certificate among several is enough.
                            if (SIGNATURES[i].equals(appsSignature)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (PackageManager.NameNotFoundException e){
            // A missing package is logged at info level and falls through to false.
            ELog.i("Can't find coreapps package " + e.getMessage(), TAG);
        }
        // Also reached when no PackageManager is available or no certificate matches.
        return false;
    }
}
