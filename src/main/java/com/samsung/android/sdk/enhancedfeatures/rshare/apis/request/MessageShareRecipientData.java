package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * @hide <br />
 * One recipient of a message share: country calling code, phone number and the caller's index for
 * it.
 */
public class MessageShareRecipientData {

    private String countryCallingCode;

    private String phoneNumber;

    private String index;

    public MessageShareRecipientData(String countryCallingCode, String phoneNumber, String index) {
        this.countryCallingCode = countryCallingCode;
        this.phoneNumber = phoneNumber;
        this.index = index;
    }

    public String getCountryCallingCode() {
        return countryCallingCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getIndex() {
        return index;
    }
}
