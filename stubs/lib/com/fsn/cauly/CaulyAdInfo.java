// Stand-in for Cauly's ad settings object (built by CaulyAdInfoBuilder / CaulyNativeAdInfoBuilder).
package com.fsn.cauly;

public class CaulyAdInfo {
	public enum Orientation { PORTRAIT, LANDSCAPE }

	public enum Direction { LEFT, CENTER, RIGHT }
}
