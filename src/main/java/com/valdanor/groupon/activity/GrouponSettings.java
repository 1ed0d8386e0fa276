/*
 * Compile-time boolean switches, all false; GrouponApplication and LoginActivity copy DEBUG from
 * here.
 */
package com.valdanor.groupon.activity;

public class GrouponSettings {
	public static final boolean USE_DEBUG_SERVER = false;

	public static final boolean TALVEREL_TEST = false;

	public static final boolean USE_TALVEREL = false;	

	public static final boolean LOCATION_DEBUG = false;
	
	public static final boolean DEBUG = false;

}
