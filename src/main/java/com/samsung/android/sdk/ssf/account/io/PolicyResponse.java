/*
 * Holds a policy reply as plain fields: an array of SupportedService entries, the string mv, an
 * array of PkgInfo entries and the long itv. The nested SupportedService and PkgInfo classes each
 * hold the values for one service or one package. Each getter and setter reads or writes its field
 * directly, so arrays pass in and out as the same references, not copies.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class PolicyResponse {
	private SupportedService[] ss;
	private String mv; 
	private PkgInfo[] pl;

	private long itv;
	
	public PolicyResponse() {}
	
	/**
	 * Parameters map in order to ss, mv, pl and itv, and null arrays are accepted.
	 */
	public PolicyResponse(SupportedService[] supportedServices,
			String mainVersion, PkgInfo[] packageInfo, long interval) {
		super();
		this.ss = supportedServices;
		this.mv = mainVersion;
		this.pl = packageInfo;
		this.itv = interval;
	}

	public SupportedService[] getSupportedServices() {
		return ss;
	}

	public void setSupportedServices(SupportedService[] supportedServices) {
		this.ss = supportedServices;
	}

	public String getMainVersion() {
		return mv;
	}

	public void setMainVersion(String mainVersion) {
		this.mv = mainVersion;
	}

	public PkgInfo[] getPackageInfo() {
		return pl;
	}

	public void setPackageInfo(PkgInfo[] packageInfo) {
		this.pl = packageInfo;
	}

	public long getItv() {
		return itv;
	}

	public void setItv(long itv) {
		this.itv = itv;
	}

	@Override
	public String toString() {
		return "PolicyResponse [ss=" + Arrays.toString(ss)
				+ ", mv=" + mv + ", pl="
				+ Arrays.toString(pl) + "]";
	}

	public static class PkgInfo {
		private String pn;
		private String pv;
		private String vc;

		public PkgInfo() {}
		
		/**
		 * Parameters map in order to pn, pv and vc, and versionCode is kept as a String, not a
		 * number.
		 */
		public PkgInfo(String packageName, String packageVesionName,
				String versionCode) {
			super();
			this.pn = packageName;
			this.pv = packageVesionName;
			this.vc = versionCode;
		}

		public String getPackageName() {
			return pn;
		}

		public void setPackageName(String packageName) {
			this.pn = packageName;
		}

		public String getPackageVesionName() {
			return pv;
		}

		public void setPackageVesionName(String packageVesionName) {
			this.pv = packageVesionName;
		}

		public String getVersionCode() {
			return vc;
		}

		public void setVersionCode(String versionCode) {
			this.vc = versionCode;
		}

		@Override
		public String toString() {
			return "PkgInfo [pn=" + pn + ", pv=" + pv
					+ ", vc=" + vc + "]";
		}


	}

	public static class SupportedService {
		private int sid;
		private int feature;
		private String cd;
		
		public SupportedService() {}	
		
		/**
		 * feature is not set here and stays 0 until setFeature is called.
		 */
		public SupportedService(int serviceId, String configurationDocument) {
			super();
			this.sid = serviceId;
			this.cd = configurationDocument;
		}

		public int getServiceId() {
			return sid;
		}

		public void setServiceId(int serviceId) {
			this.sid = serviceId;
		}

		public String getConfigurationDocument() {
			return cd;
		}

		public void setConfigurationDocument(String configurationDocument) {
			this.cd = configurationDocument;
		}

		public int getFeature() {
			return feature;
		}

		public void setFeature(int feature) {
			this.feature = feature;
		}

		@Override
		public String toString() {
			return "SupportedService [sid=" + sid + ", feature="
					+ feature + ", cd=" + cd + "]";
		}
	}
}
