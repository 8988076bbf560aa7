/*
 * Typed result of an upload. It extends SsfResult, so it also carries the httpStatusCode,
 * resultCode and server error fields that FileResponseListener sets. Its upload fields have no
 * setters in this class and are read only through getters, with getPublicUrl decoding the stored
 * URL.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.SsfResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class UploadFileResponse extends SsfResult {
    protected String oid;
    protected String path;
    protected String revision;
    protected Long size;
    protected Long timestamp;
    protected String type;
    protected String public_url;
    protected String auth_code;
    protected Long expired_time;

    public String getOid() {
        return oid;
    }

    public String getPath() {
        return path;
    }

    public String getRevision() {
        return revision;
    }

    public Long getSize() {
        return size;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getPublicUrl() {
        String publicUrl = null;
        try {
            if (public_url != null) {
                // public_url is percent-decoded as UTF-8, so a%20b.txt becomes a b.txt; URLDecoder
                // also turns + into a space.
                publicUrl = URLDecoder.decode(public_url, Charset.forName("UTF-8").name());
            }
        } catch (UnsupportedEncodingException e) {
        }

        // The raw value is returned when it is null or when decoding gives an empty string.
        return !TextUtils.isEmpty(publicUrl) ? publicUrl : public_url;
    }

    public String getAuthCode() {
        return auth_code;
    }

    public Long getExpiredTime() {
        return expired_time;
    }
}
