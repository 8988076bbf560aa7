package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply to the heart beat: the next interval and the dormant and expiry periods, in milliseconds.
 */
public class AliveResponse {

	private long interval;
	private long dormant;
	private long expired;

	public AliveResponse() {}

	public long getInterval() {
		return interval;
	}

	public long getDormant() {
		return dormant;
	}

	public long getExpired() {
		return expired;
	}

	@Override
	public String toString() {
		return "AliveResponse [interval=" + interval + ", dormant=" + dormant + ", expired=" + expired + "]";
	}
}
