// Stand-in for Minecraft's SoundManager, written for Tab Cleanup's build, tests and launcher: there
// is no audio device, so it lists the sounds played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

public final class SoundManager {
	private final List<String> played = new ArrayList<>();

	public void play(String sound) {
		played.add(sound);
	}

	public List<String> played() {
		return played;
	}
}
