// Stand-in for Cauly's native ad-info builder: the layout and view ids are taken and not used,
// since the stand-in native view is a plain view.
package com.fsn.cauly;

public class CaulyNativeAdInfoBuilder {
	public CaulyNativeAdInfoBuilder(String appCode) {
	}

	public CaulyNativeAdInfoBuilder layoutID(int id) { return this; }

	public CaulyNativeAdInfoBuilder mainImageID(int id) { return this; }

	public CaulyNativeAdInfoBuilder iconImageID(int id) { return this; }

	public CaulyNativeAdInfoBuilder titleID(int id) { return this; }

	public CaulyNativeAdInfoBuilder subtitleID(int id) { return this; }

	public CaulyNativeAdInfoBuilder textID(int id) { return this; }

	public CaulyNativeAdInfoBuilder mainImageOrientation(CaulyAdInfo.Orientation orientation) { return this; }

	public CaulyNativeAdInfoBuilder sponsorPosition(int id, CaulyAdInfo.Direction direction) { return this; }

	public CaulyAdInfo build() {
		return new CaulyAdInfo();
	}
}
