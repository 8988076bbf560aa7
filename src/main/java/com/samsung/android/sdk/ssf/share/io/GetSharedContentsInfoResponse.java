package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

/**
 * The response of Get information api. This json object can be serialized and deserialized.
 *
 */
public class GetSharedContentsInfoResponse extends SsfResult {
    /**
     * Valid values are 6, 13, 16: indicates whether the shared content is a single file or multiple
     * files
     */
    public String type;

    /**
     * Optional; the url sender's MDN (max length of 15 bytes)
     */
    public String from_msisdn;

    /**
     * The expiration time of the shared content, represented in UTC time (millisecond), understood
     * by Java The max value of the expired time is 12 months from the creating time
     */
    public long expired_time;

    /**
     * The token of a group of content(max length of 16 bytes)
     */
    public String contents_token;

    /**
     * The token of the group of shared folder or file
     */
    public String folder_token;

    /**
     * The original URL for viewing the content
     */
    public String url;

    /**
     * The list of shared content
     */
    public ArrayList<ContentsTokenDetail> contents = new ArrayList<ContentsTokenDetail>();

    /**
     * Optional; message when sharing the contents to recipient(s) (line-feed control is available
     * with 1024 bytes)
     */
    public String description;

    /**
     * The list of recipients who are able to access the shared contents (phone numbers with 15
     * bytes)
     */
    public ArrayList<String> to_list = new ArrayList<String>();

    /**
     * Total number of contents in this contents_token 1) Only applied to single-contents_token
     * request (single/multi-recipient) 2) If not specified in this request body, default value =
     * total number of contents 3) If this value is not equal to the total number of contents above,
     * client / server does not guarantee the support
     */
    public int contents_total;

    /**
     * The range of contents in a contents_token This value is given by server in a response 1) If
     * contents_total = 1 then contents_range = "1-1" 2) If contents_total > 1 and content(s) are
     * requested by client in the contents_token, then contents_range is returned by server with a
     * valid range of contents. For example, If contents_total = 5 and content(s) from 3rd to 5th is
     * requested in the contents_token, then contents_range = "3-5" 3) If there is no specified
     * range of content in contents_token but the total number of contents > 1, then
     * contents_range = "0-0"
     */
    public String content_range;

    /**
     * Optional; This is used for the contents_token type like share one, but it is
     * multiple-recipients (this is the multiple-contents_token with addToken API, we need to add
     * "" for this multiple-contents_token type) This parameter has to be same to the group ID
     */
    public String to_multi;

    /**
     * The time when last update made to the contentToken
     */
    public long updated_time;

    /**
     * Optional; content sharing type (0 : P2P share, 2 : file(folder), 3 : Cloud share). If absent,
     * default value is 0
     */
    public int share_type;

    /**
     * The serial number that can be accessed via web browser
     */
    public String share_code;


    @Override
    public String toString() {
        return "GetSharedContentsInfoResponse{" +
                "type='" + type + '\'' +
                ", from_msisdn='" + from_msisdn + '\'' +
                ", expired_time=" + expired_time +
                ", contents_token='" + contents_token + '\'' +
                ", folder_token='" + folder_token + '\'' +
                ", url='" + url + '\'' +
                ", contents=" + contents +
                ", description='" + description + '\'' +
                ", to_list=" + to_list +
                ", contents_total=" + contents_total +
                ", content_range='" + content_range + '\'' +
                ", to_multi='" + to_multi + '\'' +
                ", updated_time=" + updated_time +
                ", share_type=" + share_type +
                ", share_code=" + share_code +
                '}';
    }
}
