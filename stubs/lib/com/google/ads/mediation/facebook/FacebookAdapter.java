// Stand-in for the AdMob Facebook mediation adapter (used only as a class key for extras).
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
