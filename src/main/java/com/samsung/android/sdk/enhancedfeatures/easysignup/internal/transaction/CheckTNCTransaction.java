/*
 * Checks and records a user's terms-and-conditions state for easy sign-up and reports the result
 * to an EnhancedAccountTNCCheckListener. Each public call copies its request values from the
 * Intent into fields, points the SSF client for the IMSI at the SA server, and then hands the
 * request to EasySignUpUserManager together with one of two main-looper handlers. The handlers
 * read mToken and mListener when a message arrives, so one instance should serve one request at a
 * time; a second call overwrites those fields before the first reply is matched.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpUserManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.ssf.account.io.VerifyTNCForEasySignupResponseVO;

public class CheckTNCTransaction implements TokenValue {

    /**
     * Code passed to onError when a TOKEN_ERROR message arrives; it starts at -1.
     */
    int mErrorCode = -1;

    private static final String TAG = GetUserTransaction.class.getSimpleName();

    /**
     * Request token read from the Intent; the handlers accept a reply only when msg.what equals
     * it, so it doubles as the success message code.
     */
    private int mToken;

    private String mImsi;

    private String mAppVersionName;

    private Context mContext;

    private String mCountryCode;

    private String mBody;

    private String mConvertMCC2CountryCode;

    private boolean mAgreeMarketing;

    EnhancedAccountTNCCheckListener mListener;

    /**
     * Verify flow: the manager is given mVerifyTNCHandler, whose reply becomes an
     * EnhanceAccountVerifyTNCResponse.
     */
    public void getVerifyTNCForEasySignup(final Context context, final Intent data, EnhancedAccountTNCCheckListener listener) {
        mContext = context;
        mListener = listener;
        // With null data no extras are read, and the fields keep whatever an earlier call left
        // (mToken is 0 on a fresh instance, -1 only when the extra is missing).
        if (data != null) {
            mImsi = data.getStringExtra("imsi");
            mToken = data.getIntExtra("token", -1);
            mAppVersionName = data.getStringExtra("app_version");
            mCountryCode = data.getStringExtra("country_code");
        }
        // The server must be set on the IMSI's client before the manager sends the request.
        CommonApplication.getSsfClient(mImsi).setSAServer(ServerInterface.getSAServer());

        EasySignUpUserManager manager = new EasySignUpUserManager(mContext);
        manager.getVerifyTNCForEasySignup(mImsi, mToken, mAppVersionName, mCountryCode, mVerifyTNCHandler);
    }

    /**
     * Create flow: like the verify flow, but it also sends the MCC extra and the marketing-consent
     * flag (false when absent), and replies go to mCreateTNCHandler.
     */
    public void createTNCInfoForEasySignup(final Context context, final Intent data, EnhancedAccountTNCCheckListener listener) {
        mContext = context;
        mListener = listener;
        if (data != null) {
            mImsi = data.getStringExtra("imsi");
            mToken = data.getIntExtra("token", -1);
            mAppVersionName = data.getStringExtra("app_version");
            mCountryCode = data.getStringExtra("country_code");
            mConvertMCC2CountryCode = data.getStringExtra("mcc");
            mAgreeMarketing = data.getBooleanExtra("agreeMarketing", false);
        }

        CommonApplication.getSsfClient(mImsi).setSAServer(ServerInterface.getSAServer());
        EasySignUpUserManager manager = new EasySignUpUserManager(mContext);
        manager.createTNCInfoForEasySignup(mImsi, mToken, mAppVersionName, mCountryCode, mConvertMCC2CountryCode,
                mAgreeMarketing, mCreateTNCHandler);
    }

    /**
     * Built on the main looper, so listener callbacks run on the UI thread whatever thread the
     * manager replies from.
     */
    private Handler mVerifyTNCHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
                // Messages whose what is neither mToken nor TOKEN_ERROR are dropped without a
                // callback.
                if (msg.what == mToken) {
                    VerifyTNCForEasySignupResponseVO tncResponse = (VerifyTNCForEasySignupResponseVO) msg.obj;
                    if (tncResponse != null) {
                        EnhanceAccountVerifyTNCResponse response = new EnhanceAccountVerifyTNCResponse(mToken,
                                tncResponse.requiredTNCAccepted, tncResponse.requiredPrivacyAccepted,
                                tncResponse.requiredMarketingAgreementAccepted);

                        mListener.onSuccess(response);
                    } else {
                        ELog.d("Response was null", TAG);
                        // A null payload is still reported as success, through the token-only
                        // response constructor.
                        mListener.onSuccess(new EnhanceAccountVerifyTNCResponse(mToken));
                    }
                } else if (msg.what == TOKEN_ERROR) {
                    mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
                }
        }
    };

    private Handler mCreateTNCHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == mToken) {
                VerifyTNCForEasySignupResponseVO tncResponse = (VerifyTNCForEasySignupResponseVO) msg.obj;
                if (tncResponse != null) {
                    EnhanceAccountVerifyTNCResponse response = new EnhanceAccountVerifyTNCResponse(mToken,
                            tncResponse.requiredTNCAccepted, tncResponse.requiredPrivacyAccepted,
                            tncResponse.requiredMarketingAgreementAccepted);
                    mListener.onSuccess(response);
                } else {
                    ELog.d("Response was null", TAG);
                    // Unlike the verify handler, a null payload here reaches onSuccess as null, so
                    // listeners must handle a null response.
                    mListener.onSuccess(null);
                }
            } else if (msg.what == TOKEN_ERROR) {
                mListener.onError(new EnhancedAccountErrorResponse(mErrorCode, null));
            }
        }
    };

}
