package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike in GroupProfileDetails, every list field here starts null, so readers must handle null
 * lists. Int fields start at 0.
 */
public class ProfileDetails 
{
	/**
	 * Country Code of the field.
	 */
	protected String cc;
	/**
	 * Device unique id of the field.
	 */
	protected String duid;
	/**
	 * Id of the field.
	 */
	protected String id;
	/**
	 * Phone Number of the field.
	 */
	protected String pn;
	/**
	 * Name of the field.
	 */
	protected String nm;
	/**
	 * Image URL of the field.
	 */
	protected String img;
	/**
	 * Service Id of the field.
	 */
	protected int sids;
	/**
	 * Status message of the field.
	 */
	protected String status;
	/**
	 * List of event details of the field.
	 */
	protected List<EventDetails> evnt;
	/**
	 * List of address details of the field.
	 */
	protected List<AddressDetails> adrs;
	/**
	 * List of email ids of the field.
	 */
	protected List<EmailDetails> mail;
	/**
	 * Organization details of the field.
	 */
	protected OrganizationDetails org;
	/**
	 * Website URL of the field.
	 */
	protected String url;
	/**
	 * List of image details of the field.
	 */
	protected ArrayList<ImageDetails> imgs;
	
	/**
	 * deviceId is separate from duid, which getDeviceUniqueId and setDeviceUniqueId use.
	 */
	protected String deviceId;
	
	protected String presence;
	
	/**
	 * type (int) and ty (String) are distinct fields with separate accessors, getType and getTy.
	 */
	protected int type;
	
	protected String old;
	
	/**
	 * MSISDN of the field.
	 */
	protected String msisdn;
	
	protected String ty;
	
	/**
	 * Privacy value of the contact.
	 */
	protected int privacy;

	  public String getOld() {
      return old;
    }

    public void setOld(String old) {
      this.old = old;
    }
	 

    public String getPresence() {
    	return presence;
    }

    public void setPresence(String att) {
    	this.presence = att;
    }
	 
	
	 public String getTy() {
	      return ty;
	    }

	    public void setTy(String ty) {
	      this.ty = ty;
	    }
		 
	  public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }
		  
	  public String getDeviceUniqueId() 
	  {
	    return duid;
	  }
	  
	  public void setDeviceUniqueId(String deviceUniqueId) 
	  {
	    this.duid = deviceUniqueId;
	  }
	  
	  /**
	   * msisdn is held apart from cc and pn; nothing here combines or checks them.
	   */
	  public String getMsisdn() 
    {
      return msisdn;
    }
    
    public void setMsisdn(String msisdn) 
    {
      this.msisdn = msisdn;
    }
	  
	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
	{
		this.id = id;
	}

	public String getCountryCode() {
		return cc;
	}

	public void setCountryCode(String countryCode) {
		this.cc = countryCode;
	}

	public String getPhoneNumber() {
		return pn;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.pn = phoneNumber;
	}

	public String getName() 
	{
		return nm;
	}

	public void setName(String name) 
	{
		this.nm = name;
	}

	public String getImage() 
	{
		return img;
	}

	/**
	 * A single img URL, separate from the numbered entries in imgs.
	 */
	public void setImage(String img) 
	{
		this.img = img;
	}

	/**
	 * getServiceId and setServiceId read and write sids.
	 */
	public int getServiceId() 
	{
    return sids;
  }
  
  public void setServiceId(int serviceId) 
  {
    this.sids = serviceId;
  }
  
  public String getStatus() 
  {
    return status;
  }

  public void setStatus(String status) 
  {
    this.status = status;
  }

  /**
   * Default Constructor
   */
	public  ProfileDetails(){}


	/**
	 * List getters return the stored references, not copies, and setters keep the list they are
	 * given.
	 */
	public List<EventDetails> getEventList() {
		return evnt;
	}

	public void setEventList(List<EventDetails> evnt) {
		this.evnt = evnt;
	}

	public List<AddressDetails> getAddressList() {
		return adrs;
	}

	public void setAddressList(List<AddressDetails> adrs) {
		this.adrs = adrs;
	}

	public List<EmailDetails> getMailList() {
		return mail;
	}

	public void setMailList(List<EmailDetails> mail) {
		this.mail = mail;
	}
	
	public OrganizationDetails getOrganization()
	{
    return org;
  }
  public void setOrganization(OrganizationDetails organization) 
  {
    this.org = organization;
  }
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public ArrayList<ImageDetails> getImageList() {
		return imgs;
	}

	public void setImageList(ArrayList<ImageDetails> imgs) {
		this.imgs = imgs;
	}
	
	/**
	 * Values 0 to 4 convert through PrivacyConstants.fromInt; any other value makes that call
	 * throw.
	 */
	public int getPrivacy(){
		return privacy;
	}
	
	public void setPrivacy(int privacy){
		this.privacy = privacy;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
