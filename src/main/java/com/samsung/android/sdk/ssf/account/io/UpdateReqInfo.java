package com.samsung.android.sdk.ssf.account.io;

public class UpdateReqInfo {
	private PushInfo[] push_info; // e.g. push id and push type
	private int[] sids;
	private Succession succession;

	protected PackageInfo pkg;
	
	/**
	 * Because push_info has no setter, getPushInfo returns null or a non-empty array, never an
	 * empty one.
	 */
	public UpdateReqInfo(PushInfo[] pushInfos) {
		super();
		// an empty array is sent as no push info
        if(pushInfos != null && pushInfos.length != 0)
         push_info = pushInfos;
        else
         push_info = null;
	}
	
	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}
	
	public PushInfo[] getPushInfo() {
		return push_info;
	}
	/**
	 * Returns the stored array itself; null until putSidsArray is called.
	 */
	public int[] getSidsArray() {
		return sids;
	}

	public Succession getSuccession() {
		return succession;
	}

	public void putSidsArray(int[] mSid) {
		this.sids = mSid;
	}

	public void putSuccession(Succession s) {
		this.succession = s;
	}
}
