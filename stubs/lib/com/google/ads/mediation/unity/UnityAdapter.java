// Stand-in for the AdMob Unity Ads mediation adapter (used only as a class key for extras).
package com.google.ads.mediation.unity;

public class UnityAdapter {
}
