/*
 * Maps privacy levels to integer codes 0 to 4 and back, and parses strings with
 * PRIVACY_LIMITED_PUBLIC as the fallback.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis;

/**
 * Enum of Privacy options.
 */
public enum PrivacyConstants {
	
	//Privacy type constants
	PRIVACY_PUBLIC(0), PRIVACY_PRIVATE(1),
    PRIVACY_LIMITED_PUBLIC(2), PRIVACY_SELECTED(3), PRIVACY_FAVORITES(4);
    
    private int value;
    
    private PrivacyConstants(int value) {
        this.value = value;
    }
    
    public int getValue(){
    	return value;
    }
    
    private static PrivacyConstants values[] = null;

    /**
     * Looks up by array position, which works because each value equals its ordinal; an index
     * outside 0–4 throws ArrayIndexOutOfBoundsException.
     */
    public static PrivacyConstants fromInt(int i) {
        if(values==null){
            values = PrivacyConstants.values();
        }
        return values[i];
    }
    
    public static PrivacyConstants fromString(String s) {
        if(values==null){
            values = PrivacyConstants.values();
        }
        if(s == null) {
        	return fromInt(PRIVACY_LIMITED_PUBLIC.getValue());
        }
        // Non-numeric text, including padded text such as " 3", and values outside 0–4 all fall
        // back to 2, so "7" gives PRIVACY_LIMITED_PUBLIC and "3" gives PRIVACY_SELECTED.
        int i;
        try {
	        i = Integer.valueOf(s);
	        if(i < 0 || i > 4) {
	        	i = PRIVACY_LIMITED_PUBLIC.getValue();
	        }
        } catch(NumberFormatException ex) {
        	i = PRIVACY_LIMITED_PUBLIC.getValue();
        	return fromInt(i);
        }
        return fromInt(i);
    }
}
