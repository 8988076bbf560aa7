/*
 * Mutable request model assembled through setters: a target sid, one PushMessage and an array of
 * ReceiverInfo recipients. The nested PushMessage holds notification text, a package, URLs, extra
 * data and an int open type. ReceiverInfo pairs a ccc with a phone number. Every setter stores the
 * reference it is given with no copy or check, so a caller who changes the array afterwards
 * changes the request.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request;

public class EnhancedAccountMessageRequest {

    /**
     * Stays 0 until setTargetSid is called; push_message and receiver_info stay null until their
     * setters run.
     */
    private int target_sid;
    private PushMessage push_message;
    private ReceiverInfo[] receiver_info;

    public void setTargetSid(int target_sid) {
        this.target_sid = target_sid;
    }

    public void setPushMessage(PushMessage msg) {
        this.push_message = msg;
    }

    /**
     * Keeps the caller's array itself, so later writes to its elements show through
     * getReciverInformation.
     */
    public void setReciverInformation(ReceiverInfo[] info) {
        this.receiver_info = info;
    }

    public int getTargetSid() {
        return target_sid;
    }

    public PushMessage getPushMessage() {
        return push_message;
    }

    public ReceiverInfo[] getReciverInformation() {
        return receiver_info;
    }

    /**
     * A body must be given at construction, so desc is set from the start. ti, pkg, url, img and
     * ext stay null until their own setters run.
     */
    public static class PushMessage {
        private String ti;
        private String desc;
        private String pkg;
        private String url;
        private String img;
        private String ext;
        private int ope;

        public PushMessage(String body) {
            desc = body;
            /** Default open type is 0. **/
            ope = 0;
        }

        public void setTitle(String title) {
            ti = title;
        }

        /**
         * Replaces the body passed to the constructor; passing null leaves the message with no
         * description.
         */
        public void setDescription(String body) {
            desc = body;
        }

        public void setPackage(String packageName) {
            pkg = packageName;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setOpenType(int opentype) {
            ope = opentype;/** by default, open type is 0 **/
        }

        public void setImageUrl(String image_url) {
            img = image_url; /** Notice Image URL **/
        }

        public void setExternalFields(String fileds) {
            ext = fileds; /** Notice extra data **/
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
            return ope;/** by default, open type is 0 **/
        }

        public String getImageUrl() {
            return img; /** Notice Image URL **/
        }

        public String getExternalFields() {
            return ext; /** Notice extra data **/
        }
    }

    /**
     * Both values are required up front. The setters can then replace either one alone, and
     * neither value is checked for null or format.
     */
    public static class ReceiverInfo {
        private String ccc;
        private String phone_number;

        public ReceiverInfo(String country_code, String number) {

            this.ccc = country_code;
            this.phone_number = number;
        }

        public void setCcc(String country_code) {
            this.ccc = country_code;
        }

        public void setPhoneNumber(String number) {
            this.phone_number = number;
        }

        public String getCcc() {
            return ccc;
        }

        public String getPhoneNumber() {
            return phone_number;
        }
    }
}
