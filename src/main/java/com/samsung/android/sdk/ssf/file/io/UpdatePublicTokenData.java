/*
 * Plain holder for one entry of UpdatePublicTokensResponse's list. It keeps path, revision, public
 * token, auth code, expiry time, rcode and rmsg, all as strings, each with a getter and a setter.
 */
package com.samsung.android.sdk.ssf.file.io;

public class UpdatePublicTokenData {
    private String path;
    private String rcode;
    private String rmsg;
    private String public_token;
    private String auth_code;
    private String expiry_time;
    private String revision;

    /**
     * The explicit no-argument constructor lets an empty object be created and then filled through
     * the setters.
     */
    public UpdatePublicTokenData() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public String getPublic_token() {
        return public_token;
    }

    public void setPublic_token(String public_token) {
        this.public_token = public_token;
    }


    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getExpiry_time() {
        return expiry_time;
    }

    public void setExpiry_time(String expiry_time) {
        this.expiry_time = expiry_time;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getRcode() {
        return rcode;
    }

    public void setRcode(String rcode) {
        this.rcode = rcode;
    }

    public String getRmsg() {
        return rmsg;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }
}
