/*
 * Mutable holder for one user entry: a duid string, a type string, and an integer service ID and
 * status, read and written through plain getters and setters.
 */
package com.samsung.android.coreapps.common.datainterface;

public class CoreAppUserData {
    protected String duid;
    protected String type;
    protected int serviceID;
    protected int serviceStatus;

    /**
     * Type-only form: service ID and status both start at 0.
     */
    public CoreAppUserData(String duid, String type) {
        this(duid, type, 0, 0);
    }

    /**
     * Service form: type stays null, so getType() returns null until set.
     */
    public CoreAppUserData(String duid, int serviceID, int serviceStatus) {
        this(duid, null, serviceID, serviceStatus);
    }

    public CoreAppUserData(String duid, String type, int serviceID, int serviceStatus) {
        this.duid = duid;
        this.type = type;
        this.serviceID = serviceID;
        this.serviceStatus = serviceStatus;
    }

    public String getDuid() {
        return duid;
    }

    public String getType() {
        return type;
    }

    public int getServiceID() {
        return serviceID;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }
}
