/*
 * Holds one SIM identity (IMSI, duid and msisdn) with a map from service id to access token. Both
 * removal methods return how many tokens remain, so ProfileManager can drop a profile once it has
 * none.
 */
package com.samsung.android.coreapps.chat.model.profile;

import java.util.HashMap;

public class Profile {
    public String mImsi;
    public String mMyDuid;
    public String mMsisdn;

    public HashMap<Integer, String> mMap = new HashMap<Integer, String>();

    public Profile(String imsi, String myDuid, int svcId, String accessToken, String msisdn) {
        mImsi = imsi;
        mMyDuid = myDuid;
        mMap.put(svcId, accessToken);
        mMsisdn = msisdn;
    }

    public void addAccessToken(int svcId, String accessToken) {
        mMap.put(svcId, accessToken);
    }

    public int removeAccessToken(int svcId) {
        mMap.remove(svcId);
        return mMap.size();
    }

    /**
     * Collection.remove on the values view drops only the first entry whose token equals
     * accessToken, so another service that holds the same token keeps it.
     */
    public int removeAccessToken(String accessToken) {
        mMap.values().remove(accessToken);
        return mMap.size();
    }

    public String getAccessToken(int svcId) {
        String accessToken = mMap.get(svcId);
        return accessToken;
    }

    /**
     * Joins the fields with ';', for example imsi;duid;{1=token};msisdn; the result is used only
     * in log lines.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mImsi).append(';').append(mMyDuid)
                .append(';').append(mMap.toString()).append(';').append(mMsisdn);

        return sb.toString();
    }
}
