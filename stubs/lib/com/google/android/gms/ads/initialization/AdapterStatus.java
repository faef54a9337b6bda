// Stand-in for Google Mobile Ads' per-adapter status.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
	String getDescription();

	int getLatency();
}
