/*
 * Copies the seven public fields of a NoticeMessage into its own protected fields at construction,
 * then exposes them through getters and toString. A null NoticeMessage is accepted: the copy is
 * skipped, so every string getter returns null and getOpenType returns 0.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import com.samsung.android.sdk.ssf.account.io.NoticeMessage;

public class EnhancedAccountNewMessage {

    protected String ti;
    protected String desc;
    protected String pkg;
    protected String url;
    protected String img;
    protected String ext;
    protected int ope;

    /**
     * The values are copied once, so reassigning fields on the NoticeMessage later does not change
     * this object.
     */
    public EnhancedAccountNewMessage(NoticeMessage msg) {
        if (msg != null) {
            ti = msg.ti;
            desc = msg.desc;
            pkg = msg.pkg;
            url = msg.url;
            img = msg.img;
            ext = msg.ext;
            ope = msg.ope;
        }
    }

    public String getTitle() {
        return ti;
    }

    public String getDescription() {
        return desc;
    }

    public String getPackage() {
        return pkg;
    }

    public String getUrl() {
        return url;
    }

    public int getOpenType() {
        return ope;
    }

    public String getImageUrl() {
        return img; /** Notice Image URL **/
    }

    public String getExternalFields() {
        return ext; /** Notice extra data **/
    }

    @Override
    public String toString() {
        return ("EnhancedAccountNewMessage [ title: " + ti + ", desc: " + desc + " , package: " + pkg + ", url: " + url
                + " , Opentype: " + ope + " , imageUrl: " + img + " externalFields: " + ext + " ]");
    }
}
