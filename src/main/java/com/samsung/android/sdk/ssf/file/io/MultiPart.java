/*
 * Describes one chunk of a multipart upload by its start and end offsets, plus metadata fields
 * such as the public URL and the chunk number.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultiPart {
    public Long timestamp;
    public String public_url;
    public String chunk_number;
    public String oid;
    public Long expired_time;
    public String revision;
    public String path;
    public String chunk_count;
    public String auth_code;
    public List<MultiPart> multiParts;
    public String type;
    public String tag;
    public String mupload_key;
    private final int mStart;
    private final int mEnd;
    public Long size;

    /**
     * size is end minus start. For example, start 0 and end 1048576 give size 1048576 and the
     * range header "0-1048576".
     */
    public MultiPart(int start, int end) {
        multiParts = new ArrayList<MultiPart>();
        mStart = start;
        mEnd = end;
        size = (long) (mEnd - mStart);
    }

    public String getRangeHeader() {
        return mStart + "-" + mEnd;
    }

    public int getStart() {
        return mStart;
    }

    /**
     * URL-decodes public_url as UTF-8, so "a%2Fb+c" becomes "a/b c". A null public_url returns
     * null, and a value that decodes to empty text falls back to the raw value.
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
}
