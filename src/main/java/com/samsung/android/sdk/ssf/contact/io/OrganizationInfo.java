/*
 * Holds a contact's company, position and department in the fields com, pst and depart. The empty
 * constructor leaves all three null, while ProfileInfo.initMultiField uses the three-argument form
 * with empty strings to create a blank organization.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class OrganizationInfo {
	protected String com;
	protected String pst;
	protected String depart;

	public OrganizationInfo(){}

	public OrganizationInfo(String company,String position, String depart){
		this.com = company;
		this.pst = position;
		this.depart = depart;
	}

	public String getCompany() {
		return com;
	}
	public void setCompany(String company) {
		this.com = company;
	}
	public String getPosition() {
		return pst;
	}
	public void setPosition(String position) {
		this.pst = position;
	}
	public String getDepartment() {
		return depart;
	}
	public void setDepartment(String depart) {
		this.depart = depart;
	}
}
