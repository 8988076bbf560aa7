/*
 * Holds the credentials, device identity, tokens and server endpoints that requests need, and
 * builds the Basic auth header from the app id and secret. Construction hands the Volley network
 * and cache to RequestManager. Callers then fill the rest through setDeviceInfo, setConfigureInfo,
 * setServerURL and the single-field setters. setServerURL turns typed ServerInfo entries into URL
 * strings, and validateInstance checks that the required values are present, throwing on the first
 * one missing. No method synchronizes, so all fields are plain mutable state.
 */
package com.samsung.android.sdk.ssf;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Network;
import com.android.volley.toolbox.DiskBasedCache;
import com.samsung.android.sdk.ssf.account.io.ServerInfo;
import com.samsung.android.sdk.ssf.common.model.RequestManager;

import java.io.UnsupportedEncodingException;

public class SsfClient {

    private String mAppId;
    private String mAppSecret;
    private String mDuid;
    private String mAccessToken;
    private String mRefreshToken;
    private String mDeviceId;
    private String mImsi;
    private String apiServerUrl;
    private String fileServerUrl;
    private String quotaServerUrl;
    /**
     * Unlike the three URL fields above, the proxy values are stored without a scheme, as
     * address:port.
     */
    private String primaryMessageProxy;
    private String secondaryMessageProxy;
    /**
     * setServerURL never writes this field, so validateInstance needs it set separately through
     * setServer.
     */
    private String server;
    private String mSAServer;
    private String mUserAgent;
    private String salesCode;
    private String modelNumber;
    private String countryCode;
    /**
     * Read only through getCid, which throws while this is still null.
     */
    private String mCid;

    /**
     * RequestManager.init is called on the class rather than on this instance, so every new
     * SsfClient calls it again with its own network and cache.
     */
    public SsfClient(String appId, String appSecret, Network network, DiskBasedCache cache) {
        mAppId = appId;
        mAppSecret = appSecret;
        RequestManager.init(network, cache);
    }

    /**
     * Same as the first constructor, with an added thread pool value passed on to
     * RequestManager.init.
     */
    public SsfClient(String appId, String appSecret, Network network, DiskBasedCache cache, Integer threadPool) {
        mAppId = appId;
        mAppSecret = appSecret;
        RequestManager.init(network, cache, threadPool);
    }


    /**
     * Sets both fields at once; validateInstance requires the device id but does not check the
     * IMSI.
     */
    public void setDeviceInfo(String deviceId, String imsi) {
        mDeviceId = deviceId;
        mImsi = imsi;
    }

    /**
     * validateInstance requires the duid and access token; the refresh token is stored but not
     * checked.
     */
    public void setConfigureInfo(String duid, String accessToken, String refreshToken) {
        mDuid = duid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
    }

