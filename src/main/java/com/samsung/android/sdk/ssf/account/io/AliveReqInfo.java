package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Request holding one AliveParam for each device.
 */
public class AliveReqInfo extends CommonInfo {

	private AliveParam[] list;
	
	

	public AliveReqInfo(ArrayList<AliveParam> paramsList) {
		super();
		if (paramsList == null ) {
			throw new IllegalArgumentException(" values passed cannot be null.. paramsList= " + paramsList);
		}
		// Copies the list into an array, so later changes to paramsList are not seen. An empty
		// list gives an empty array.
		this.list = paramsList.toArray(new AliveParam[0]);
	}
	
	/**
	 * The list stays null until setAliveParamList is called.
	 */
	public AliveReqInfo() {
		super();
	}

	
	@SuppressWarnings("unused")
	public static class AliveParam {

		private String duid;
		private int[] sids;

		public AliveParam() {
		}

		/**
		 * Both arguments are required. The sids array is stored as passed, not copied.
		 */
		public AliveParam(String deviceId, int[] serviceIDs) {

			if (deviceId == null || serviceIDs == null) {
				throw new IllegalArgumentException(" values passed cannot be null.. deviceUniqueId= " + deviceId
						+ " sids= " + Arrays.toString(serviceIDs));
			}

			duid = deviceId;
			sids = serviceIDs;

		}

		/**
		 * This method gets the device unique ID.
		 * 
		 * @return The device unique ID.
		 */
		public String getDeviceUniqueId() {
			return duid;
		}

		/**
		 * This method sets the Device unique ID.
		 * 
		 * @param deviceUniqueId
		 *            The device unique ID.
		 */
		public void setDeviceUniqueId(String deviceUniqueId) {
			this.duid = deviceUniqueId;
		}

		/**
		 * This method gets the service IDs.
		 * 
		 * @return The service IDs.
		 */
		public int[] getServiceIDs() {
			return sids;
		}

		/**
		 * sets the service IDs
		 * 
		 * @param serviceIds
		 *            Service IDs.
		 */
		public void setServiceIDs(int[] serviceIds) {
			this.sids = serviceIds;
		}

	}

	
	public AliveParam[] getList() {
		return list;
	}

	
	public void setAliveParamList(AliveParam[] aliveParamList) {
		this.list = aliveParamList;
	}
	
	
}
