/*
 * Fetches the caller profile for a country code and number, then its image, and reports them to a
 * DownloadImageListener. start sends the profile request with token 1. The shared SsfListener
 * handles that response and, when the profile has an image, issues the image download with token 2
 * back to itself. The name and status from the first response are kept in fields so the second
 * response can carry them together with the image bytes. A profile without an image is reported at
 * once with name and status only, and a failed response goes to onError.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import com.android.volley.NetworkResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.ProfileCallScreen;

public class GetProfile4CallTransation {
    private static final String TAG = GetProfile4CallTransation.class
            .getSimpleName();

    private String ccc;
    private String phone;
    private String msisdn;

    /**
     * Set from the profile response and read when the image response arrives, so they link the two
     * steps of one lookup.
     */
    private String name;
    private String status;
    private static final int TOKEN_REQ_PROFILE_ORIGINAL_IMAGE = 1;
    private static final int TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD = 2;
    private static final int DOWNLOAD_PROGRESS = 3;
    private static final Integer contentId = new Integer(2);

    // Listener
    private DownloadImageListener listener;

    public GetProfile4CallTransation(String ccc, String phone, String msisdn,
            DownloadImageListener listener) {
        this.ccc = ccc;
        this.phone = phone;
        this.msisdn = msisdn;
        this.listener = listener;

    }

    public void start() {
        // The profile request is asynchronous; its result arrives in listner with
        // TOKEN_REQ_PROFILE_ORIGINAL_IMAGE.
        ProfileManager.getProfileForCall(
                CommonApplication.getSsfClient(null), ccc, msisdn,
                TOKEN_REQ_PROFILE_ORIGINAL_IMAGE, listner);

    }

    SsfListener listner = new SsfListener() {

        @Override
        public void onResponse(int token, Object response, SsfResult ssfResult,
                Object cookie) {

            // A null response or any status other than 200, for either token, leads to onError
            // with the status code and the server message.
            if (response != null && ssfResult.httpStatusCode == 200) {

                switch (token) {
                    case TOKEN_REQ_PROFILE_ORIGINAL_IMAGE: {
                        if (ssfResult.httpStatusCode == 200) {
                            CLog.i("Profile details success.", TAG);
                            ProfileCallScreen profile = null;
                            // If the response is not a ProfileCallScreen, profile stays null and
                            // no callback is made for this lookup.
                            try {
                                profile = (ProfileCallScreen) response;
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                            DownloadImageResponse downloadImageResponse = new DownloadImageResponse();
                            if (profile != null) {
                                name = profile.getName();
                                status = profile.getStatus();
                                
                                if (profile.getImage() != null) {
                                    // The image download reuses this same listener with null
                                    // userData, so the name and status fields, not the cookie,
                                    // carry the profile data into the next step.
                                    ProfileManager
                                            .downloadProfileImage(
                                                    CommonApplication
                                                            .getSsfClient(null),
                                                    TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD,
                                                    DOWNLOAD_PROGRESS,
                                                    contentId, listner, null,
                                                    profile.getImage(),
                                                    new ConnectTimeout());
                                } else {
                                    downloadImageResponse.setName(name);
                                    downloadImageResponse.setStatus(status);
                                    if (listener != null) {
                                        listener.onSuccess(downloadImageResponse);
                                    }
                                }
                            }

                        }
                        break;
                    }
                    case TOKEN_REQ_PROFILE_ORIGINAL_IMAGE_DOWNLOAD: {
                        if (ssfResult.httpStatusCode == 200) {
                            CLog.i("Profile details success.", TAG);
                            NetworkResponse resp = null;
                            try {
                                resp = (NetworkResponse) response;
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                            DownloadImageResponse downloadImageResponse = new DownloadImageResponse();
                            if (resp != null) {
                                byte[] imgContent = resp.data;
                                // Size is logged in kilobytes by dividing the byte count by 1024
                                // as a float, e.g. 51200 bytes logs as 50.0 Kbyte.
                                CLog.i("profile image download success, image size is "
                                                + (imgContent.length / (float) 1024)
                                                + " Kbyte", TAG);
                                // The response carries the image bytes plus the name and status
                                // stored from the profile step.
                                downloadImageResponse
                                        .setImageContent(imgContent);
                                downloadImageResponse.setName(name);
                                downloadImageResponse.setStatus(status);
                                if (listener != null) {
                                    listener.onSuccess(downloadImageResponse);
                                }
                            }

                        }
                        break;
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError(new ProfileErrorResponse(
                            ssfResult.httpStatusCode, ssfResult.serverErrorMsg));
                }
            }

        }

        @Override
        public void onProgress(int progress, int total, Object cookie) {

        }
    };
}
