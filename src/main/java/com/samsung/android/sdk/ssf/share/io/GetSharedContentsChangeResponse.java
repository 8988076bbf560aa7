package com.samsung.android.sdk.ssf.share.io;

import java.util.List;

/**
 * Json Response class for the shared contents change API: what changed in a share since
 * modified_after.
 */
public class GetSharedContentsChangeResponse {
    public String type;
    public String from_msisdn;
    public String contents_token;
    public String description;
    public long expired_time;
    public long modified_after;
    public List<UpdatedContent> updated_contents;
    public List<UpdateList> updated_to_list;

    /**
     * One recipient change: the recipient, the kind of change and who made it.
     */
    public static class UpdateList {
        public String msisdn;
        public Long update_type;
        public String updateer_msisdn;
    }
}
