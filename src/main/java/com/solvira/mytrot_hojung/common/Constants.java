package com.solvira.mytrot_hojung.common;

public class Constants {
	/** true: ads run through AtvBase._adFullManager (sequence), false: through _adFullOrgManager (order) */
	public static boolean IS_VIEW_SEQ_AD = true;

	public enum enum_ad {
		none, newspic_a, newspic_b, newspic_c, newspic_d,
		adcolony_full, cauly_full, wad_full, max_reward, unityAds_full, unityAds_reward,
		facebook_full, google_full
	}

	public enum enum_ad_type {
		none, full, reward
	}
}
