/*
 * Issues the HTTP GET requests for stub update checks and stub downloads. Each method appends
 * device and carrier query parameters to the given host URL. It then wraps the URL in an
 * XmlRequest typed to the entry class that the response is parsed into, passing along the caller's
 * token, handler and error listener. It tags the request and adds it to the shared RequestManager
 * queue, so each call returns at once and results arrive asynchronously. The tag lets a caller
 * find the request in the queue later, for example to cancel everything under that tag.
 */
package com.samsung.android.coreapps.easysignup.manager;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.samsung.android.coreapps.common.model.RequestManager;
import com.samsung.android.coreapps.easysignup.entry.StubDownload;
import com.samsung.android.coreapps.easysignup.entry.StubDownloadList;
import com.samsung.android.coreapps.easysignup.entry.StubUpdateCheckList;
import com.samsung.android.coreapps.easysignup.xml.XmlRequest;

public class SamsungAppsApiManager {

    public static void stupUpdateCheck(int token, Handler handler, Response.ErrorListener errorListener, String stubHostUrl, String packageName,
            String packageVersionCode, String changedVerCode, String mcc, String mnc, String cscCode, String mSdkApiLevel,
            String platformVersion, Object requestTag) {

        final Uri.Builder ub = Uri.parse(stubHostUrl).buildUpon();

        ub.appendQueryParameter("appId", packageName);
        // versionCode is sent only when non-empty. With an empty value, the URL carries appId,
        // deviceId, mcc, mnc, csc, sdkVer and pd, in that order.
        if (!TextUtils.isEmpty(packageVersionCode)) {
            ub.appendQueryParameter("versionCode", packageVersionCode);
        }
        // deviceId carries the changedVerCode argument as given.
        ub.appendQueryParameter("deviceId", changedVerCode);
        ub.appendQueryParameter("mcc", mcc);
        ub.appendQueryParameter("mnc", mnc);
        ub.appendQueryParameter("csc", cscCode);
        ub.appendQueryParameter("sdkVer", mSdkApiLevel);
        ub.appendQueryParameter("pd", platformVersion);

        String url = ub.build().toString();
        XmlRequest<StubUpdateCheckList> req = null;
        req = new XmlRequest<StubUpdateCheckList>(
                Request.Method.GET, url,
                StubUpdateCheckList.class,
                token, handler, errorListener);
        // Only the update check sets a timeout; the two download requests keep XmlRequest's
        // default.
        req.setTimeout(15000, 0, 0);
        req.setTag(requestTag);
        RequestManager.getRequestQueue().add(req);
    }

    public static void stubDownload(int token, Handler handler, Response.ErrorListener errorListener, String stubHostUrl, String packageName, String imei,
            String changedVerCode, String mcc, String mnc, String cscCode, String mSdkApiLevel, String platformVersion, Object requestTag) {

        final Uri.Builder ub = Uri.parse(stubHostUrl).buildUpon();

        ub.appendQueryParameter("appId", packageName);
        // The imei argument is sent unchanged as encImei, so the caller supplies it in the form
        // the server expects.
        ub.appendQueryParameter("encImei", imei);
        ub.appendQueryParameter("deviceId", changedVerCode);
        ub.appendQueryParameter("mcc", mcc);
        ub.appendQueryParameter("mnc", mnc);
        ub.appendQueryParameter("csc", cscCode);
        ub.appendQueryParameter("sdkVer", mSdkApiLevel);
        ub.appendQueryParameter("pd", platformVersion);

        String url = ub.build().toString();
        XmlRequest<StubDownloadList> req = null;
        req = new XmlRequest<StubDownloadList>(
                Request.Method.GET, url,
                StubDownloadList.class,
                token, handler, errorListener);
        req.setTag(requestTag);
        RequestManager.getRequestQueue().add(req);

    }

    public static void stubDownloadForOne(int token, Handler handler, Response.ErrorListener errorListener, String stubHostUrl, String packageName,
            String imei,
            String changedVerCode, String mcc, String mnc, String cscCode, String mSdkApiLevel, String platformVersion, Object requestTag) {

        // Builds the same URL as stubDownload; only the response type differs.
        final Uri.Builder ub = Uri.parse(stubHostUrl).buildUpon();

        ub.appendQueryParameter("appId", packageName);
        ub.appendQueryParameter("encImei", imei);
        ub.appendQueryParameter("deviceId", changedVerCode);
        ub.appendQueryParameter("mcc", mcc);
        ub.appendQueryParameter("mnc", mnc);
        ub.appendQueryParameter("csc", cscCode);
        ub.appendQueryParameter("sdkVer", mSdkApiLevel);
        ub.appendQueryParameter("pd", platformVersion);

        String url = ub.build().toString();
        XmlRequest<StubDownload> req = null;
        // Parsed as a single StubDownload rather than a list, so the response is expected to
        // describe one app.
        req = new XmlRequest<StubDownload>(
                Request.Method.GET, url,
                StubDownload.class,
                token, handler, errorListener);
        req.setTag(requestTag);
        RequestManager.getRequestQueue().add(req);

    }
}
