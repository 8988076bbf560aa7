package com.samsung.android.sdk.ssf.share.io;

import java.util.List;

/**
 * The add recipients api request body, included to_list parameter.
 */
public class AddRecipientsRequest {
    public List<PhoneNumber> to_list;
    /**
     * Class constructor the to_list and create its object.
     *
     * @param toList
     *            the list of recipients to whom we share the ksm content.
     */
    public AddRecipientsRequest(List<PhoneNumber> toList) {
        to_list = toList;
    }

}
