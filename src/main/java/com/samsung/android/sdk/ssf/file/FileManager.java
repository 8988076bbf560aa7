package com.samsung.android.sdk.ssf.file;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.FileRequest;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.DownloadFileResponse;
import com.samsung.android.sdk.ssf.file.io.FileInfomationResponse;
import com.samsung.android.sdk.ssf.file.io.GetOrsPolicyResponse;
import com.samsung.android.sdk.ssf.file.io.ListDirectoryResponse;
import com.samsung.android.sdk.ssf.file.io.LockObjectResponse;
import com.samsung.android.sdk.ssf.file.io.MultiPart;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadList;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadListResponse;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadResponse;
import com.samsung.android.sdk.ssf.file.io.RemoveDirectoryResponse;
import com.samsung.android.sdk.ssf.file.io.TimeStampResponse;
import com.samsung.android.sdk.ssf.file.io.TouchObjectResponse;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokenRequest;
import com.samsung.android.sdk.ssf.file.io.UpdatePublicTokensResponse;
import com.samsung.android.sdk.ssf.file.io.UploadCancelOrEndResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileRequest;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileTransactionResponse;
import com.samsung.android.sdk.ssf.file.io.UploadStartResponse;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;
import com.samsung.android.sdk.ssf.file.server.FileResponseListener;
import com.samsung.android.sdk.ssf.file.util.FolderSyncCredentials;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

/**
 *
 * <h1>Provides methods to write and read chunked files and folders from the File Server.</h1>
 *
 */
public class FileManager {

    /**
     * Every public method validates its arguments, builds the URL, queues one request on
     * RequestManager's shared queue and returns. Results reach the SsfListener. Only the two
     * downloads that return DownloadFileResponse block and hand back the result. Argument failures
     * throw IllegalArgumentException before anything is queued.
     */
    private static final String TAG = "SSF " + FileManager.class.getSimpleName();

    /**
     * These paths are added with appendEncodedPath, so their slashes act as separators.
     * PATH_ORS_TRX_END serves both finishing (POST) and cancelling (DELETE).
     * PATH_ORS_MULTI_CHANNEL_UPLOAD_START serves both the single-key and the list forms.
     */
    private static final String PATH_ORS_UPLOAD_FILE = "ors/v2/upload";
    private static final String PATH_ORS_TRX_START = "ors/v2/tx/start";
    private static final String PATH_ORS_TRX_UPLOAD_FILE = "ors/v2/tx/upload";
    private static final String PATH_ORS_TRX_END = "ors/v2/tx/end";
    private static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_START = "ors/v2/mupload/start";
    private static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_END = "ors/v2/mupload/end";
    private static final String PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART = "ors/v2/mupload/chunk";
    private static final String PATH_ORS_DOWNLOAD_FILE = "ors/v2/download";
    private static final String PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN = "ors/v2/public/download";
    private static final String PATH_ORS_DELETE_FILE = "ors/v2/rm";
    private static final String PATH_ORS_REMOVE_DIRECTORY = "ors/v2/rmdir";
    private static final String PATH_ORS_LIST_DIRECTORY = "ors/v2/ls";
    private static final String PATH_ORS_GET_TIMESTAMP = "ors/v2/timestamp";
    private static final String PATH_ORS_TOUCH_OBJECT = "ors/v2/touch";
    private static final String PATH_ORS_GET_INFO_PUBLIC_TOKEN = "ors/v2/public/info";
    private static final String PATH_ORS_LOCK_OBJECT = "ors/v2/lock";
    private static final String PATH_ORS_UNLOCK_OBJECT = "ors/v2/unlock";
    private static final String PATH_ORS_UPDATE_PUBLICTOKENS = "ors/v2/public/update";
    private static final String PATH_ORS_GET_POLICY = "ors/v2/policy";
    /**
     * This is the lower bound for tx_count. Values at or below -1 are rejected, so 0 is accepted
     * for a transaction in which no file was uploaded.
     */
    private static final int UNUSED_RANGE_THRESHOLD = -1;

    private static void validateCommonParams(SsfClient ssfClient, SsfListener callback) {
        // Rejects the client when it is null and also whenever validateInstance() returns true.
        // Only a false result lets the call go on, so any change to what that method returns flips
        // acceptance for every asynchronous call in this class.
        if (ssfClient == null || ssfClient.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("SsfListener instance cannot be null");
        }
        if (TextUtils.isEmpty(ssfClient.getCid())) {
            throw new IllegalArgumentException("CID cannot be null or empty");
        }
    }

