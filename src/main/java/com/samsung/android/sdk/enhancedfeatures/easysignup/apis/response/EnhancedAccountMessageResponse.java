/*
 * Result of a message send: a left_blocking_hour count and an array of ReceiverInfo records. Each
 * record holds ccc, a phone number, an int status st and a message rmsg. The outer fields are set
 * only through setters, so left_blocking_hour reads 0 and the array stays null until they are
 * called.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.Arrays;

public class EnhancedAccountMessageResponse {

    protected int left_blocking_hour;
    protected ReceiverInfo[] receiver_info;

    public void setLeftBlockingHour(int hour) {
        left_blocking_hour = hour;
    }

    public void setReciverInformation(ReceiverInfo[] info) {
        this.receiver_info = info;
    }

    public int getLeftBlockingHour() {
        return left_blocking_hour;
    }

    public ReceiverInfo[] getReciverInformation() {
        return receiver_info;
    }

    public static class ReceiverInfo {
        protected String ccc;
        protected String phone_number;
        protected int st;
        protected String rmsg;

        public ReceiverInfo(String ccc, String number, int stat, String msg) {

            this.ccc = ccc;
            phone_number = number;
            st = stat;
            rmsg = msg;
        }

        public String getCcc() {
            return ccc;
        }

        public String getPhoneNumber() {
            return phone_number;
        }

        public int getStatus() {
            return st;
        }

        public String getResponseMessage() {
            return rmsg;
        }

        /**
         * For ccc "a", number "123", stat 2 and msg "ok" this gives "ReceiverInfo [ ccc: a,
         * phone_number: 123 , st: 2, rmsg: ok ]".
         */
        @Override
        public String toString() {
            return ("ReceiverInfo [ ccc: " + ccc + ", phone_number: " + phone_number + " , st: " + st + ", rmsg: "
                    + rmsg + " ]");
        }
    }

    /**
     * Arrays.toString prints "null" for an unset array rather than throwing, so this works before
     * setReciverInformation is called. Each element is printed through ReceiverInfo.toString.
     */
    @Override
    public String toString() {
        return ("EnhancedAccountMessageResponse [ ReceiverInfo: " + Arrays.toString(receiver_info)
                + ", Blocking hours: " + left_blocking_hour + " ]");
    }
}
