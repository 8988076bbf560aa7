/*
 * Shared constants for the contact feature: feature switches, on/off and result codes, the API
 * version string, intent extra keys, contact-check keys and a one-minute interval. SetContactType
 * pairs each contact action with a one-letter code.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal;

public class Constant {
    // This is to check if the code needs to be run in performance test mode
    public static final boolean FEATURE_PERFORMANCE_TEST        = false;
    // If this feature is set, only polling approach will be used
    public static final boolean FEATURE_CONTACT_SYNC_ONLY_POLLING = false;

    // service status
    public static final int VALUE_ON                            = 1;
    /**
     * VALUE_ON and VALUE_OFF share their numbers with RESULT_FAILED and RESULT_SUCCESS, so an int
     * alone does not show which set it came from.
     */
    public static final int VALUE_OFF                           = 0;

    // Result codes
    public static final int RESULT_SUCCESS                      = 0;
    public static final int RESULT_FAILED                       = 1;

    public static final String CID                              = "YOUR_CID";
    /**
     * Version segment for the API, kept separate from the CID value above.
     */
    public static final String API_V1                           = "v1";

    // Intent extras
    public static final String EXTRA_IS_AGENT                   = "extra_is_agent";
    /**
     * Each extra key matches its constant name in lower case, which keeps the keys distinct across
     * the whole set.
     */
    public static final String EXTRA_ACTION_UPLOAD_PROFILE_ON   = "extra_action_upload_profile_on";
    public static final String EXTRA_MANUAL_CONTACT_SYNC        = "extra_manual_contact_sync";
    public static final String EXTRA_GET_CONTACT                = "extra_get_contact";
    public static final String EXTRA_GET_CONTACT_FROM_SERVER    = "extra_get_contact_from_server";
    public static final String EXTRA_SET_CONTACT                = "extra_set_contact";
    public static final String EXTRA_RECOVERY_AGENT_DB          = "extra_recovery_agent_db";
    public static final String EXTRA_ACTION_SERVICE_ON          = "extra_action_service_on";
    public static final String EXTRA_ACTION_SERVICE_OFF         = "extra_action_service_off";
    public static final String EXTRA_GET_POLLING                = "extra_get_polling";
    public static final String EXTRA_ACTION_REVISE_CONTACT      = "extra_action_revise_contact";

    /**
     * Kept apart from the other extras and, like them, read by whatever code receives the intent.
     */
    public static final String EXTRA_EXIT_SYNC                  = "extra_exit_sync";

    /**
     * Each action carries a one-letter code: DELETE is "D", SET is "S" and WITHDRAW is "W".
     */
    public enum SetContactType {
        DELETE("D"), SET("S"), WITHDRAW("W");
        private String value;
        /**
         * Enum constructors are implicitly private, so the only instances are the three listed
         * above.
         */
        SetContactType(String value) {
            this.value = value;
        }

        /**
         * Returns the letter code rather than the constant name, for example "S" for SET, where
         * name() would give "SET".
         */
        public String getValue() {
            return value;
        }
    }

    // For contact checking
    public static final String KEY_EMAIL_CHECK                  = "email_checking";
    /**
     * The organization key is spelled "organisation_checking", so any lookup must use that exact
     * string.
     */
    public static final String KEY_ADDRESS_CHECK                = "address_checking";
    public static final String KEY_ORGANIZATION_CHECK           = "organisation_checking";
    public static final String KEY_DATE_CHECK                   = "date_checking";

    /**
     * Milliseconds in one minute: 60 * 1000 = 60000.
     */
    public static final int ONE_MINUTE                          = 60 * 1000;

}
