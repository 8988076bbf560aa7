/*
 * A request body for sharing contents. The seven-argument constructor checks the recipients
 * against the share type before it stores any field: type 0 needs exactly one of toList and
 * toMulti, type 2 needs toMulti and no toList, type 3 needs durationtime and no toList, and any
 * other type, 1 included, throws. The no-argument constructor runs no checks and leaves share_type
 * at 0 with an empty contents list.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;
import java.util.List;

public class ShareContentsRequest {
    public String type;
    public List<PhoneNumber> to_list;
    public ArrayList<ContentForShare> contents = new ArrayList<ContentForShare>();
    public String description;
    public String to_multi;
    public int share_type = 0; // default value : 0
    public String duration_time;

    /**
     * Creates an empty request.
     */
    public ShareContentsRequest() {
    }

    public ShareContentsRequest(List<PhoneNumber> toList, String type,
            ArrayList<ContentForShare> contents, String description, String toMulti, int sharetype,
            String durationtime) {

        // share types: 0 one-way share, 2 folder share, 3 cloud share
        if (sharetype == 0) {
            if( (toList == null) && (toMulti == null) )
            {
                throw new IllegalArgumentException(" one of toList and toMulti(Groupid) is not null in OnnWayShare ");
            }
            if( (toList != null) && (toMulti != null) )
            {
                throw new IllegalArgumentException(" can not have value both of toList and toMulti(Groupid) ");
            }
        } else if (sharetype == 2){
            if(toMulti == null) {
                throw new IllegalArgumentException(" toMulti(groupid) cannot be null or empty in FolderShare");
            }
            if(toList != null) {
                throw new IllegalArgumentException(" toList have to be null or empty in FolderShare");
            }
        } else if (sharetype == 3){
            if(durationtime == null) {
                throw new IllegalArgumentException(" cannot be null or empty in CloudShare");
            }
            if(toList != null) {
                throw new IllegalArgumentException(" toList have to be null or empty in CloutShare");
            }
        } else {
            throw new IllegalArgumentException(" sharetype have to be defined( 0 - 3 ) this is " + sharetype );
        }

        // Applies to every share type once toList is non-null: the list must hold 1 to 100
        // entries. So an empty list passed with type 0 fails here even though it passed the
        // earlier one-of check.
        if ( toList != null && (toList.size() < 1 || toList.size() > 100))
            throw new IllegalArgumentException("Max receiver number is 100");

        // Checked after the recipient rules, so a request that breaks both reports the recipient
        // error first.
        if (contents == null || contents.size() == 0)
            throw new IllegalArgumentException("Contents is null or empty list");

        this.to_list = toList;
        this.type = type;
        this.contents = contents;
        this.description = description;
        this.to_multi = toMulti;
        this.share_type = sharetype;
        this.duration_time = durationtime;
    }
}
