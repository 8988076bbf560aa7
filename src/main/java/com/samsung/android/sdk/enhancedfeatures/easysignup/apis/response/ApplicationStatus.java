/*
 * The outer type holds an appid field, and its nested Services class pairs an int sid with an int
 * status, both fixed at construction. For sid 3 and status 1, toString gives " Service[ sid= 3,
 * status= 1]", which starts with a space.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

public class ApplicationStatus {
    private String appid;

    public static class Services {
        private int sid;
        private int status;

        public Services(int service_id, int stat) {
            sid = service_id;
            status = stat;
        }

        public int getServiceId() {
            return sid;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return (" Service[ sid= " + sid + ", status= " + status + "]");
        }
    }
}
