/*
 * Holds the server's reply to a shared-contents update as public fields, with getters that mostly
 * hand them back unchanged. Only two accessors do work: expiredTime renders the expiry number as
 * text, and getPublicUrl URL-decodes the link. PushStatus reports, per recipient number, whether a
 * push could be sent, whether an SMS is needed and a failure reason code.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;

public class UpdateSharedContentsResponse {
    public String url;
    public String from_msisdn;
    public List<String> to_list;
    public String contents_token;
    public long expired_time; 
    public List<ShareCode> share_code;
    public List<ContentsTokenDetail> contents;
    public List<String> auth_code;
    public List<PushStatus> push_status;
    public String to_multi;
    public long updated_time; 
    public int share_type;
    
    public static class PushStatus {
        public String to_msisdn;
        public boolean need_to_sms;
        public boolean pushable;
        public int push_failed_reason;
        
        @Override
        public String toString() {
            return "PushStatus [to_msisdn=" + to_msisdn + ", need_to_sms=" + need_to_sms
                    + ", pushable=" + pushable + ", push_failed_reason=" + push_failed_reason
                    + "]";
        }
    }

    public String getUrl() {
        return url;
    }

    public List<ContentsTokenDetail> getContents() {
        return contents;
    }

    /**
     * Returns the same field as getContentsToken.
     */
    public String contentToken() {
        return contents_token;
    }

    /**
     * Decimal text of expired_time, e.g. 1500 becomes "1500"; getExpiredTime returns the raw
     * number instead.
     */
    public String expiredTime() {
        return String.valueOf(expired_time);
    }

    public String getPublicUrl() {
        String urlDecoded = null;
        try {
            // Decodes form-style encoding as UTF-8, so "a%20b+c" becomes "a b c"; an
            // UnsupportedEncodingException is swallowed and leaves urlDecoded null.
            urlDecoded = URLDecoder.decode(url, Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException ignored) {
        }
        
        // Covers both the swallowed failure (null) and a decode that produced an empty string,
        // returning url exactly as received.
        if (TextUtils.isEmpty(urlDecoded)) {
            urlDecoded = url;
        }
        return urlDecoded;
    }

    public String getFromMsisdn() {
        return from_msisdn;
    }

    public List<String> getToList() {
        return to_list;
    }

    public String getContentsToken() {
        return contents_token;
    }

    public long getExpiredTime() {
        return expired_time;
    }
    
    @Override
    public String toString() {
        return "ShareMediaResponse [url=" + url + ", from_msisdn=" + from_msisdn + ", to_list=" + to_list
                + ", contents_token=" + contents_token + ", expired_time=" + expired_time + ", auth_code="
                + auth_code + ", push_status=" + push_status + ", to_multi=" + to_multi + ", updated_time="
                + updated_time + ", share_type=" + share_type +"]";
    }    
}
