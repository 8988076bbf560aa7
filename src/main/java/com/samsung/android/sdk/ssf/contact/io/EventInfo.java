package com.samsung.android.sdk.ssf.contact.io;

/**
 * One event (birthday, anniversary...) of a profile or contact, as sent to and read from the
 * server. d14 and d15 carry the contacts data14/data15 columns.
 */
public class EventInfo {
	protected String TYPE;
	protected String DATE;
	protected String LABEL;
	protected String d14;
	protected String d15;

	public EventInfo(String type, String date) {
		TYPE = type;
		DATE = date;
	}
	public String getType() {
		return TYPE;
	}
	public String getDate() {
		return DATE;
	}
	public String getLabel() {
		return LABEL;
	}
	public void setLabel(String label) {
		LABEL = label;
	}
	public String getD14() {
		return d14;
	}
	public void setD14(String d14) {
		this.d14 = d14;
	}
	public String getD15() {
		return d15;
	}
	public void setD15(String d15) {
		this.d15 = d15;
	}
}
