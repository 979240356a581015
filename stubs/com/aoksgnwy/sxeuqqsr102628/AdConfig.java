// Stand-in for the ad SDK's settings class (an ad service is not rebuilt here): it takes the
// settings PictureSelector gives and shows no ads.
package com.aoksgnwy.sxeuqqsr102628;

public class AdConfig {
	public enum AdType { smartwall }

	public static void setAppId(int appId) {
	}

	public static void setApiKey(String apiKey) {
	}

	public static void setCachingEnabled(boolean enabled) {
	}

	public static void setPlacementId(int placementId) {
	}
}
