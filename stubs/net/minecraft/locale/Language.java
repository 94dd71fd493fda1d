// Stand-in for Minecraft's language table, written for Tab Cleanup's tests and launcher: the game's
// own strings that the mod shows, plus what the launcher loads from each mod's en_us.json.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
	private static final Map<String, String> ENTRIES = new HashMap<>(Map.of("gui.done", "Done"));

	private Language() {
	}

	public static void load(Map<String, String> entries) {
		ENTRIES.putAll(entries);
	}

	public static String getOrDefault(String key) {
		return ENTRIES.getOrDefault(key, key);
	}
}
