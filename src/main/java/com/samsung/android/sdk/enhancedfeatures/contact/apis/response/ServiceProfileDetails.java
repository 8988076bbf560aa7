package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * The service id is stored in sids; duid and msisdn stay null and sids 0 until set.
 */
public class ServiceProfileDetails
{
   /**
   * Device unique id of the field.
   */
  protected String duid;
  /**
   * Service id of the field.
   */
  protected int sids;
  /**
   * msisdn of the field.
   */
  protected String msisdn;

  public String getDuid() {
    return duid;
  }

  public void setDuid(String duid) {
    this.duid = duid;
  }
 
  public String getMsisdn() {
    return msisdn;
  }

  public void setMsisdn(String msisdn) {
    this.msisdn = msisdn;
  }

  public int getServiceId() {
    return sids;
  }

  public void setServiceId(int serviceId) {
    this.sids = serviceId;
  }
}
