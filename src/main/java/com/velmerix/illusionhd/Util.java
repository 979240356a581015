/*
 * Picks one of three strings by the shared language setting; any value other than 1 or 2 gives
 * English.
 */
package com.velmerix.illusionhd;

public class Util {
	/** Returns the string for Global.language: 0 English, 1 Traditional Chinese, 2 Simplified Chinese. */
	public static String selLang(String strEng, String strChn, String strSch) {
		if(Global.language == 1)
			return strChn;
		if(Global.language == 2)
			return strSch;
		return strEng;
	}
}
