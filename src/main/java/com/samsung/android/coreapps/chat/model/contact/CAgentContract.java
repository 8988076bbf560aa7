package com.samsung.android.coreapps.chat.model.contact;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definitions of the CoreApps contact provider
 */
public class CAgentContract {

  public static final String TABLE_NAME_CONTACTS = "contacts";
  public static final String TABLE_NAME_SERVICES = "services";

  // The "content://" style URL for this provider
  public static final String AUTHORITY = "com.samsung.android.coreapps.contact";
  /**
   * Table URIs are this base with the table name appended, e.g. the services table URI ends in
   * "/services".
   */
  public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

  /** Free service bit masks */
  public static final int FREE_MESSAGE_SERVICE_BIT = 2;
  /**
   * Single-bit masks: 2 is 1 << 1 and 64 is 1 << 6.
   */
  public static final int FREE_MVOIP_BIT = 64;

  /** Services Table */
  public static class ServicesTable implements ServicesColumns, BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME_SERVICES)
        .build();
  }

  /**
   * ServicesTable exposes these column names together with BaseColumns._ID.
   */
  interface ServicesColumns {

    /**
     * The value is the column name exactly as spelled. Changing the spelling changes which column
     * is addressed.
     */
    public static final String KEY_CONTACT_NUMBER = "conatct_number";

    static final String KEY_SERVICES_KEY = "service_key";

    static final String KEY_SERVICES_USER_ID = "services_uid";
  }
}
