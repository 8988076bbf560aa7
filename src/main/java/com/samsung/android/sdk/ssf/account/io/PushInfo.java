/*
 * Holds one push registration as a type string and a token string, with SPP and GCM given as type
 * constants.
 */
package com.samsung.android.sdk.ssf.account.io;

public class PushInfo {
    
    public static final String PUSH_SPP_TYPE = "SPP";
    public static final String PUSH_GCM_TYPE = "GCM";	
    
    private String push_type;	
    private String push_token;

    public PushInfo() {}
    /**
     * The token comes first and the type second, and both must be non-null here, though the
     * setters below accept null without checks.
     */
    public PushInfo(String pushToken, String push_type) {
    	if(pushToken == null || push_type == null) {
    		throw new IllegalArgumentException(" values passed cannot be null.. " + "pushType= "+push_type+" pushToken= "+pushToken);//$NON-NLS-N$
    	}
    	push_token = pushToken;
    	this.push_type = push_type;    	
	}
	
	public String getPushToken() {
		return push_token;
	}
	public void setPushToken(String pushid) {
		this.push_token = pushid;
	}
	public String getPushType() {
		return push_type;
	}
	public void setPushType(String type) {
		this.push_type = type;
	}	


}
