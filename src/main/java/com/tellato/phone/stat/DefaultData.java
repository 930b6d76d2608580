/*
 * Holds a shared default port number.
 */
package com.tellato.phone.stat;

public class DefaultData {

	/**
	 * This field is not final, so any code can reassign it.
	 */
	public static int port = 5867;
}
