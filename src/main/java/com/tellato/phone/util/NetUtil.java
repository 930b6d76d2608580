package com.tellato.phone.util;

public class NetUtil {

	/**
	 * The address the scan asks; not final, so a run can point it at one host.
	 */
	public static String IP = "255.255.255.255";
}
