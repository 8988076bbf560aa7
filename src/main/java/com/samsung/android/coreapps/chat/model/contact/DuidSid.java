/*
 * Pairs a duid and a sid as two public, mutable String fields.
 */
package com.samsung.android.coreapps.chat.model.contact;

public class DuidSid {
  public String duid;
  public String sid;

  public DuidSid(String duid, String sid) {
    this.duid = duid;
    this.sid = sid;
  }
}
