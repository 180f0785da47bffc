/*
 * Chooses the soft-key codes for the running handset. detectPlatform checks the
 * microedition.platform property for each known vendor name and copies that vendor's row of key
 * codes into the public static fields. If no vendor matches, the fields keep their defaults. The
 * loop does not stop at the first match, so a later matching name overrides an earlier one.
 */
package unnamed;

public final class Config {
	private static final String[] PLATFORM_NAMES = { "SIE", "SonyEricsson", "Nokia", "Motorola" };

	/**
	 * Each row lines up with PLATFORM_NAMES by index; the columns are left soft, right soft, clear
	 * and back.
	 */
	private static final int[][] PLATFORM_KEYS = {
		{ -1, -4, -65535, -12 },
		{ -6, -7, -11, -8 },
		{ -6, -7, -65535, -8 },
		{ -21, -22, -65535, 65535 }
	};

	public static int keyLeftSoft = -6;
	public static int keyRightSoft = -7;
	public static int keyClear = -65535;
	public static int keyBack = -8;

	private static String platform = System.getProperty("microedition.platform");

	public static final void detectPlatform() {
		int index;
        
		System.out.println(platform);
		
		for (index = 0; index < PLATFORM_NAMES.length; index++) {
			if (matchesPlatform(PLATFORM_NAMES[index])) {
				keyLeftSoft = PLATFORM_KEYS[index][0];
				keyRightSoft = PLATFORM_KEYS[index][1];
				keyClear = PLATFORM_KEYS[index][2];
				keyBack = PLATFORM_KEYS[index][3];
            }
		}
	}

	public static final boolean matchesPlatform(String pattern) {
		boolean match = false;

		// When the platform property is absent (null), no pattern matches.
		if (platform != null) {
			if (platform.indexOf(pattern) != -1) {
				match = true;
			}
		}
		return match;
	}
	
	public static final boolean hasFileConnection() {
		// The optional file-connection API is detected by whether its version property is defined.
		if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
			return false;
		} else {
			return true;
		}
	}

}
