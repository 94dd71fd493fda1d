// Stand-in for Minecraft's client, written for Tab Cleanup's build, tests and launcher: the open
// screen, the connection, the key mappings and the sound manager. No world, no renderer.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

import org.jspecify.annotations.Nullable;

public final class Minecraft {
	private static final Minecraft INSTANCE = new Minecraft();

	public @Nullable Screen screen;
	public @Nullable LocalPlayer player;
	public final Font font = new Font();
	public final List<KeyMapping> keyMappings = new ArrayList<>();
	public int guiWidth = 854;
	public int guiHeight = 480;
	private final SoundManager soundManager = new SoundManager();
	private @Nullable ServerData currentServer;
	private boolean singleplayer;

	private Minecraft() {
	}

	public static Minecraft getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens a screen laid out at the GUI size; null returns to the game.
	 */
	public void setScreen(@Nullable Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, guiWidth, guiHeight);
		}
	}

	public boolean hasSingleplayerServer() {
		return singleplayer;
	}

	public @Nullable ServerData getCurrentServer() {
		return currentServer;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	/**
	 * Joins a server, an integrated world (server null, singleplayer true), or nothing.
	 */
	public void connect(@Nullable ServerData server, boolean singleplayer) {
		this.currentServer = server;
		this.singleplayer = singleplayer;
		this.player = server != null || singleplayer ? new LocalPlayer(new ClientPacketListener()) : null;
	}
}