    /**
     * Each entry's type decides which field receives its URL. Entries of an unknown type are
     * skipped, and when two entries share a type the later one wins. A field whose type is absent
     * keeps its earlier value, and an empty array changes nothing.
     */
    public void setServerURL(ServerInfo[] serverInfo) throws IllegalArgumentException {
        if (serverInfo == null) {
            throw new IllegalArgumentException("ServerInfo[] object is null");
        }
        for (ServerInfo info : serverInfo) {
            StringBuffer serverName = new StringBuffer();
            String url = serverName.append(info.getScheme()).append("://").append(info.getAddress()).append(":").append(info.getPort()).toString();

            if (TextUtils.equals(info.getType(), "orca")) {
                this.apiServerUrl = url;
            } else if (TextUtils.equals(info.getType(), "ors")) {
                this.fileServerUrl = url;
            } else if (TextUtils.equals(info.getType(), "quota")) {
                this.quotaServerUrl = url;
            } else if (TextUtils.equals(info.getType(), "msgproxy-primary")) {
                int removePrefixIndex = "tcp://".length();
                this.primaryMessageProxy = url.substring(removePrefixIndex);
            } else if (TextUtils.equals(info.getType(), "msgproxy-secondary")) {
                int removePrefixIndex = "tcp://".length();
                this.secondaryMessageProxy = url.substring(removePrefixIndex);
            }
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public void setAppSecret(String appSecret) {
        this.mAppSecret = appSecret;
    }

    public String getDuid() {
        return mDuid;
    }

    public void setDuid(String duid) {
        this.mDuid = duid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getImsi() {
        return mImsi;
    }

    public void setImsi(String imsi) {
        this.mImsi = imsi;
    }

    /**
     * HTTP Basic credentials from "appId:appSecret". With Base64.NO_WRAP, no line break
     * ends up inside the header. For example, "a" and "b" give "a:b", then "Basic YTpi". A null id
     * or secret is encoded as the text "null". Returns null only if UTF-8 encoding fails.
     */
    public String getAuthHeader() {
        String svcIdWithSecret = mAppId + ":" + mAppSecret;
        String authHeader = null;

        try {
            byte[] idWithSecretBytes = svcIdWithSecret.getBytes("UTF-8");
            String base64IdWitSecretStr = Base64.encodeToString(idWithSecretBytes, Base64.NO_WRAP);
            authHeader = "Basic "+ base64IdWitSecretStr;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return authHeader;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public void setApiServerUrl(String apiServerUrl) {
        this.apiServerUrl = apiServerUrl;
    }

    public String getFileServerUrl() {
        return fileServerUrl;
    }

    public void setFileServerUrl(String fileServerUrl) {
        this.fileServerUrl = fileServerUrl;
    }

    public String getQuotaServerUrl() {
        return quotaServerUrl;
    }

    public void setQuotaServerUrl(String quotaServerUrl) {
        this.quotaServerUrl = quotaServerUrl;
    }

    public String getPrimaryMessageProxy() {
        return primaryMessageProxy;
    }

    public void setPrimaryMessageProxy(String primaryMessageProxy) {
        this.primaryMessageProxy = primaryMessageProxy;
    }

    public String getSecondaryMessageProxy() {
        return secondaryMessageProxy;
    }

    public void setSecondaryMessageProxy(String secondaryMessageProxy) {
        this.secondaryMessageProxy = secondaryMessageProxy;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getSAServer() {
        return this.mSAServer;
    }

    public void setSAServer(String serverName) {
        this.mSAServer = serverName;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public void setUserAgent(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public String getSalesCode() {
        return this.salesCode;
    }

    public void setSalesCode(String salesCode) {
        this.salesCode = salesCode;
    }

    public String getModelNumber() {
        return this.modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Only null throws; an empty string set through setCid is returned as is.
     */
    public String getCid() {
        if (mCid == null) {
            throw new IllegalArgumentException("CID is null or empty");
        }
        return mCid;
    }

    public void setCid(String cid) {
        this.mCid = cid;
    }

    /**
     * Checks run in a fixed order, so the exception message names the first missing value: app id,
     * device id, access token, duid, server, then the API, file and quota URLs, then the message
     * proxies. Null and empty strings both fail. The app secret, refresh token, IMSI and CID are
     * not checked.
     */
    public boolean validateInstance() {

        String init_error_prefix = "SsfClient instance is not initialized properly. ";
        if (TextUtils.isEmpty(getAppId())) {
            throw new IllegalArgumentException(init_error_prefix + "App ID cannot be null or empty");
        }

        if (TextUtils.isEmpty(getDeviceId())) {
            throw new IllegalArgumentException(init_error_prefix + "DeviceId value can't be null or empty");
        }

        if (TextUtils.isEmpty(mAccessToken)) {
            throw new IllegalArgumentException(init_error_prefix + "Access token cannot be null or empty");
        }

        if (TextUtils.isEmpty(mDuid)) {
            throw new IllegalArgumentException(init_error_prefix + "Duid cannot be null or empty");
        }

        // Satisfied only by setServer; a client configured solely through setServerURL stops here.
        if (TextUtils.isEmpty(getServer())) {
            throw new IllegalArgumentException(init_error_prefix + "Server urls are not set.");
        }

        if (TextUtils.isEmpty(getApiServerUrl())) {
            throw new IllegalArgumentException(init_error_prefix + "API server url is not set.");
        }

        if (TextUtils.isEmpty(getFileServerUrl())) {
            throw new IllegalArgumentException(init_error_prefix + "File server url is not set.");
        }

        if (TextUtils.isEmpty(getQuotaServerUrl())) {
            throw new IllegalArgumentException(init_error_prefix + "Quota server url is not set.");
        }

        // Only this check accepts either of two values: one proxy, primary or secondary, is
        // enough.
        if (TextUtils.isEmpty(getPrimaryMessageProxy()) && TextUtils.isEmpty(getSecondaryMessageProxy())) {
            throw new IllegalArgumentException(init_error_prefix + "Message proxy server ips are not set.");
        }

        return false;
    }


}
