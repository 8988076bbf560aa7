/*
 * Company, position and department stored in com, pst and depart, and read through getCompany,
 * getPosition and getDepartment.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class OrganizationDetails
{
	/**
	 * Company of the field.
	 */
	protected String com;
	
	/**
	 * Position of the field.
	 */
	protected String pst;
	
	/**
	 * department of the field.
	 */
	protected String depart;
	
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public OrganizationDetails() { }
	
	/**
	 * Arguments are stored in the order company, position, department.
	 */
	public OrganizationDetails(String company, String position, String depart) 
	{
		this.com = company;
		this.pst = position;
		this.depart = depart;
	}
	
	public String getCompany()
  {
    return com;
  }
  public void setCompany(String company)
  {
    this.com = company;
  }
  public String getPosition()
  {
    return pst;
  }
  public void setPosition(String position)
  {
    this.pst = position;
  }
  public String getDepartment()
  {
    return depart;
  }
  public void setDepartment(String depart)
  {
    this.depart = depart;
  }
}
