/*
 * Holds a multipart upload response: the chunk list, the chunk count, the upload key and the
 * file's metadata. Unlike most response classes here, it does not extend SsfResult, so it carries
 * no result code or HTTP status.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultiPartUploadResponse {
    protected String auth_code;
    protected String chunk_count;
    protected Long expired_time;
    protected String path;
   protected String revision;
    protected Long size;
    protected Long timestamp;
    protected String type;
    public String tag;
    public String public_url;
    public String mupload_key;
    /**
     * Starts as an empty list. getMultiParts returns this same list, so changes made through the
     * returned list change the response.
     */
    protected List<MultiPart> multiParts = new ArrayList<MultiPart>();

    public List<MultiPart> getMultiParts() {
        return multiParts;
    }

    /**
     * The count is kept and returned as text, not as a number.
     */
    public String getMultiPartCount() {
        return chunk_count;
    }

    public String getMuploadKey() {
        return mupload_key;
    }

    /**
     * Decodes the same way as MultiPart.getPublicUrl: UTF-8 URL decoding, returning the raw value
     * when public_url is null or decodes to empty text.
     */
    public String getPublicUrl() {
        String url = "";
        try {
            if (public_url != null) {
                url = URLDecoder.decode(public_url, Charset.forName("UTF-8").name());
            }
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        if (TextUtils.isEmpty(url)) {
            url = public_url;
        }
        return url;
    }

    public String getAuthCode() {
        return auth_code;
    }

    public Long getExpiredTime() {
        return expired_time;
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

}
