/*
 * Holds three key strings that are set once in the constructor and only read afterwards: a message
 * key, an expired key and an authentication key.
 */
package com.samsung.android.sdk.ssf.message.io;

public class KeySet {

    private String key; // message encryption key
    private String expiredkey; // expired message encryption key
    private String gpbauthkey; // message authentication key

    /**
     * No argument is checked, so any of the three may be null.
     */
    public KeySet(String key, String expiredkey, String gpbauthkey) {
        super();
        this.key = key;
        this.expiredkey = expiredkey;
        this.gpbauthkey = gpbauthkey;
    }

    public String getKey() {
        return key;
    }

    public String getExpiredkey() {
        return expiredkey;
    }

    public String getGpbauthkey() {
        return gpbauthkey;
    }

}
