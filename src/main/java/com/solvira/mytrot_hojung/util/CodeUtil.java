package com.solvira.mytrot_hojung.util;

public class CodeUtil {
	/**
	 * The HTML put in the web-ad box of the more screen. The ad partner's own code is not available,
	 * so this is a plain placeholder box.
	 */
	public static String getCoupangUrl() {
		return "<div style='padding:12px;border:1px solid #dddddd;color:#888888;'>AD</div>";
	}
}