    /**
     * Runs the same checks as the two-argument form, but checks the CID only when cid is true. The
     * public-token calls pass false because their URLs carry neither cid nor access_token.
     */
    private static void validateCommonParams(SsfClient ssfClient, SsfListener callback, boolean cid) {
        if (ssfClient == null || ssfClient.validateInstance()) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("SsfListener instance cannot be null");
        }
        if (cid) {
            if (TextUtils.isEmpty(ssfClient.getCid())) {
                throw new IllegalArgumentException("CID cannot be null or empty");
            }
        }
    }

    /**
     * Uploads the file to the File Server.
     *
     * <p>
     * This method is used to upload the smaller file to the File Server.
     * </p>
     *
     * <p>
     * The local response interface {@linkplain ResultCallback#onResponse(int, Object) onResponse} callback returns the
     * {@linkplain UploadFileResponse#mInfo Infocard} value. The {@linkplain UploadFileResponse#mInfo Infocard} contains
     * the uploaded file information.
     * </p>
     *
     * @param uploadRequest UploadFileRequest object.
     *
     * UploadFileRequest is a class having set of get and set APIs mainly having below parameters,
     * see {@linkplain UploadFileRequest#setInputStream(InputStream) setInputStream},
     * {@linkplain UploadFileRequest#setFileName(String) setFileName},
     * {@linkplain UploadFileRequest#setContentType(String) setContentType},
     * {@linkplain UploadFileRequest#setRequestTag(Object) setRequestTag},
     * {@linkplain UploadFileRequest#setFileLength(int) setFileLength},
     * {@linkplain UploadFileRequest#setListener(SsfListener) setListener},
     * {@linkplain UploadFileRequest#setReqId(int) setReqId},
     * {@linkplain UploadFileRequest#setSsfClient(SsfClient) setSsfClient},
     * {@linkplain UploadFileRequest#setUserData(Bundle) setUserData},
     * {@linkplain UploadFileRequest#setPublishUrl(boolean) setPublishUrl} and also
     * {@linkplain UploadFileRequest#setProgressWhat(int) setProgressWhat} as an optional.
     *
     * @throws IllegalArgumentException – if one of SsfClient, listener, InputStream, file name or Content type is null.
     * @throws IllegalArgumentException – When file length is zero or less.
     *
     * @see ResultCallback
     */

    public static void uploadFile(UploadFileRequest uploadRequest) throws IllegalArgumentException {
        CommonLog.i("File 3.4 UPLOAD FILE (async call) ", TAG);
        // uploadRequest itself is dereferenced without a check, so a null argument fails with
        // NullPointerException, not IllegalArgumentException.
        validateCommonParams(uploadRequest.getSsfClient(), uploadRequest.getListener());
        if (uploadRequest.getInputStream() == null) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }
        if (TextUtils.isEmpty(uploadRequest.getFileName())) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(uploadRequest.getContentType())) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        if (uploadRequest.getFileLength() <= 0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }

        FileResponseListener<UploadFileResponse> responseListener = new FileResponseListener<UploadFileResponse>(
                uploadRequest.getListener());

        Uri.Builder ub = Uri.parse(uploadRequest.getSsfClient().getFileServerUrl()).buildUpon();
        // appendEncodedPath keeps the slashes of the path constant as segment separators;
        // appendPath would turn them into %2F.
        ub.appendEncodedPath(PATH_ORS_UPLOAD_FILE);
        if (!TextUtils.isEmpty(uploadRequest.getFolderName())) {
            // folderName goes in through appendEncodedPath, so it must already be encoded and any
            // "/" in it forms nested folders. The folder-sync upload uses appendPath instead,
            // which encodes "/" into the name.
            ub.appendEncodedPath(uploadRequest.getFolderName());
        }
        if (uploadRequest.isInsertFolder()) {
            // Inserts a segment taken from System.nanoTime() between the folder and the file name,
            // so repeated uploads of the same name normally land at different paths, for example
            // ".../upload/photos/83920177461/a.jpg".
            ub.appendPath(Long.toString(System.nanoTime()));
        }
        // The file name is encoded as one segment, so "a b.jpg" becomes "a%20b.jpg". For File
        // Server calls the client supplies both the access token and uid (its Duid). The
        // folder-sync variants instead send the folder token as access_token, the group id as uid,
        // and the Duid under its own key.
        ub.appendPath(uploadRequest.getFileName())
                .appendQueryParameter("access_token", uploadRequest.getSsfClient().getAccessToken())
                .appendQueryParameter("cid", uploadRequest.getSsfClient().getCid())
                .appendQueryParameter("uid", uploadRequest.getSsfClient().getDuid())
                .appendQueryParameter("did", uploadRequest.getSsfClient().getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(uploadRequest.isPublishUrl()));

        String uri = ub.build().toString();

        ConnectTimeout timeout = null;
        if (uploadRequest.getTimeout() == null) {
            // This default applies when the caller gives no timeout. Its three values are passed
            // on as the request's timeout (5000), retry count (1) and backoff multiplier (1.0).
            // Every method in this class uses the same default.
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        } else {
            timeout = uploadRequest.getTimeout();
        }
        GsonRequest<UploadFileResponse> request = new GsonRequest<UploadFileResponse>(Request.Method.POST, uri,
                UploadFileResponse.class, uploadRequest.getReqId(), responseListener, uploadRequest.getUserData(),
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", uploadRequest.getSsfClient().getUserAgent());
        request.addHeader("x-sc-appId", uploadRequest.getSsfClient().getAppId());
        request.addHeader("Content-Type", uploadRequest.getContentType());

        // The Content-Type header carries the file's MIME type, while the body type is set
        // separately to application/octet-stream. Every streamed upload here sets both.
        request.setBodyContentType("application/octet-stream");
        request.setInputStream(uploadRequest.getInputStream());
        // This is the declared length of the stream. It was checked above to be positive, and its
        // int type caps a single upload at 2147483647 bytes.
        request.setLength(uploadRequest.getFileLength());
        request.setProgressWhat(uploadRequest.getProgressWhat());
        request.setTag(uploadRequest.getRequestTag());

        // Only this method and uploadContentsinFolder attach a FetchISListener; whatever the
        // request holds, including null, is passed on.
        request.setFetchISListener(uploadRequest.getRefreshIsListener());
        // The call returns as soon as the request is queued. Success or failure reaches the caller
        // only through the listener wrapped above.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Uploads the file to the FolderSyncServer.
     *
     * <p>
     * This method is used to upload the smaller file to the FolderSyncServer.
     * </p>
     *
     * @throws IllegalArgumentException - if one of SsfClient, listener, folder token, group id, InputStream, file name
     *             or Content type is null.
     * @throws IllegalArgumentException - When file length is zero or less.
     *
     * @see ResultCallback
     */

    public static void uploadContentsinFolder(SsfClient ssfClient, int reqId, int progressWhat, String folderToken,
            String groupId, Object requestTag, SsfListener callback, Bundle userData, InputStream is,
            String contentType, String folderName, String fileName, int fileLength, boolean publishUrl, String lockKey,
            String itemTag, boolean isPush, String folder_ors_url, FetchISListener refreshISListener,
            ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.4 UPLOAD FILE for FolderSync ", TAG);
        validateCommonParams(ssfClient, callback);
        // Only null is rejected for the folder token and group id; empty strings pass into the
        // query.
        if (folderToken == null) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (groupId == null) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (is == null) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        if (fileLength <= 0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }

        FileResponseListener<UploadFileResponse> responseListener = new FileResponseListener<UploadFileResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_UPLOAD_FILE);
        if (!TextUtils.isEmpty(folderName)) {
            // appendPath encodes folderName as one segment, so "a/b" becomes "a%2Fb". uploadFile,
            // by contrast, inserts its folder name unencoded.
            ub.appendPath(folderName);
        }

        ub.appendPath(fileName).appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("tag", itemTag).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId).appendQueryParameter("did", ssfClient.getDeviceId())
                .appendQueryParameter("Duid", ssfClient.getDuid()).appendQueryParameter("publish", Boolean.toString(publishUrl))
                .appendQueryParameter("push", Boolean.toString(isPush));
        // lockKey is added only when non-empty; otherwise no lockKey parameter is sent at all.
        if (!TextUtils.isEmpty(lockKey)) {
            ub.appendQueryParameter("lockKey", lockKey);
        }

        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }

        GsonRequest<UploadFileResponse> request = new GsonRequest<UploadFileResponse>(Request.Method.POST, uri,
                UploadFileResponse.class, reqId, responseListener, userData, timeout.getTimeout(), timeout.getRetris(),
                timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.addHeader("Content-Type", contentType);

        request.setBodyContentType("application/octet-stream");
        request.setInputStream(is);
        request.setLength(fileLength);
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        request.setFetchISListener(refreshISListener);
        // This sets the request's folder flag, as the other calls built on folder_ors_url do.
        // uploadFile, which targets the File Server URL, leaves it unset.
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Uploads the file to the FolderSyncServer.
     *
     * <p>
     * This method is used to upload the samll file to the FolderSyncServer. The file will not be uploaded on the
     * content list immeadately. It will be uploaded on the tx_key which you are provided.
     * </p>
     *
     * @throws IllegalArgumentException - if one of SsfClient, listener, InputStream, tx_key or Content type
     *             is null.
     * @throws IllegalArgumentException - When file length or tx_seq is zero or less.
     *
     * @see ResultCallback
     */

    public static void uploadContentsinFolderTX(SsfClient ssfClient, int reqId, int progressWhat, String folderToken,
            String groupId, String tx_key, int tx_seq, Object requestTag, SsfListener callback, Bundle userData,
            InputStream is, String contentType, String folderName, String fileName, int fileLength, boolean publishUrl,
            String lockKey, String itemTag, String folder_ors_url, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.10.2 UPLOAD FILE TO TRANSACTION KEY ", TAG);
        validateCommonParams(ssfClient, callback);
        if (folderToken == null) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (groupId == null) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (is == null) {
            throw new IllegalArgumentException("Input stream cannot be null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        if (fileLength <= 0) {
            throw new IllegalArgumentException("fileLength cannot be <= 0");
        }
        if (TextUtils.isEmpty(tx_key)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }
        // tx_seq must be at least 1, whereas chunk numbers for multi-part uploads may start at 0.
        if (tx_seq <= 0) {
            throw new IllegalArgumentException("tx_seq cannot be <= 0");
        }

        FileResponseListener<UploadFileTransactionResponse> responseListener = new FileResponseListener<UploadFileTransactionResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_TRX_UPLOAD_FILE);
        // The transaction key and sequence number come before the folder and the file name, for
        // example ".../tx/upload/<tx_key>/3/photos/a.jpg" for tx_seq 3.
        ub.appendPath(tx_key).appendPath(Integer.toString(tx_seq));
        if (!TextUtils.isEmpty(folderName)) {
            ub.appendPath(folderName);
        }
        ub.appendPath(fileName).appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("tag", itemTag).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId()).appendQueryParameter("publish", Boolean.toString(publishUrl));
        if (!TextUtils.isEmpty(lockKey)) {
            ub.appendQueryParameter("lockKey", lockKey);
        }

        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        // Transaction uploads use PUT, while the direct uploads above use POST.
        GsonRequest<UploadFileTransactionResponse> request = new GsonRequest<UploadFileTransactionResponse>(
                Request.Method.PUT, uri, UploadFileTransactionResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.addHeader("Content-Type", contentType);

        request.setBodyContentType("application/octet-stream");
        request.setInputStream(is);
        request.setLength(fileLength);
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        // This variant sets neither a FetchISListener nor the folder flag before queueing.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Starts a transaction for uploading files to the File Server.
     *
     * <p>
     * This method is used to start the transaction for uploading the file.
     * </p>
     *
     * Transaction key will be generated on onResponse() method when success. This key is used on uploading files or
     * finishing transactions.
     *
     * @param ssfClient An instance of SsfClient.
     *            <p>
     *            Note: If SsfClient is null or invalid, this method will throw an IllegalArgmentException.
     *            </p>
     * @param reqId Request Number.
     * @param requestTag an object to set as the tag of the request.
     * @param callback A callback interface for return.
     * @param userData User data bundle.
     * @param timeout Custom Configuration value.
     *
     * @throws IllegalArgumentException - if SsfClient or callback is null or invalid.
     *
     * @see ResultCallback
     */

    public static void startUploading(SsfClient ssfClient, int reqId, Object requestTag, SsfListener callback,
            Bundle userData, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.10.1 START TRANSACTION ", TAG);
        validateCommonParams(ssfClient, callback);

        FileResponseListener<UploadStartResponse> responseListener = new FileResponseListener<UploadStartResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_TRX_START);
        ub.appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<UploadStartResponse> request = new GsonRequest<UploadStartResponse>(Request.Method.POST, uri,
                UploadStartResponse.class, reqId, responseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Starts uploading files to the FolderSyncServer.
     *
     * <p>
     * This method is used to start the uploading files to the FolderSyncServer.
     * </p>
     *
     * Transaction key will be generated on onResponse() method when success. This key is used on uploading files or
     * finishing transactions.
     *
     * @throws IllegalArgumentException - if one of SsfClient, listener, folder token, group id is null.
     *
     * @see ResultCallback
     */

    public static void startUploadinginFolder(SsfClient ssfClient, int reqId, String folderToken, String groupId,
            Object requestTag, SsfListener callback, Bundle userData, String folder_ors_url, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.10.1 START TRANSACTION ", TAG);
        validateCommonParams(ssfClient, callback);
        if (folderToken == null) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (groupId == null) {
            throw new IllegalArgumentException("groupID cannot be null");
        }

        FileResponseListener<UploadStartResponse> responseListener = new FileResponseListener<UploadStartResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_TRX_START);
        ub.appendQueryParameter("access_token", folderToken).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<UploadStartResponse> request = new GsonRequest<UploadStartResponse>(Request.Method.POST, uri,
                UploadStartResponse.class, reqId, responseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Finishes uploading files to the FolderSyncServer.
     *
     * <p>
     * This method is used to finish the uploading files to the FolderSyncServer. tx_key should be used for finishing
     * transaction you started to upload the files
     * </p>
     *
     * If tx_count is mismatch with in folder server, fail could be replied
     *
     * @throws IllegalArgumentException - if one of SsfClient, listener, folder token, group id or tx_key is null, or
     *             tx_count is less than zero.
     *
     * @see ResultCallback
     */

    public static void finishUploadinginFolder(SsfClient ssfClient, int reqId, String folderToken, String tx_key,
            int tx_count, String groupId, Object requestTag, SsfListener callback, Bundle userData,
            String folder_ors_url, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.10.5 END OF TRANSACTION - FOLDERSYNC", TAG);
        validateCommonParams(ssfClient, callback);
        if (folderToken == null) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (groupId == null) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (TextUtils.isEmpty(tx_key)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }
        // -1 and below fail and 0 passes, which matches a transaction with no uploaded files. The
        // count must equal the number of files sent with uploadContentsinFolderTX for that key.
        if (tx_count <= UNUSED_RANGE_THRESHOLD) {
            throw new IllegalArgumentException("tx_count cannot be <= -1");
        }

        FileResponseListener<UploadCancelOrEndResponse> responseListener = new FileResponseListener<UploadCancelOrEndResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_TRX_END);
        ub.appendPath(tx_key);
        // The key is the last path segment and tx_count goes in the query, for example
        // ".../tx/end/<tx_key>?access_token=...&tx_count=2&...".
        ub.appendQueryParameter("access_token", folderToken).appendQueryParameter("tx_count", Integer.toString(tx_count))
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", ssfClient.getDuid()).appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<UploadCancelOrEndResponse>(
                Request.Method.POST, uri, UploadCancelOrEndResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Finishes uploading files to the File Server.
     *
     * <p>
     * This method is used to finish the uploading files. tx_key should be used for finishing
     * transaction you started to upload the files
     * </p>
     *
     * If tx_count is mismatch with in folder server, fail could be replied
     *
     * @param ssfClient An instance of SsfClient.
     *            <p>
     *            Note: If SsfClient is null or invalid, this method will throw an IllegalArgmentException.
     *            </p>
     * @param reqId Request Number.
     * @param tx_key This key is generated by the server. See startUploading().
     * @param tx_count File counter that are included in specific transaction. should be equal to the count of files
     *            which were uploaded by using uploadContentsinFolderTX() function, or, both could be "0" if no file.
     * @param requestTag an object to set as the tag of the request.
     * @param callback A callback interface for return.
     * @param userData User data bundle.
     * @param timeout Custom Configuration value.
     *
     * @throws IllegalArgumentException - if one of SsfClient, listener or tx_key is null, or tx_count is less
     *             than zero.
     *
     * @see ResultCallback
     */

    public static void finishUploading(SsfClient ssfClient, int reqId, String tx_key, int tx_count, Object requestTag,
            SsfListener callback, Bundle userData, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.10.5 END OF TRANSACTION ", TAG);
        validateCommonParams(ssfClient, callback);
        if (TextUtils.isEmpty(tx_key)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }
        if (tx_count <= UNUSED_RANGE_THRESHOLD) {
            throw new IllegalArgumentException("tx_count cannot be <= -1");
        }

        FileResponseListener<UploadCancelOrEndResponse> responseListener = new FileResponseListener<UploadCancelOrEndResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_TRX_END);
        ub.appendPath(tx_key);
        ub.appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("tx_count", Integer.toString(tx_count))
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<UploadCancelOrEndResponse>(
                Request.Method.POST, uri, UploadCancelOrEndResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Cancels the uploading files to the File Server.
     *
     * <p>
     * This method is used to cancel the uploading files. If tx_key is not valid, it will give
     * a fail callback
     * </p>
     *
     * @throws IllegalArgumentException if one of SsfClient, listener or tx_key is null.
     *
     * @see ResultCallback
     */
    public static void cancelUploading(SsfClient ssfClient, int reqId, String tx_key, Object requestTag,
            SsfListener callback, Bundle userData, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.10.5 END OF TRANSACTION ", TAG);
        validateCommonParams(ssfClient, callback);
        if (TextUtils.isEmpty(tx_key)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }

        FileResponseListener<UploadCancelOrEndResponse> responseListener = new FileResponseListener<UploadCancelOrEndResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // Cancelling uses the same end-of-transaction path as finishUploading. On the client side
        // only the DELETE method and the missing tx_count tell the two apart, so the method below
        // must stay DELETE.
        ub.appendEncodedPath(PATH_ORS_TRX_END);
        ub.appendPath(tx_key);
        ub.appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());
        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<UploadCancelOrEndResponse>(
                Request.Method.DELETE, uri, UploadCancelOrEndResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Cancels the uploading files to the FolderSyncServer.
     *
     * <p>
     * This method is used to cancel the uploading files to the FolderSyncServer.
     * </p>
     *
     * @throws IllegalArgumentException - if one of SsfClient, listener, folder token, group id or tx_key is null.
     *
     * @see ResultCallback
     */
    public static void cancelUploadinginFolder(SsfClient ssfClient, int reqId, String folderToken,
            String tx_key, String groupId, Object requestTag, SsfListener callback, Bundle userData,
            String folder_ors_url, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.10.5 END OF TRANSACTION FOLDERSYNC ", TAG);
        validateCommonParams(ssfClient, callback);
        if (folderToken == null) {
            throw new IllegalArgumentException("Folder token cannot be null");
        }
        if (groupId == null) {
            throw new IllegalArgumentException("groupID cannot be null");
        }
        if (TextUtils.isEmpty(tx_key)) {
            throw new IllegalArgumentException("tx_key cannot be null or empty");
        }

        FileResponseListener<UploadCancelOrEndResponse> responseListener = new FileResponseListener<UploadCancelOrEndResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        // The same shared end path applies here; the DELETE method below is what makes this a
        // cancel rather than a finish.
        ub.appendEncodedPath(PATH_ORS_TRX_END);
        ub.appendPath(tx_key);
        ub.appendQueryParameter("access_token", folderToken).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());
        String uri = ub.build().toString();

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<UploadCancelOrEndResponse> request = new GsonRequest<UploadCancelOrEndResponse>(
                Request.Method.DELETE, uri, UploadCancelOrEndResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Generates the upload key for multi channel upload.
     *
     * <p>
     * This method will be invoked to generate the upload key for multi channel upload. This can be used for chunked
     * upload in parallel fashion.
     * </p>
     *
     * The response interface callback will return upload key which can be used for further operation.
     *
     * <p>
     * Note: Content - Type cannot be null in File Server.
     * </p>
     *
     * @param contentType MIME type of file you will upload. In File server, this value cannot be null.
     *
     * @throws IllegalArgumentException – When SsfClient, file name or content type is null or empty.
     * @throws IllegalArgumentException – When number of multipart or file length is 0 or less than zero.
     *
     * @see ResultCallback
     */
    public static void getMultiPartUploadKey(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener dt, Bundle userData, String contentType, String folderName, String fileName,
            long fileLength, int numOfmultipart, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD KEY - start ", TAG);
        validateCommonParams(ssfClient, dt);

        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        // Both the part count and the total size must be positive before any key is requested.
        if (numOfmultipart <= 0) {
            throw new IllegalArgumentException("NumofMultipart should be > 0");
        }
        if (fileLength <= 0) {
            throw new IllegalArgumentException("fileLength should be > 0");
        }

        FileResponseListener<MultiPartUploadResponse> responseListener = new FileResponseListener<MultiPartUploadResponse>(
                dt);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START);
        if (!TextUtils.isEmpty(folderName)) {
            // The optional folder name is encoded as one segment ahead of the file name.
            ub.appendPath(folderName);
        }
        ub.appendPath(fileName).appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId())
                .appendQueryParameter("chunk_count", Integer.toString(numOfmultipart))
                .appendQueryParameter("size", Long.toString(fileLength));

        String uri = ub.build().toString();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<MultiPartUploadResponse>(Request.Method.POST,
                uri, MultiPartUploadResponse.class, reqId, responseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        if (!TextUtils.isEmpty(contentType)) {
            request.addHeader("x-upload-content-type", contentType);
        }
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Generates the upload key for multi channel upload.
     *
     * <p>
     * This method will be invoked to generate the upload key for multi channel upload. This can be used for chunked
     * upload in parallel fashion.
     * </p>
     *
     * The response interface callback will return upload key which can be used for further operation.
     *
     * <p>
     * Note: Content - Type cannot be null in File Server.
     * </p>
     *
     * @throws IllegalArgumentException – When SsfClient, file name or content type is null or empty.
     * @throws IllegalArgumentException – When number of multipart or file length is 0 or less than zero.
     *
     * @see ResultCallback
     */
    public static void getMultiPartUploadKeyFolderSync(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener dt, String groupID, String folderToken, Bundle userData, String contentType,
            String folderName, String fileName, String itemTag, long fileLength, int numOfmultipart,
            String folder_ors_url, ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD KEY - start ", TAG);
        // Only the client, listener, file name, content type, part count and size are checked
        // here; folderToken and groupID go into the query as given.
        validateCommonParams(ssfClient, dt);

        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("File name cannot be null or empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("Content type cannot be null or empty");
        }
        if (numOfmultipart <= 0) {
            throw new IllegalArgumentException("NumofMultipart should be > 0");
        }
        if (fileLength <= 0) {
            throw new IllegalArgumentException("fileLength should be > 0");
        }

        FileResponseListener<MultiPartUploadResponse> responseListener = new FileResponseListener<MultiPartUploadResponse>(
                dt);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START);
        if (!TextUtils.isEmpty(folderName)) {
            ub.appendPath(folderName);
        }
        ub.appendPath(fileName).appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", groupID)
                .appendQueryParameter("Duid", ssfClient.getDuid()).appendQueryParameter("did", ssfClient.getDeviceId())
                .appendQueryParameter("chunk_count", Integer.toString(numOfmultipart))
                .appendQueryParameter("tag", itemTag).appendQueryParameter("size", Long.toString(fileLength));

        String uri = ub.build().toString();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<MultiPartUploadResponse>(Request.Method.POST,
                uri, MultiPartUploadResponse.class, reqId, responseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        if (!TextUtils.isEmpty(contentType)) {
            request.addHeader("x-upload-content-type", contentType);
        }
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Generates multiple upload keys for multi channel upload.
     *
     * <p>
     * This method will be invoked to generate the multiple upload keys for multi channels upload. This can be used for
     * files upload in chunked parallel fashion.
     * </p>
     *
     * The response interface callback will return upload keys which can be used for further operation.
     *
     * @throws IllegalArgumentException – When SsfClient, multiPartUploadList is null or empty.
     *
     * @see ResultCallback
     */
    public static void getMultiPartMultiUploadKeys(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener dt, Bundle userData, MultiPartUploadList multiPartUploadList, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD KEYS - start ", TAG);
        validateCommonParams(ssfClient, dt);

        // The checks run in this order, so getMuploadList() is never called on a null holder and
        // size() never on a null list. An empty list is rejected like a missing one.
        if (multiPartUploadList == null || multiPartUploadList.getMuploadList() == null
                || multiPartUploadList.getMuploadList().size() == 0) {
            throw new IllegalArgumentException("multiPartUploadList cannot be null or empty");
        }

        FileResponseListener<MultiPartUploadListResponse> responseListener = new FileResponseListener<MultiPartUploadListResponse>(
                dt);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // No file name goes in the path; the file details travel in the body set from
        // multiPartUploadList.
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START)
                .appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<MultiPartUploadListResponse> request = new GsonRequest<MultiPartUploadListResponse>(
                Request.Method.POST, uri, MultiPartUploadListResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        // The list object becomes the request body, and GsonRequest handles turning it into bytes.
        request.setBody(multiPartUploadList);
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Generates multiple upload keys for multi channel upload.
     *
     * <p>
     * This method will be invoked to generate the multiple upload keys for multi channels upload. This can be used for
     * files upload in chunked parallel fashion.
     * </p>
     *
     * The response interface callback will return upload keys which can be used for further operation.
     *
     * @throws IllegalArgumentException – When SsfClient, multiPartUploadList, folder token or group id is null or
     *             empty.
     *
     * @see ResultCallback
     */
    public static void getMultiPartMultiUploadKeysFolderSync(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener dt, Bundle userData, String groupID, String folderToken,
            MultiPartUploadList multiPartUploadList, String folder_ors_url, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.9.1 MULTI CHANNEL UPLOAD - start(FolderSync) ", TAG);
        validateCommonParams(ssfClient, dt);

        if (multiPartUploadList == null || multiPartUploadList.getMuploadList() == null
                || multiPartUploadList.getMuploadList().size() == 0) {

            throw new IllegalArgumentException("multiPartUploadList cannot be null or empty");
        }
        // Unlike the single-file folder upload, this call rejects empty folder tokens and group
        // ids, not just null ones.
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(groupID)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }

        FileResponseListener<MultiPartUploadListResponse> responseListener = new FileResponseListener<MultiPartUploadListResponse>(
                dt);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_START)
                .appendQueryParameter("access_token", folderToken).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupID).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<MultiPartUploadListResponse> request = new GsonRequest<MultiPartUploadListResponse>(
                Request.Method.POST, uri, MultiPartUploadListResponse.class, reqId, responseListener, userData,
                timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        request.setBody(multiPartUploadList);
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>End of chunk upload process
     *
     * <p>
     * This method is called to end chunk upload session.
     * </p>
     *
     * @throws IllegalArgumentException – When SsfClient or uploadKey is null or empty.
     *
     */
    public static void endMultiPartUpload(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener dt, Bundle userData, String uploadkey, boolean publishURL, ConnectTimeout timeout)
            throws IllegalArgumentException {

        CommonLog.i("File 3.9.4 MULTI CHANNEL UPLOAD KEYS - END ", TAG);
        validateCommonParams(ssfClient, dt);

        if (TextUtils.isEmpty(uploadkey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty");
        }

        FileResponseListener<MultiPartUploadResponse> responseListener = new FileResponseListener<MultiPartUploadResponse>(
                dt);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // The upload key is the only path segment after the end path.
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_END).appendPath(uploadkey)
                .appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId())
                .appendQueryParameter("publish", Boolean.toString(publishURL));

        String uri = ub.build().toString();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<MultiPartUploadResponse>(Request.Method.POST,
                uri, MultiPartUploadResponse.class, reqId, responseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>End of chunk upload process
     *
     * <p>
     * This method is called to end chunk upload session.
     * </p>
     *
     * @throws IllegalArgumentException – When SsfClient, uploadKey, folder token or group id is null or empty.
     *
     */
    public static void endMultiPartUploadFolderSync(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener dt, Bundle userData, String groupID, String folderToken, String uploadkey,
            boolean publishURL, boolean isPush, String folder_ors_url, String lockKey, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.9.4 MULTI CHANNEL UPLOAD KEYS - END (FolderSync) ", TAG);
        validateCommonParams(ssfClient, dt);

        if (TextUtils.isEmpty(uploadkey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty");
        }
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(groupID)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }

        FileResponseListener<MultiPartUploadResponse> responseListener = new FileResponseListener<MultiPartUploadResponse>(
                dt);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        // The end call for folder sync also sends push and, further down, an optional lockKey.
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_END).appendPath(uploadkey)
                .appendQueryParameter("access_token", folderToken).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupID).appendQueryParameter("did", ssfClient.getDeviceId())
                .appendQueryParameter("Duid", ssfClient.getDuid()).appendQueryParameter("publish", Boolean.toString(publishURL))
                .appendQueryParameter("push", Boolean.toString(isPush));

        // lockKey is appended only when non-empty.
        if (!TextUtils.isEmpty(lockKey)) {
            ub.appendQueryParameter("lockKey", lockKey);
        }

        String uri = ub.build().toString();
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        GsonRequest<MultiPartUploadResponse> request = new GsonRequest<MultiPartUploadResponse>(Request.Method.POST,
                uri, MultiPartUploadResponse.class, reqId, responseListener, userData, timeout.getTimeout(),
                timeout.getRetris(), timeout.getBackoffMult());

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);

        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Uploads a chunk of file.
     *
     * <p>
     * This method is called by multiple threads in parallel.
     * </p>
     *
     * @param chunk_number A unique number to differentiate the chunk upload and should be unique per chunk upload.
     *
     * @throws IllegalArgumentException – When SsfClient, file or uploadKey is null or empty.
     * @throws IllegalArgumentException – When chunk_number is less than zero or length is zero or less.
     */
    public static void uploadMultiPart(SsfClient ssfClient, int reqId, int progressWhat, Object requestTag,
            SsfListener dt, Bundle userData, File file, String uploadkey, int chunk_number, int offset,
            int length, ConnectTimeout timeout) throws IllegalArgumentException {

        CommonLog.i("File 3.9.3 MULTI CHANNEL UPLOAD KEYS - CHUNK UPLOAD ", TAG);
        validateCommonParams(ssfClient, dt);

        if (file == null) {
            throw new IllegalArgumentException("file cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uploadkey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty.");
        }
        // Chunk numbers start at 0, and the number becomes the last path segment, for example
        // ".../mupload/chunk/<uploadkey>/0" for the first chunk. Each chunk of an upload should
        // use a different number.
        if (chunk_number < 0) {
            throw new IllegalArgumentException("chunk_number cannot be < 0");
        }
        if (length <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }

        FileResponseListener<MultiPart> responseListener = new FileResponseListener<MultiPart>(dt);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART).appendPath(uploadkey)
                .appendPath(Integer.toString(chunk_number)).appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        // Chunk requests override getPriority to LOW. Volley's queue therefore takes NORMAL and
        // higher requests ahead of them, so a backlog of chunks does not hold up other queued
        // calls.
        GsonRequest<MultiPart> request = new GsonRequest<MultiPart>(Request.Method.PUT, uri, MultiPart.class, reqId,
                responseListener, userData) {
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setBodyContentType("application/octet-stream");

        // offset and length are ints, so a chunk must start within the first 2147483647 bytes of
        // the file and be no longer than that.
        request.setOffset(offset);
        request.setLength(length);
        request.setFile(file);
        request.setProgressWhat(progressWhat);
        // This adds a second ordering value from the last two digits of the clock: a nanoTime
        // ending in ...67 gives -67. The result lies in -99..0 for a non-negative nanoTime. Java's
        // % keeps the sign of the dividend, so a negative nanoTime gives 0..99.
        request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
        request.setTag(requestTag);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        // The timeout is applied after construction through setTimeout, because this constructor
        // form takes no timeout values.
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * <h1>Uploads a chunk of file.
     *
     * <p>
     * This method is called by multiple threads in parallel.
     * </p>
     *
     * @param chunk_number A unique number to differentiate the chunk upload and should be unique per chunk upload.
     *
     * @throws IllegalArgumentException – When SsfClient, file, uploadKey, folder token or group id is null or empty.
     * @throws IllegalArgumentException – When chunk_number is less than zero or length is zero or less.
     */
    public static void uploadMultiPartFolderSync(SsfClient ssfClient, int reqId, int progressWhat, Object requestTag,
            SsfListener dt, Bundle userData, File file, String uploadkey, int chunk_number, int offset,
            int length, String groupID, String folderToken, String folder_ors_url, ConnectTimeout timeout)
            throws IllegalArgumentException {

        CommonLog.i("File 3.9.3 MULTI CHANNEL UPLOAD KEYS - FolderSync ", TAG);
        validateCommonParams(ssfClient, dt);

        if (file == null) {
            throw new IllegalArgumentException("file cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uploadkey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty.");
        }
        if (chunk_number < 0) {
            throw new IllegalArgumentException("chunk_number cannot be < 0");
        }
        if (length <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(groupID)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }

        FileResponseListener<MultiPart> responseListener = new FileResponseListener<MultiPart>(dt);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART).appendPath(uploadkey)
                .appendPath(Integer.toString(chunk_number)).appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("uid", groupID).appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        GsonRequest<MultiPart> request = new GsonRequest<MultiPart>(Request.Method.PUT, uri, MultiPart.class, reqId,
                responseListener, userData) {
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setBodyContentType("application/octet-stream");

        request.setOffset(offset);
        request.setLength(length);
        request.setFile(file);
        request.setProgressWhat(progressWhat);
        request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
        request.setTag(requestTag);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * <h1>Uploads a chunk of file from an input stream.
     *
     * <p>
     * This method is called by multiple threads in parallel.
     * </p>
     *
     * @param chunk_number A unique number to differentiate the chunk upload and should be unique per chunk upload.
     *
     * @throws IllegalArgumentException – When SsfClient, input stream or uploadKey is null or empty.
     * @throws IllegalArgumentException – When chunk_number is less than zero or length is zero or less.
     */
    public static void uploadMultiPart(SsfClient ssfClient, int reqId, int progressWhat, Object requestTag,
            SsfListener dt, Bundle userData, InputStream is, String uploadkey, int chunk_number, int offset,
            int length, ConnectTimeout timeout) throws IllegalArgumentException {

        CommonLog.i("File 3.9.3 MULTI CHANNEL UPLOAD KEYS - CHUNK UPLOAD ", TAG);
        validateCommonParams(ssfClient, dt);

        // A null stream is rejected here in the same way a null file is rejected in the File form.
        if (is == null) {
            throw new IllegalArgumentException("file cannot be null or empty.");
        }
        if (TextUtils.isEmpty(uploadkey)) {
            throw new IllegalArgumentException("uploadKey cannot be null or empty.");
        }
        if (chunk_number < 0) {
            throw new IllegalArgumentException("chunk_number cannot be < 0");
        }
        if (length <= 0) {
            throw new IllegalArgumentException("length should be > 0");
        }

        FileResponseListener<MultiPart> responseListener = new FileResponseListener<MultiPart>(dt);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_MULTI_CHANNEL_UPLOAD_MULTIPART).appendPath(uploadkey)
                .appendPath(Integer.toString(chunk_number)).appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        GsonRequest<MultiPart> request = new GsonRequest<MultiPart>(Request.Method.PUT, uri, MultiPart.class, reqId,
                responseListener, userData) {
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setBodyContentType("application/octet-stream");

        request.setOffset(offset);
        request.setLength(length);
        // This form streams the chunk from the caller's InputStream instead of reading a File;
        // offset and length are set the same way as in the File form.
        request.setInputStream(is);
        request.setProgressWhat(progressWhat);
        request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
        request.setTag(requestTag);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * <h1>Download the file from File Server.</h1>
     *
     *
     * <p>
     * This method is used to download the file from File Server. The file will be stored in Response object.
     * </p>
     *
     * @throws IllegalArgumentException – When SsfClient or url is null or empty.
     *
     * @see ResultCallback
     */
    public static void downloadFile(SsfClient ssfClient, int reqId, int progressWhat, Object requestTag,
            SsfListener callback, Bundle userData, String url, long offset, long length, String thumb,
            FolderSyncCredentials fsc, ConnectTimeout timeout) throws IllegalArgumentException {

        validateCommonParams(ssfClient, callback);
        String uri;
        // With folder credentials, url is only the object path and is appended under the folder
        // server's download path with token and id parameters. Without them, url must be a
        // complete address; it is used exactly as given and nothing is added.
        if (fsc != null) {
            if (TextUtils.isEmpty(fsc.folderToken)) {
                throw new IllegalArgumentException("folder token cannot be null or empty.");
            }
            if (TextUtils.isEmpty(fsc.groupId)) {
                throw new IllegalArgumentException("groupId cannot be null or empty.");
            }
            Uri.Builder ub = Uri.parse(fsc.folderORSUrl).buildUpon();
            ub.appendEncodedPath(PATH_ORS_DOWNLOAD_FILE);
            // appendPath encodes the whole value as one segment, so "docs/a.jpg" is sent as
            // "docs%2Fa.jpg" rather than as two segments.
            ub.appendPath(url).appendQueryParameter("access_token", fsc.folderToken)
                    .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", fsc.groupId)
                    .appendQueryParameter("Duid", ssfClient.getDuid())
                    .appendQueryParameter("did", ssfClient.getDeviceId());
            if (!TextUtils.isEmpty(thumb)) {
                ub.appendQueryParameter("thumb", thumb);
            }
            uri = ub.build().toString();
        } else {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url cannot be null or empty.");
            }
            uri = url;

        }
        FileResponseListener<?> responseListener = new FileResponseListener(callback);
        FileRequest<byte[]> request = new FileRequest<byte[]>(Request.Method.GET, uri, reqId, responseListener,
                userData) {
            // Downloads also run at LOW priority, behind normal requests in the shared queue.
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        // The range is open-ended unless a length is given, and the end byte is inclusive. Offset
        // 100 with length 50 gives "bytes=100-149". Offset 100 with length 0 gives "bytes=100-",
        // which is the rest of the object. Offset 0 with length 0 asks for everything. This method
        // always sends the header; the synchronous and public-token downloads send it only when
        // length is positive.
        String range = "bytes=" + offset + "-";
        if (length > 0) {
            range += (offset + length - 1);
        }

        request.addHeader("Range", range);
        // For the four listed sales codes the request also carries Cache-Control: no-cache. Any
        // other code, including null, adds no caching header because equals is called on the
        // literal. The log line is the same whichever code matched.
        if ("SPR".equals(ssfClient.getSalesCode()) ||
                "XAS".equals(ssfClient.getSalesCode()) ||
                "BST".equals(ssfClient.getSalesCode()) ||
                "VMU".equals(ssfClient.getSalesCode())) {
                request.addHeader("Cache-Control", "no-cache");
                CommonLog.i("ssfclient getsalescode SPR", TAG);
        }
        request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        // The folder flag is set on both branches, including when fsc is null and the caller's url
        // is used verbatim.
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Download the file from File Server. This call is synchronous</h1>
     *
     * <p>
     * This method is used to download the file from File Server. The file will be stored in Response object.<br>
     * Call must not be made from main thread. It will fail with NetworkOnMainThreadException
     * </p>
     *
     * @return Response object having file in InputStream inside Download FileResponsePayload.
     *
     *         {@link DownloadFileResponse#mPayload}.{@link DownloadFileResponsePayload#mInputStream}
     *         <p>
     *         Note: Developer must close the input stream on completion of the function call
     *         </p>
     *
     * @throws IllegalArgumentException – When SsfClient, app id or url is null or empty.
     */
    public static DownloadFileResponse downloadFile(SsfClient ssfClient, Object requestTag,
            String url, long offset, long length, ConnectTimeout timeout)
            throws IllegalArgumentException, InterruptedException, ExecutionException, NetworkOnMainThreadException {
        CommonLog.i("File 3.5 DOWNLOAD FILE Synchronous()  ", TAG);

        // This check runs before any argument check, so a main-thread call fails with
        // NetworkOnMainThreadException even when the arguments are also bad. future.get() below
        // blocks the calling thread until the request completes or fails.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new NetworkOnMainThreadException();
        }
        // This path does not use validateCommonParams: there is no callback to check and no CID
        // requirement. The app id must still be present, because it is the only header this
        // request carries.
        if (ssfClient == null) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (TextUtils.isEmpty(ssfClient.getAppId())) {
            throw new IllegalArgumentException("appId cannot be null or empty");
        }
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be null or empty");
        }

        RequestFuture<DownloadFileResponse> future = RequestFuture.newFuture();
        // reqId is fixed at -1, and the listener wraps the future instead of an SsfListener. The
        // response class is passed to the listener together with the future.
        FileRequest<DownloadFileResponse> request = new FileRequest<DownloadFileResponse>(Request.Method.GET, url,
                -1, new FileResponseListener<DownloadFileResponse>(future,
                        DownloadFileResponse.class)) {
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        // The header is sent only when length is positive, so with length 0 the offset is ignored
        // and the whole object is fetched. Offset 2048 with length 1024 gives "bytes=2048-3071".
        if (length > 0) {
            String range = "bytes=" + offset + "-" + (offset + length - 1);
            request.addHeader("Range", range);
        }

        request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
        try {
            // get() without a time limit waits until the listener completes the future. Only the
            // request's own timeout and retries, set above, bound that wait.
            return future.get();
        } catch (InterruptedException interrExp) {
            // Both failures are printed and then rethrown unchanged, so the caller receives the
            // same InterruptedException or ExecutionException that the future raised.
            interrExp.printStackTrace();
            throw interrExp;
        } catch (ExecutionException executionExp) {
            executionExp.printStackTrace();
            throw executionExp;
        }
    }

    /**
     * <h1>Download the file from Folder Server. This call is synchronous</h1>
     *
     * <p>
     * This method is used to download the file from File Server. The file will be stored in Response object.<br>
     * Call must not be made from main thread. It will fail with NetworkOnMainThreadException
     * </p>
     *
     * @return Response object having file in InputStream inside Download FileResponsePayload.
     *
     *         {@link DownloadFileResponse#mPayload}.{@link DownloadFileResponsePayload#mInputStream}
     *         <p>
     *         Note: Developer must close the input stream on completion of the function call
     *         </p>
     *
     * @throws IllegalArgumentException – When SsfClient, app id, folder token, group id or path is null or empty.
     */
    public static DownloadFileResponse downloadContentSync(SsfClient ssfClient, Object requestTag,
            String folderToken, String groupId, String path, long offset, long length, 
            String folderORSUrl, ConnectTimeout timeout)
            throws IllegalArgumentException, InterruptedException, ExecutionException, NetworkOnMainThreadException {
        CommonLog.i("File 3.5 DOWNLOAD FILE Synchronous()  ", TAG);

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new NetworkOnMainThreadException();
        }
        if (ssfClient == null) {
            throw new IllegalArgumentException("SsfClient instance cannot be null");
        }
        if (TextUtils.isEmpty(ssfClient.getAppId())) {
            throw new IllegalArgumentException("appId cannot be null or empty");
        }
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("folder token cannot be null or empty.");
        }
        if (TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("groupId cannot be null or empty.");
        }
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path cannot be null or empty.");
        }
        Uri.Builder ub = Uri.parse(folderORSUrl).buildUpon();
        ub.appendEncodedPath(PATH_ORS_DOWNLOAD_FILE);
        // The path is encoded as one segment, just as in the asynchronous folder download.
        ub.appendPath(path).appendQueryParameter("access_token", folderToken)
          .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", groupId)
          .appendQueryParameter("Duid", ssfClient.getDuid()).appendQueryParameter("did", ssfClient.getDeviceId());

        RequestFuture<DownloadFileResponse> future = RequestFuture.newFuture();
        String url = ub.build().toString();
        FileRequest<DownloadFileResponse> request = new FileRequest<DownloadFileResponse>(Request.Method.GET, url,
                -1, new FileResponseListener<DownloadFileResponse>(future,
                        DownloadFileResponse.class)) {
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        if (length > 0) {
            String range = "bytes=" + offset + "-" + (offset + length - 1);
            request.addHeader("Range", range);
        }

        request.setPriorityInt(0 - (int) (System.nanoTime() % 100));
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setTag(requestTag);
        // This sets the folder flag for the synchronous folder download, matching the asynchronous
        // one.
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);
        try {
            return future.get();
        } catch (InterruptedException interrExp) {
            interrExp.printStackTrace();
            throw interrExp;
        } catch (ExecutionException executionExp) {
            executionExp.printStackTrace();
            throw executionExp;
        }
    }

    /**
     * <h1>Get the information of the file from FileServer using Public-Token, Auth-Code.</h1>
     *
     * <p>
     * This method is used to get the information of the file from FileServer.
     * </p>
     *
     * @throws IllegalArgumentException – When SsfClient, publicToken or authCode is null or empty.
     *
     * @see ResultCallback
     */

    public static void getFileInfoUsingPublicToken(SsfClient ssfClient, int reqId, int progressWhat,
            Object requestTag, SsfListener callback, String publicToken, String authCode,
            ConnectTimeout timeout) throws IllegalArgumentException {
        CommonLog.i("File 3.12 GET FILE INFORMATION USING PUBLIC TOKEN ", TAG);

        // The public-token calls skip the CID requirement and send no access token or cid. The
        // object is addressed by publicToken and the auth code alone.
        validateCommonParams(ssfClient, callback, false);

        if (TextUtils.isEmpty(publicToken)) {
            throw new IllegalArgumentException("publicToken cannot be null or empty");
        }
        if (TextUtils.isEmpty(authCode)) {
            throw new IllegalArgumentException("authcode cannot be null or empty");
        }

        FileResponseListener<FileInfomationResponse> responseListener = new FileResponseListener<FileInfomationResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // The token is inserted without encoding, so it must already be URL-safe; a "/" inside it
        // would create extra path segments.
        ub.appendEncodedPath(PATH_ORS_GET_INFO_PUBLIC_TOKEN).appendEncodedPath(publicToken);
        ub.appendQueryParameter("auth_code", authCode);

        String uid = ssfClient.getDuid();
        if (uid != null && !uid.isEmpty()) {
            ub.appendQueryParameter("uid", uid);
        }

        String uri = ub.build().toString();

        // This request carries no userData and no User-Agent header; only the app id header is
        // set.
        GsonRequest<FileInfomationResponse> request = new GsonRequest<FileInfomationResponse>(Request.Method.GET,
                uri, FileInfomationResponse.class, reqId, responseListener);
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * <h1>Download or Get the Thumbnail of the file from FileServer using Public-Token, Auth-Code.</h1>
     *
     * <p>
     * This method is used to download or get thumbnail of the file from File Server. The file will be stored in Response object.
     * </p>
     *
     * @throws IllegalArgumentException – When SsfClient, publicToken or auth_code is null or empty.
     *
     * @see ResultCallback
     */

    public static void downloadFileUsingPublicToken(SsfClient ssfClient, int reqId, int progressWhat,
            Object requestTag, long offset, long length, SsfListener callback, String publicToken,
            String auth_code, String thumb, String ext, Bundle userData, ConnectTimeout timeout)
            throws IllegalArgumentException {

        CommonLog.i("File 3.13 DOWNLOAD FILE USING PUBLIC TOKEN ", TAG);
        // The CID check is skipped here as well; this request sends no access token, only the
        // public token, auth code and Duid.
        validateCommonParams(ssfClient, callback, false);

        if (TextUtils.isEmpty(publicToken)) {
            throw new IllegalArgumentException("publicToken cannot be null or empty");
        }
        if (TextUtils.isEmpty(auth_code)) {
            throw new IllegalArgumentException("auth_code cannot be null or empty");
        }

        FileResponseListener<Object> responseListener = new FileResponseListener<Object>(callback);

        // Uri.Builder keeps path and query apart, so appending publicToken after the query
        // parameters still places it in the path. The query comes out as auth_code, Duid, then the
        // optional uid, thumb and ext, in that order.
        Uri.Builder uriBuilder = Uri.parse(ssfClient.getFileServerUrl()).buildUpon()
                .appendEncodedPath(PATH_ORS_DOWNLOAD_FILE_PUBLIC_TOKEN)
                .appendQueryParameter("auth_code", auth_code).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendEncodedPath(publicToken);

        // uid repeats the Duid value already appended above and is added only when that value is
        // non-empty; Duid itself is appended unconditionally.
        String uid = ssfClient.getDuid();

        if (!TextUtils.isEmpty(uid)) {
            uriBuilder.appendQueryParameter("uid", uid);
        }

        if (!TextUtils.isEmpty(thumb)) {
            uriBuilder.appendQueryParameter("thumb", thumb);
        }

        if (!TextUtils.isEmpty(ext)) {
            uriBuilder.appendQueryParameter("ext", ext);
        }
        String uri = uriBuilder.build().toString();

        FileRequest<byte[]> request = new FileRequest<byte[]>(Request.Method.GET, uri, reqId, responseListener,
                userData) {
            @Override
            public Priority getPriority() {
                return Request.Priority.LOW;
            }
        };
        // Only the app id header is set here. Range is sent only when length is positive, so with
        // length 0 the offset is ignored.
        request.addHeader("x-sc-appId", ssfClient.getAppId());

        if (length > 0) {
            String range = "bytes=" + offset + "-" + (offset + length - 1);
            request.addHeader("Range", range);
        }
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.setProgressWhat(progressWhat);
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Cancels ongoing requests</h1>
     *
     * <p>
     * This method cancels all queued requests that carry the given tag.
     * </p>
     */
    public static void cancelOngoingRequest(Object requestTag) {

        // Volley cancels only queued requests whose tag is the same object as requestTag (compared
        // with ==). An equal but different object does not match, and a request queued without
        // setTag cannot be reached. Both getOrsPolicy overloads and updatePublicTokens never set a
        // tag. Volley's cancelAll throws IllegalArgumentException for a null tag.
        RequestManager.getRequestQueue().cancelAll(requestTag); // request.setTag(requestTag);
                                                                // must be
                                                                // present in
                                                                // request
    }

    /**
     * <h1>Deletes the file from the File Server.
     *
     * <p>
     * This method is used to delete the file from the File Server.The normal callbacks
     * {@linkplain ResultCallback#onResponse(int, Object) onResponse} and
     * {@linkplain ResultCallback#onError(int, int, String) onError} are called.
     * </p>
     *
     * @param folderName can be null for private folder.
     *
     * @throws IllegalArgumentException - If SsfClient, or fileName is null.
     */

    public static void deleteFile(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener callback, Bundle userData, String folderName, String fileName, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.6 DELETE FILE Normal", TAG);
        validateCommonParams(ssfClient, callback);
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("fileName cannot be null or empty");
        }

        FileResponseListener<DeleteFileResponse> responseListener = new FileResponseListener<DeleteFileResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_DELETE_FILE);
        // folderName is optional. When it is empty, the file name follows the delete path
        // directly, which is the private-folder case.
        if (!TextUtils.isEmpty(folderName)) {
            ub.appendPath(folderName);
        }
        ub.appendPath(fileName).appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        GsonRequest<DeleteFileResponse> request = new GsonRequest<DeleteFileResponse>(Request.Method.DELETE, uri,
                DeleteFileResponse.class, reqId, responseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * <h1>Deletes the file from the FolderSync Server.
     *
     * <p>
     * This method is used to delete the file from the FolderSync Server.The normal callbacks
     * {@linkplain ResultCallback#onResponse(int, Object) onResponse} and
     * {@linkplain ResultCallback#onError(int, int, String) onError} are called.
     * </p>
     *
     * @param folderPath is for directories.
     * @param fileName is for files to remove in directory
     *
     * @throws IllegalArgumentException - If SsfClient, folder path, group id or folder token is null or empty.
     */

    public static void deleteFile(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener callback, Bundle userData, String folderPath, String fileName, String groupId,
            String folderToken, boolean isPush, String folder_ors_url, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.6 DELETE FILE in Folder", TAG);
        validateCommonParams(ssfClient, callback);
        if (TextUtils.isEmpty(folderPath)) {
            throw new IllegalArgumentException("folderPath cannot be null or empty");
        }
        if (TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException("groupId cannot be null or empty");
        }
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("Folder token cannot be null or empty");
        }

        FileResponseListener<DeleteFileResponse> responseListener = new FileResponseListener<DeleteFileResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_DELETE_FILE);
        // folderPath is required and encoded as one segment. fileName is optional, so without it
        // the URL ends at the folder path.
        ub.appendPath(folderPath);
        if (!TextUtils.isEmpty(fileName)) {
            ub.appendPath(fileName);
        }
        ub.appendQueryParameter("access_token", folderToken).appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("push", Boolean.toString(isPush)).appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        GsonRequest<DeleteFileResponse> request = new GsonRequest<DeleteFileResponse>(Request.Method.DELETE, uri,
                DeleteFileResponse.class, reqId, responseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);

    }

    /**
     * <h1>Deletes a folder in File2.0 Server.
     *
     * <p>
     * This method is used to delete the folder in private area of File2.0 Server. In case of success or error, the
     * responseListener {@linkplain ResultCallback#onResponse(int, Object) onResponse} / {@linkplain
     * ResultCallback#onResponse(int, Object) onResponse} is called with response code. In this response code
     * {@linkplain RemoveDirectoryResponse#DELETED} is sent in case of success.
     * </p>
     *
     * @param folderName name of the directory to remove
     *
     * @throws IllegalArgumentException - If SsfClient, or folderName is null or empty.
     *
     * @see ResponseListener
     */

    public static boolean removeDirectoryPrivate(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener callback, Bundle userData, String folderName, ConnectTimeout timeout) {
        CommonLog.i("File 3.2 REMOVE DIRECTORY FOR PRIVATE", TAG);
        validateCommonParams(ssfClient, callback);

        if (TextUtils.isEmpty(folderName)) {
            throw new IllegalArgumentException("folderName cannot be null or empty");
        }

        FileResponseListener<RemoveDirectoryResponse> responseListener = new FileResponseListener<RemoveDirectoryResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();

        ub.appendEncodedPath(PATH_ORS_REMOVE_DIRECTORY).appendPath(folderName)
                .appendQueryParameter("access_token", ssfClient.getAccessToken())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();
        GsonRequest<RemoveDirectoryResponse> request = new GsonRequest<RemoveDirectoryResponse>(Request.Method.DELETE,
                uri, RemoveDirectoryResponse.class, reqId, responseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
        // This always returns true once the request is queued; invalid arguments throw instead of
        // returning false.
        return true;
    }

    /**
     * <h1>Deletes a folder in Folder Sync Server.
     *
     * <p>
     * This method is used to delete the folder in public area of Folder Sync Server. The response listener
     * {@linkplain ResultCallback#onResponse(int, Object) onResponse} / {@linkplain ResultCallback#onResponse(int,
     * Object) onError} is called with response code. In this response code {@linkplain RemoveDirectoryResponse#DELETED}
     * is sent in case of success.
     * </p>
     *
     * @param folderName can be null to remove without a directory name in the path.
     * @param folderToken is the token received from File Server during folder creation or by user's explicit request.
     *
     * @throws IllegalArgumentException - If SsfClient, group id or folder token is null or empty.
     *
     */
    public static boolean removeDirectoryPublic(SsfClient ssfClient, int reqId, Object requestTag,
            SsfListener callback, Bundle userData, String folderName, String folderToken, String groupID,
            ConnectTimeout timeout) {
        CommonLog.i("File 3.2 REMOVE DIRECTORY FOR PUBLIC", TAG);
        validateCommonParams(ssfClient, callback);
        if (TextUtils.isEmpty(groupID)) {
            throw new IllegalArgumentException("groupId cannot be null or empty");
        }
        if (TextUtils.isEmpty(folderToken)) {
            throw new IllegalArgumentException("Folder token cannot be null or empty");
        }

        FileResponseListener<RemoveDirectoryResponse> responseListener = new FileResponseListener<RemoveDirectoryResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // Only null omits the folder segment; an empty string takes the else branch. Both branches
        // send the same query parameters.
        if (folderName == null) {
            ub.appendEncodedPath(PATH_ORS_REMOVE_DIRECTORY).appendQueryParameter("access_token", folderToken)
                    .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", groupID)
                    .appendQueryParameter("Duid", ssfClient.getDuid())
                    .appendQueryParameter("did", ssfClient.getDeviceId());
        } else {
            ub.appendEncodedPath(PATH_ORS_REMOVE_DIRECTORY).appendPath(folderName)
                    .appendQueryParameter("access_token", folderToken).appendQueryParameter("cid", ssfClient.getCid())
                    .appendQueryParameter("uid", groupID).appendQueryParameter("Duid", ssfClient.getDuid())
                    .appendQueryParameter("did", ssfClient.getDeviceId());
        }
        String uri = ub.build().toString();
        GsonRequest<RemoveDirectoryResponse> request = new GsonRequest<RemoveDirectoryResponse>(Request.Method.DELETE,
                uri, RemoveDirectoryResponse.class, reqId, responseListener, userData);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
        return true;
    }

    /**
     * <h1>Lists the directories and files in a folder using Folder Sync sever.
     *
     * <p>
     * This method is used to list the directories and files. The response interface callback returns the list of
     * Infocard in FileListResponsePayload.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param folderToken is the token received from File Server during the registration process.
     * @param lastSynctime Last synchronization timestamp from the SSF Server; 0 to skip it.
     * @param callback Response listener to receive the callbacks from the SSF Framework.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @return true once the GsonRequest is queued for processing
     *
     * @throws IllegalArgumentException - When SsfClient,Folder Token, group id or response listener is null or invalid.
     *
     */
    public static boolean listDirectoryContent(SsfClient ssfClient, int reqId, String folderToken, String groupId,
            long lastSynctime, Object requestTag, SsfListener callback, String folderPath, String folderName,
            String start, int count, int revision, boolean deleted, String folder_ors_url, ConnectTimeout timeout) {
        CommonLog.i("File 3.3 LIST DIRECTORY ", TAG);
        validateCommonParams(ssfClient, callback);
        // Only null is rejected; an empty token or group id goes out as an empty query value.
        if (folderToken == null || groupId == null) {
            throw new IllegalArgumentException("folderToken or groupId cannot be null or empty");
        }

        FileResponseListener<ListDirectoryResponse> responseListener = new FileResponseListener<ListDirectoryResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_LIST_DIRECTORY);
        // folderPath and folderName are each encoded as one segment and appended only when
        // non-null, in that order.
        if (folderPath != null) {
            ub.appendPath(folderPath);
        }
        if (folderName != null) {
            ub.appendPath(folderName);
        }
        // 0 means no filter. modified_after is added for any non-zero time, including negative
        // values.
        if (lastSynctime != 0) {
            ub.appendQueryParameter("modified_after", String.valueOf(lastSynctime));
        }

        ub.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());
        if (!TextUtils.isEmpty(start)) {
            ub.appendQueryParameter("start", start);
        }
        // count and revision are sent only when positive; 0 or less leaves them out of the query.
        if (count > 0) {
            ub.appendQueryParameter("count", String.valueOf(count));
        }
        if (revision > 0) {
            ub.appendQueryParameter("revision", String.valueOf(revision));
        }
        // The parameter is only ever sent as "deleted=false". When deleted is true it is omitted,
        // so true and not asking produce the same URL.
        if (!deleted) {
            ub.appendQueryParameter("deleted", String.valueOf(deleted));
        }

        String uri = ub.build().toString();

        GsonRequest<ListDirectoryResponse> request = new GsonRequest<ListDirectoryResponse>(Request.Method.GET, uri,
                ListDirectoryResponse.class, reqId, responseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.isFolderORS = true;

        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);

        RequestManager.getRequestQueue().add(request);
        return true;
    }

    /**
     * <h1>Get the max, modified time from the server to fetch new or updated files.</h1>
     *
     * <p>
     * This method is used to get the modified time of the folder.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param folderToken that was provided by folderSync server at the specific folder.
     * @param groupId is that was provided by folderSync server at the specific folder.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param requestTag the object used to tag the request
     * @param callback SSF Client Listener invoked in case of success and failure.
     * @param folder_ors_url that was provided by folderSync server at the specific folder.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @return true once the GsonRequest is queued for processing
     *
     * @throws IllegalArgumentException - When SsfClient,Folder Token, group id or response listener is null or invalid.
     *
     */

    public static boolean getTimeStamp(SsfClient ssfClient, String folderToken, String groupId, int reqId,
            Object requestTag, SsfListener callback, String folder_ors_url, ConnectTimeout timeout) {
        CommonLog.i("File 3.11 GET TIMESTAMP ", TAG);
        validateCommonParams(ssfClient, callback);
        // Only null is rejected for the token and group id; empty values pass through.
        if (folderToken == null || groupId == null) {
            throw new IllegalArgumentException("folderToken or groupId cannot be null or empty");
        }

        FileResponseListener<TimeStampResponse> responseListener = new FileResponseListener<TimeStampResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_GET_TIMESTAMP).appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", ssfClient.getDuid()).appendQueryParameter("did", ssfClient.getDeviceId());
        String uri = ub.build().toString();

        GsonRequest<TimeStampResponse> request = new GsonRequest<TimeStampResponse>(Request.Method.GET, uri,
                TimeStampResponse.class, reqId, responseListener);
        request.isFolderORS = true;
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        RequestManager.getRequestQueue().add(request);
        return true;

    }

    /**
     * <h1>Touch the object to extend expiry</h1>
     *
     * <p>
     * This method is used to extend the expiry of the given object.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param groupId User id associated with this folder.
     * @param folderToken that was provided by folderSync server at the specific folder.
     * @param folder_ors_url that was provided by folderSync server at the specific folder.
     * @param folderPath that was provided by folderSync server at the specific folder.
     * @param fileName that was provided by folderSync server at the specific folder.
     * @param lockKey that was provided when files uploaded.
     * @param requestTag the object used to tag the request
     * @param callback SSF Client Listener invoked in case of success and failure.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @return true once the GsonRequest is queued for processing
     *
     * @throws IllegalArgumentException - When SsfClient or response listener is null or invalid.
     *
     */

    public static boolean touchObject(SsfClient ssfClient, String folderPath, String fileName, String lockKey,
            String folderToken, String groupId, int reqId, Object requestTag, SsfListener callback,
            String folder_ors_url, ConnectTimeout timeout) {
        CommonLog.i("File 3.23 TOUCH OBJECT TO EXTEND EXPIRY ", TAG);
        // Only the client and callback are checked. folderToken, groupId and folder_ors_url go
        // into the URL unchecked.
        validateCommonParams(ssfClient, callback);

        FileResponseListener<TouchObjectResponse> responseListener = new FileResponseListener<TouchObjectResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_TOUCH_OBJECT);

        if (!TextUtils.isEmpty(folderPath)) {
            ub.appendPath(folderPath);
        }
        if (!TextUtils.isEmpty(fileName)) {
            ub.appendPath(fileName);
        }
        // touchObject puts lockKey in the path after the file name, whereas lockObject and
        // unlockObject send it as a query parameter.
        if (!TextUtils.isEmpty(lockKey)) {
            ub.appendPath(lockKey);
        }
        ub.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();

        GsonRequest<TouchObjectResponse> request = new GsonRequest<TouchObjectResponse>(Request.Method.PUT,
                uri, TouchObjectResponse.class, reqId, responseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * <h1>Lock the object</h1>
     *
     * <p>
     * This method is used to lock the object, temporarily. After calling this API, API developer has to touch
     * the object or lock again to increase expiry of lockKey.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param groupId User id associated with this folder.
     * @param folderToken that was provided by folderSync server at the specific folder.
     * @param folder_ors_url that was provided by folderSync server at the specific folder.
     * @param folderPath that was provided by folderSync server at the specific folder.
     * @param fileName that was provided by folderSync server at the specific folder.
     * @param lockKey that was provided when files uploaded.
     * @param requestTag the object used to tag the request
     * @param callback SSF Client Listener invoked in case of success and failure.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @return true once the GsonRequest is queued for processing
     *
     * @throws IllegalArgumentException - When SsfClient or response listener is null or invalid.
     *
     */

    public static boolean lockObject(SsfClient ssfClient, String folderPath, String fileName, String lockKey,
            String folderToken, String groupId, int reqId, Object requestTag, SsfListener callback,
            String folder_ors_url, ConnectTimeout timeout) {
        CommonLog.i("File 3.21 LOCK OBJECT TO RESTRICT MODIFICATION ", TAG);
        validateCommonParams(ssfClient, callback);

        FileResponseListener<LockObjectResponse> responseListener = new FileResponseListener<LockObjectResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_LOCK_OBJECT);

        if (!TextUtils.isEmpty(folderPath)) {
            ub.appendPath(folderPath);
        }
        if (!TextUtils.isEmpty(fileName)) {
            ub.appendPath(fileName);
        }
        // lockKey goes in the query only when non-empty; without it the lock request carries no
        // key.
        if (!TextUtils.isEmpty(lockKey)) {
            ub.appendQueryParameter("lockKey", lockKey);
        }
        ub.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());
        String uri = ub.build().toString();

        GsonRequest<LockObjectResponse> request = new GsonRequest<LockObjectResponse>(Request.Method.PUT,
                uri, LockObjectResponse.class, reqId, responseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     *
     * <p>
     * This method is used to unlock the object. If a file is added by lockKey, lockKey has to be provided as a
     * parameter, or resource is forbidden to unlock object. If File is locked, a folder which inclues that file can be
     * locked also.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param groupId User id associated with this folder.
     * @param folderToken that was provided by folderSync server at the specific folder.
     * @param folder_ors_url that was provided by folderSync server at the specific folder.
     * @param folderPath that was provided by folderSync server at the specific folder.
     * @param fileName that was provided by folderSync server at the specific folder.
     * @param lockKey that was provided when files uploaded.
     * @param requestTag the object used to tag the request
     * @param callback SSF Client Listener invoked in case of success and failure.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @return true once the GsonRequest is queued for processing
     *
     * @throws IllegalArgumentException - When SsfClient or response listener is null or invalid.
     *
     */

    public static boolean unlockObject(SsfClient ssfClient, String folderPath, String fileName, String lockKey,
            String folderToken, String groupId, int reqId, Object requestTag, SsfListener callback,
            String folder_ors_url, ConnectTimeout timeout) {

        CommonLog.i("File 3.22 UNLOCK OBJECT  ", TAG);
        validateCommonParams(ssfClient, callback);

        // Unlocking reuses LockObjectResponse and PUT; only the path constant differs from
        // lockObject.
        FileResponseListener<LockObjectResponse> responseListener = new FileResponseListener<LockObjectResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        ub.appendEncodedPath(PATH_ORS_UNLOCK_OBJECT);

        if (!TextUtils.isEmpty(folderPath)) {
            ub.appendPath(folderPath);
        }
        if (!TextUtils.isEmpty(fileName)) {
            ub.appendPath(fileName);
        }
        if (!TextUtils.isEmpty(lockKey)) {
            ub.appendQueryParameter("lockKey", lockKey);
        }

        ub.appendQueryParameter("access_token", folderToken)
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("uid", groupId)
                .appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("did", ssfClient.getDeviceId());

        String uri = ub.build().toString();
        GsonRequest<LockObjectResponse> request = new GsonRequest<LockObjectResponse>(Request.Method.PUT,
                uri, LockObjectResponse.class, reqId, responseListener);
        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.setTag(requestTag);
        request.isFolderORS = true;
        RequestManager.getRequestQueue().add(request);

        return true;
    }

    /**
     * <h1>Provides the Policy information of the File Server</h1>
     *
     * <p>
     * This API will be invoked to provide the policy of the File Server.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param folderToken that was provided by folderSync server at the specific folder.
     * @param groupId User id associated with this folder.
     * @param callback SSF Client Listener invoked in case of success and failure.
     * @param folder_ors_url that was provided by folderSync server at the specific folder.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @throws IllegalArgumentException - When SsfClient or response listener is null or invalid.
     */

    public static void getOrsPolicy(SsfClient ssfClient, int reqId, SsfListener callback,
            String folderToken, String groupId, String folder_ors_url, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.17 GET POLICY ", TAG);
        validateCommonParams(ssfClient, callback);

        FileResponseListener<GetOrsPolicyResponse> responseListener = new FileResponseListener<GetOrsPolicyResponse>(
                callback);

        Uri.Builder ub = Uri.parse(folder_ors_url).buildUpon();
        // This overload sends no did parameter and sets no request tag, so cancelOngoingRequest
        // cannot reach it.
        ub.appendEncodedPath(PATH_ORS_GET_POLICY).appendQueryParameter("uid", groupId)
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("access_token", folderToken);
        String uri = ub.build().toString();

        GsonRequest<GetOrsPolicyResponse> request = new GsonRequest<GetOrsPolicyResponse>(Request.Method.GET, uri,
                GetOrsPolicyResponse.class, reqId, responseListener);

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        request.isFolderORS = true;
        // This logs through android.util.Log directly, in addition to the CommonLog entry above.
        Log.i(TAG, "ORS 3.17 GET POLICY");

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Provides the Policy information of the File Server</h1>
     *
     * <p>
     * This API will be invoked to provide the policy of the File Server.
     * </p>
     *
     * @param ssfClient Interface responsible for doing registration with the SSF Server.<br>
     *            if the object is null or else any state other than REGISTERED then this method will throw error.
     * @param reqId This parameter is responsible for uniquely identifying the method and request<br>
     *            and the same response id will be returned on the callback interface.
     * @param callback SSF Client Listener invoked in case of success and failure.
     * @param timeout Timeout value given by the user to do the exponential retry<br>
     *            if some timeout happened during file upload/download.<br>
     *            If null, a default timeout is used.
     *
     * @throws IllegalArgumentException - When SsfClient or response listener is null or invalid.
     */

    public static void getOrsPolicy(SsfClient ssfClient, int reqId, SsfListener callback, ConnectTimeout timeout)
            throws IllegalArgumentException {
        CommonLog.i("File 3.17 GET POLICY ", TAG);
        validateCommonParams(ssfClient, callback);

        FileResponseListener<GetOrsPolicyResponse> responseListener = new FileResponseListener<GetOrsPolicyResponse>(
                callback);

        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        // Both uid and Duid carry the client's Duid. This File Server overload sets neither the
        // folder flag nor a tag.
        ub.appendEncodedPath(PATH_ORS_GET_POLICY).appendQueryParameter("uid", ssfClient.getDuid())
                .appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("access_token", ssfClient.getAccessToken());
        String uri = ub.build().toString();

        GsonRequest<GetOrsPolicyResponse> request = new GsonRequest<GetOrsPolicyResponse>(Request.Method.GET, uri,
                GetOrsPolicyResponse.class, reqId, responseListener);

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        Log.i(TAG, "ORS 3.17 GET POLICY");

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * <h1>Updates the attributes of the public token</h1>
     *
     * <p>
     * This API will be invoked to update the attributes of the public token.
     * </p>
     *
     * @param updatePublicIn UpdatePublicTokenRequest object carrying the client, callback, uid, access token,
     *            touch flag, expiry, request id, body and timeout.
     *
     * @throws IllegalArgumentException - When SsfClient or response listener is null or invalid.
     */

    public static void updatePublicTokens(UpdatePublicTokenRequest updatePublicIn) throws IllegalArgumentException {
        CommonLog.i("File 3.23 UPDATE PUBLIC TOKENS ", TAG);

        // A null updatePublicIn fails with NullPointerException here, before validateCommonParams
        // runs.
        SsfClient ssfClient = updatePublicIn.getSsfClient();
        SsfListener callback = updatePublicIn.getCallback();
        ConnectTimeout timeout = updatePublicIn.getTimeout();
        validateCommonParams(ssfClient, callback);

        FileResponseListener<UpdatePublicTokensResponse> responseListener = new FileResponseListener<UpdatePublicTokensResponse>(
                callback);

        // uid and access_token come from updatePublicIn, not from the client; cid and Duid come
        // from the client.
        Uri.Builder ub = Uri.parse(ssfClient.getFileServerUrl()).buildUpon();
        ub.appendEncodedPath(PATH_ORS_UPDATE_PUBLICTOKENS)
                .appendQueryParameter("uid", updatePublicIn.getUid())
                .appendQueryParameter("cid", ssfClient.getCid())
                .appendQueryParameter("Duid", ssfClient.getDuid())
                .appendQueryParameter("access_token", updatePublicIn.getAccessToken())
                .appendQueryParameter("touch", Boolean.toString(updatePublicIn.isTouch()));

        // expiry is sent when it is 0 or more and left out at -1 or below. For example, 0 sends
        // "expiry=0" and -1 sends nothing.
        if (updatePublicIn.getExpiry() > -1) {
            ub.appendQueryParameter("expiry", String.valueOf(updatePublicIn.getExpiry()));
        }

        String uri = ub.build().toString();
        GsonRequest<UpdatePublicTokensResponse> request = new GsonRequest<UpdatePublicTokensResponse>(
                Request.Method.PUT, uri, UpdatePublicTokensResponse.class, updatePublicIn.getReqId(), responseListener);

        if (timeout == null) {
            timeout = new ConnectTimeout(5000, 1, 1.0f);
        }
        request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        request.addHeader("User-Agent", ssfClient.getUserAgent());
        request.addHeader("x-sc-appId", ssfClient.getAppId());
        // This is the JSON content type for the body set below. No request tag is set, so this
        // call cannot be cancelled by tag.
        request.addHeader("Content-Type", "application/json");
        request.setBody(updatePublicIn.getBody());

        RequestManager.getRequestQueue().add(request);
    }
}
