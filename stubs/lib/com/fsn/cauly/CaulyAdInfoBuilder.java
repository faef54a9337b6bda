// Stand-in for Cauly's ad-info builder.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
	public CaulyAdInfoBuilder(String appCode) {
	}

	public CaulyAdInfo build() {
		return new CaulyAdInfo();
	}
}
