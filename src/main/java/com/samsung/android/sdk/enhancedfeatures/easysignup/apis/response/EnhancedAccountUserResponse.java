/*
 * Holds one parsed account-user response: a status code and its description, a device type, the
 * services for this device, a list of child devices (each with its own services and device type),
 * and two app-id/version-code package descriptors. Every value is set once through a constructor
 * and only read back through getters, with no setters. The lists are stored and returned as the
 * same references the caller passed in, so later changes to those lists show through this object.
 * The toString methods nest, so printing a response also prints each child, service entry and
 * package.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import java.util.ArrayList;

public class EnhancedAccountUserResponse {

    private int st;
    private String statusDesc;
    private String deviceType;

    private ArrayList<Child> children;
    private ArrayList<ServiceInfo> svc;

    private PackageInfo esu_pkg;
    private PackageInfo pkg;

    /**
     * The parameter order differs from the field order: the service list comes fourth and the
     * child list fifth, so callers must not swap them.
     */
    public EnhancedAccountUserResponse(int st, String st_desc, String device_type_value,
            ArrayList<ServiceInfo> serviceInfo, ArrayList<Child> child, PackageInfo esu_pkg,
            PackageInfo pkg) {
        this.st = st;
        this.statusDesc = st_desc;
        this.deviceType = device_type_value;
        this.children = child;
        this.svc = serviceInfo;
        this.esu_pkg = esu_pkg;
        this.pkg = pkg;
    }

    /**
     * One child device in the response, with its id, index, device type and its own list of
     * services.
     */
    public static class Child {

        private String duid;
        private int device_index;
        private ArrayList<ServiceInfo> svc;
        private String deviceType;

        public Child(String duid, int index, ArrayList<ServiceInfo> svc, String deviceType) {
            this.duid = duid;
            this.device_index = index;
            this.svc = svc;
            this.deviceType = deviceType;
        }

        public String getDUID() {
            return this.duid;
        }

        public int getDeviceIdx() {
            return this.device_index;
        }

        /**
         * Returns the child's whole ServiceInfo list rather than a single condition value; each
         * entry gives its own condition through ServiceInfo.getServiceCondition.
         */
        public ArrayList<ServiceInfo> getServiceCondition() {
            return this.svc;
        }

        public String getDeviceType() {
            return this.deviceType;
        }

        @Override
        public String toString() {
            return "Child [ " +
                    "Duid=" + duid +
                    ", idx=" + device_index +
                    ", Svc =" + svc +
                    ", DeviceType=" + deviceType + "]";
        }
    }

    /**
     * Pairs an app id with a version code, both kept as strings and not parsed.
     */
    public static class PackageInfo {

        private String appid;
        private String vc;

        public PackageInfo(String appid, String vc) {
            this.appid = appid;
            this.vc = vc;
        }

        public String getAppId() {
            return this.appid;
        }

        public String getVersionCode() {
            return this.vc;
        }

        @Override
        public String toString() {
            return "PackageInfo [ appid=" + appid +
                    ", vc=" + vc + "]";
        }
    }

    /**
     * One service entry: a service id and its condition code, both plain ints.
     */
    public static class ServiceInfo {

        private int sid;
        private int sc;

        public ServiceInfo(int sid, int sc) {
            this.sid = sid;
            this.sc = sc;
        }

        public int getSerivceId() {
            return this.sid;
        }

        public int getServiceCondition() {
            return this.sc;
        }

        @Override
        public String toString() {
            return " [sid=" + sid +
                    ", sc=" + sc + "]";
        }
    }

    public int getStatus() {
        return this.st;
    }

    public String getStatusDescription() {
        return this.statusDesc;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public ArrayList<ServiceInfo> getServiceInfo() {
        return this.svc;
    }

    public ArrayList<Child> getChildInfo() {
        return this.children;
    }

    public PackageInfo getEsuPackageInfo() {
        return this.esu_pkg;
    }

    public PackageInfo getApplicationPackageInfo() {
        return this.pkg;
    }

    @Override
    public String toString() {

        // ArrayList.toString renders each element through its own toString, so children and
        // services print inline, and a null list or package prints as "null".
        return "Response [status=" + st +
                ", Description of status=" + statusDesc +
                ", Device type value=" + deviceType +
                ", ServiceInfo =" + svc +
                ", child= " + children +
                ", esu pkg=" + esu_pkg +
                ", pkg=" + pkg + "]";
    }
}
