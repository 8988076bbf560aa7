package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * There is no no-argument constructor, so every instance is built with a type and date, either of
 * which may be null. Label, Data14 and Data15 start null.
 */
public class EventDetails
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
	 * Date for the field.
	 */
	protected String DATE;
	
	/**
	 * Provider dependent data for the field.
	 */
	protected String Data14;
	/**
	 * Provider dependent data for the field.
	 */
	protected String Data15;
	
	public String getData14()
  {
    return Data14;
  }

  public void setData14(String data14)
  {
    Data14 = data14;
  }
  
  public String getData15()
  {
    return Data15;
  }

  public void setData15(String data15)
  {
    Data15 = data15;
  }
  
	public EventDetails(String type, String date) {
		this.TYPE = type;
		this.DATE = date;
	}

	public String getType() {
		return TYPE;
	}

	public void setType(String type) {
		this.TYPE = type;
	}

	/**
	 * The date is a plain String, stored and returned without parsing.
	 */
	public String getDate() {
		return DATE;
	}

	public void setDate(String date) {
		this.DATE = date;
	}

	public String getLabel() {
		return LABEL;
	}

	public void setLabel(String label) {
		this.LABEL = label;
	}
}
