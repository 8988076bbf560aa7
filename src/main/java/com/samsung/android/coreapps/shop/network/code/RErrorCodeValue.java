/*
 * Long rcode constants for authentication faults: an invalid access token, reported in two ways,
 * and an invalid refresh token.
 */
package com.samsung.android.coreapps.shop.network.code;

public class RErrorCodeValue
{

	/*
	 * Shop Agent Specific Error Code
	 */

	public interface AuthFaultCode
	{

		public static final long	AUTH_INVALID_ACCESS_TOKEN_BY_PROXY			=   4000400112L;
		public static final long	AUTH_INVALID_ACCESS_TOKEN_BY_DA				=   4000401112L;
		public static final long	AUTH_INVALID_REFRESH_TOKEN						=   4000402111L;
	}

}
