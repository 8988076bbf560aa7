package com.samsung.android.sdk.ssf.account.io;

/**
 * Notice or popup push: title, description, target package, link, image, extra text and the
 * operation to run.
 */
public class NoticeMessage {

	public String ti;
	public String desc;
	public String pkg;
	public String url;
	public String img;
	public String ext;
	public int ope;

	@Override
	public String toString() {
		return "NoticeMessage [ti=" + ti + ", pkg=" + pkg + ", url=" + url + ", ope=" + ope + "]";
	}
}
