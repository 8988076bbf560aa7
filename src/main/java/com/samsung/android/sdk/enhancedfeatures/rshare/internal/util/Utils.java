/*
 * Builds share API responses from result codes and Bundles. The getError overloads fill an
 * EnhancedShareErrorResponse and fall back to the message RShare.result2str gives for the code.
 * getShareProgress copies progress values from a Bundle into a ProgressResponse. Each call returns
 * a new object, and the class keeps no state.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;

public class Utils {

    public static EnhancedShareErrorResponse getError(int code, String errorMsg) {

        EnhancedShareErrorResponse error = new EnhancedShareErrorResponse();
        error.setErrorCode(code);

        // Only a null message triggers the fallback to result2str, so an empty string is kept as
        // given.
        if (errorMsg == null)
            error.setErrorMessage(RShare.result2str(code));
        else
            error.setErrorMessage(errorMsg);

        return error;
    }

    public static EnhancedShareErrorResponse getError(int code, String errorMsg, String detail) {

        EnhancedShareErrorResponse error = new EnhancedShareErrorResponse();
        error.setErrorCode(code);

        if (errorMsg == null)
            error.setErrorMessage(RShare.result2str(code));
        else
            error.setErrorMessage(errorMsg);

        error.setErrorDetail(detail);

        return error;
    }

    public static EnhancedShareErrorResponse getError(int code, Bundle errorData,
            Bundle userData) {

        EnhancedShareErrorResponse error = new EnhancedShareErrorResponse();
        error.setErrorCode(code);

        // Uses the same key that RUtil.getErrorBundle writes, so a detail from such a bundle
        // carries through. A null bundle or a missing key leaves the detail unset.
        if (errorData != null && errorData.containsKey("extra_error_detail")) {
            error.setErrorDetail(errorData.getString("extra_error_detail"));
        }

        // Unlike the other overloads, this one always takes the message from result2str.
        error.setErrorMessage(RShare.result2str(code));
        error.setData(userData);

        return error;
    }

    public static ProgressResponse getShareProgress(Bundle bundle, Bundle data) {

        ProgressResponse progress = new ProgressResponse();
        progress.setData(data);

        progress.setCurrentProgressFileName(bundle
                .getString("extra_progress_file_name"));
        progress.setCurrentFileCount(bundle
                .getInt("extra_progress_file_count"));
        progress.setTotalFileCount(bundle
                .getInt("extra_progress_total_file_count"));

        // Bundle.getLong returns 0 for a missing key, so an absent size reports a total of zero.
        long overalltotal = bundle.getLong("extra_media_size");
        progress.setOverallTotalBytes(overalltotal);

        long overallprogress = bundle.getLong("extra_progress_media_bytes");

        // Caps overall progress at the total, so 120 bytes against a total of 100 reports 100. If
        // the total is missing and read as 0, any positive progress is reported as 0.
        if(overallprogress > overalltotal)
            overallprogress = overalltotal;

        progress.setOverallProgressBytes(overallprogress);

        progress.setCurrentProgressBytes(bundle
                .getLong("extra_progress_byte"));
        progress.setCurrentProgressTotalBytes(bundle
                .getLong("extra_progress_total_file_length"));
        progress.setRequestToken(bundle
                .getLong("extra_req_token"));
        progress.setShareId(bundle.getLong("media_id"));

        return progress;
    }
}
