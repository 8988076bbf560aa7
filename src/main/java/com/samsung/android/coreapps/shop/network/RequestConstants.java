/*
 * Retry settings for the JSON requests: a 30-second initial timeout, one retry and a backoff
 * multiplier of 1.
 */
package com.samsung.android.coreapps.shop.network;

public class RequestConstants
{

	public static final int MAX_RETRY = 1;

	public static final int INITIAL_TIMEOUT = 30 * 1000;

	public static final float BACKOFF_MUTIPLIER = 1f;

}
