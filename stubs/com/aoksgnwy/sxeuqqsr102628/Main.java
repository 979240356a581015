// Stand-in for the ad SDK's entry class (an ad service is not rebuilt here): the ad calls that
// PictureSelector makes at launch return at once and show nothing.
package com.aoksgnwy.sxeuqqsr102628;

import android.app.Activity;

public class Main {
	public Main(Activity activity) {
	}

	public void start360BannerAd(Activity activity) {
	}

	public void startInterstitialAd(AdConfig.AdType adType) {
	}
}
