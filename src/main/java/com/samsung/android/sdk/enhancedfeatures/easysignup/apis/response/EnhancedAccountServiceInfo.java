/*
 * Holds an int sid, a name and an Android Drawable icon, all set in the constructor and never
 * reassigned. toString reports only sid and name and leaves out the icon. For sid 4 and name
 * "Chat" it gives "EnhancedAccountServiceInfo[ sid=4, name=Chat]".
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

import android.graphics.drawable.Drawable;

public class EnhancedAccountServiceInfo {

    private String service_name;
    private int sid;
    private Drawable service_ic;

    public EnhancedAccountServiceInfo(int sys_id, String name, Drawable icon) {
        sid = sys_id; /** Sid of the service **/
        service_ic = icon; /** Service icon **/
        service_name = name; /** Service Name **/
    }

    public int getSid() {
        return sid;
    }

    public String getServiceName() {
        return service_name;
    }

    public Drawable getServiceIcon() {
        return service_ic;
    }

    @Override
    public String toString() {
        return ("EnhancedAccountServiceInfo[ sid=" + sid + ", name=" + service_name + "]");
    }

}
