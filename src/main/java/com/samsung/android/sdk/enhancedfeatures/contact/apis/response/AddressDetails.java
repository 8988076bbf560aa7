package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * There is no no-argument constructor, so each instance starts with a type. Every other field
 * stays null until set, and no value is validated or normalized.
 */
public class AddressDetails 
{
	/**
	 * Label for the field.
	 */
	protected String LABEL;
	/**
	 * Type for the field.
	 */
	protected String TYPE;
	/**
	 * Street of the field.
	 */
	protected String STREET;
	/**
	 * Po Box of the field.
	 */
	protected String POBOX;
	/**
	 * City of the field.
	 */
	protected String CITY;
	/**
	 * REGION of the field.
	 */
	protected String REGION;
	/**
	 * Postal code of the field.
	 */
	protected String POSTCODE;
	/**
	 * Country of the field.
	 */
	protected String COUNTRY;
	/**
	 * Provider dependent data for the field.
	 */
	protected String Data1;
	/**
	 * Provider dependent data for the field.
	 */
	protected String Data6;
	
	
	/**
	 * Data1 and Data6 are stored and returned unchanged, independent of the named address fields.
	 */
	public String getData1()
  {
    return Data1;
  }

  public void setData1(String data1)
  {
    Data1 = data1;
  }
  
  public String getData6()
  {
    return Data6;
  }

  public void setData6(String data6)
  {
    Data6 = data6;
  }

  /**
	 * Constructor with the address type.
	 */
	public AddressDetails(String type)
	{
    TYPE = type;
	}
	
	public String getType() 
	{
		return TYPE;
	}

	public void setType(String type) 
	{
		this.TYPE = type;
	}

	public String getLabel() 
	{
		return LABEL;
	}

	public void setLabel(String label) 
	{
		this.LABEL = label;
	}
	
	public String getStreet() 
	{
		return STREET;
	}

	public void setStreet(String street) 
	{
		this.STREET = street;
	}

	public String getPoBox() 
	{
		return POBOX;
	}

	/**
	 * Writes POBOX, which getPoBox reads back.
	 */
	public void setPobox(String pobox) 
	{
		this.POBOX = pobox;
	}

	public String getCity() 
	{
		return CITY;
	}

	public void setCity(String city) 
	{
		this.CITY = city;
	}
	
	public String getRegion() 
	{
		return REGION;
	}

	public void setRegion(String region) 
	{
		this.REGION = region;
	}
	
	public String getPostCode() 
	{
		return POSTCODE;
	}

	public void setPostCode(String postCode) 
	{
		this.POSTCODE = postCode;
	}
	
	public String getCountry() 
	{
		return COUNTRY;
	}

	public void setCountry(String country) 
	{
		this.COUNTRY = country;
	}
}
