package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;

/**
 * The response of Generate URL and Generate URL+Recipient To check the result of generate Share
 * URL response. This json object can be serialized and deserialized.
 */
public class ShareContentsResponse {
    /**
     * The original URL of content that can be used by internal apps .It's used to download contents
     */
    public String url;

    /**
     * The sender's MDN (max length of 15 bytes)
     */
    public String from_msisdn;

    /**
     * The list of recipient phone numbers' (max 15 bytes)(max 100)
     */
    public List<String> to_list;

    /**
     * The unique token of single content or content group (max length of 16 bytes).
     */
    public String contents_token;

    /**
     * The token of the group of shared folder or file
     */
    public String folder_token;

    /**
     * The expiry date of the Share URL and tokens in UTC millisecond. The max value shall be 12
     * months from the current date when received PUT /content(s) request.
     */
    public long expired_time;

    /**
     * The authorization code can be used up to 3 times (max length of 8 bytes)
     */
    public List<String> auth_code;

    /**
     * Receivers List
     */
    public List<PushStatus> push_status;

    /**
     * Optional; the phoneNumber list or group ID (a String or an integer) when using addToken or
     * generateUrl The to_multi is the group ID (String) or the list of phoneNumbers (string) when
     * user CALL the cloud API more than 2 times. E.g: /generateUrl /addTokens
     */
    public String to_multi;

    /**
     * Optional; Last updated time
     */
    public long updated_time;

    /**
     * Optional; File(Folder) sharing type.  0: general(KSM), 1: time Line share(HSM) 2. file Share (FSM)
     */
    public int share_type;

    /**
     * The serial number that can be accessed via web browser
     */
    public String share_code;


    public String getShareCode(){
        return share_code;
    }

    public String getUrl(){
        return url;
    }

    public String getContentToken(){
        return contents_token;
    }

    public String getFolderToken(){
        return folder_token;
    }

    public String expiredTime(){
        return String.valueOf(expired_time);
    }

    public String getPublicUrl() {
        String result = null;
        try {
          result = URLDecoder.decode(url, Charset.forName("UTF-8").name());
        } catch (UnsupportedEncodingException e) {
        }
        if (TextUtils.isEmpty(result))
          result = url;
        return result;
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
        return "ShareContentsResponse{" +
                "url='" + url + '\'' +
                ", from_msisdn='" + from_msisdn + '\'' +
                ", to_list=" + to_list +
                ", contents_token='" + contents_token + '\'' +
                ", folder_token='" + folder_token + '\'' +
                ", expired_time=" + expired_time +
                ", auth_code=" + auth_code +
                ", push_status=" + push_status +
                ", to_multi='" + to_multi + '\'' +
                ", updated_time=" + updated_time +
                ", share_type=" + share_type +
                ", share_code=" + share_code +
                '}';
    }

   public static class PushStatus {
        public String to_msisdn;
        public boolean need_to_sms;
        public boolean pushable;
        public int push_failed_reason;

        @Override
        public String toString() {
            return "PushStatus [to_msisdn=" + to_msisdn + ", need_to_sms=" + need_to_sms
                    + ", pushable=" + pushable + ", push_failed_reason=" + push_failed_reason + "]";
        }
    }
}
