/*
 * Keeps one process-wide list of scan results; getScanList hands out the live list, so
 * ScanManager's clear and refill is seen by every holder of it.
 */
package com.tellato.phone.stat;

import java.util.ArrayList;

/**
 * The boxes the last scan found, shared by the scan and the connect screen.
 */
public class ScanData {
	private static final ScanData sInstance = new ScanData();

	private final ArrayList<ScanInfo> mScanList = new ArrayList<ScanInfo>();

	public static ScanData instance() {
		return sInstance;
	}

	public ArrayList<ScanInfo> getScanList() {
		return mScanList;
	}

	public static class ScanInfo {
		private final String mIp;
		private final String mName;
		/**
		 * ScanManager sets this when the box's answered version equals NetConnect.VERSION.
		 */
		private final boolean mVersionMatch;

		public ScanInfo(String ip, String name, boolean versionMatch) {
			mIp = ip;
			mName = name;
			mVersionMatch = versionMatch;
		}

		public String getIp() {
			return mIp;
		}

		public String getName() {
			return mName;
		}

		public boolean isVersionMatch() {
			return mVersionMatch;
		}
	}
}
