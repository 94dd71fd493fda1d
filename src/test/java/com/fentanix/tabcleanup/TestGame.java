package com.fentanix.tabcleanup;

import com.fentanix.tabcleanup.client.TabCleanupState;
import com.fentanix.tabcleanup.config.TabCleanupConfig;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;

/**
 * The stand-in game with the mod loaded, started once per test JVM (each test class has its own).
 */
public final class TestGame {
	public static final Path CONFIG = Path.of(System.getProperty("fabric.gameDir"), "config", "tabcleanup.json");
	private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
	private static Main game;

	private TestGame() {
	}

	/**
	 * Starts the game on the given config/tabcleanup.json, or none; returns what the start printed.
	 */
	public static synchronized String start(String configJson) throws Exception {
		Files.deleteIfExists(CONFIG);
		if (configJson != null) {
			Files.createDirectories(CONFIG.getParent());
			Files.writeString(CONFIG, configJson);
		}
		game = Main.start(new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
		return OUTPUT.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Runs launcher commands and returns what they printed.
	 */
	public static String run(String... commands) throws Exception {
		if (game == null) {
			start(null);
		}
		OUTPUT.reset();
		for (String command : commands) {
			game.run(command);
		}
		return OUTPUT.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Back in game, not connected, with Minimal cleanup as the global rules.
	 */
	public static void reset() throws Exception {
		run("leave");
		Minecraft.getInstance().setScreen(null);
		TabCleanupState.get().resetRules(null, false);
	}

	/**
	 * The texts the open screen draws at this x, top to bottom.
	 */
	public static List<String> column(int x) {
		return game.drawScreen().stream().filter(text -> text.x() == x).map(GuiGraphicsExtractor.DrawnText::text).toList();
	}

	public static List<String> texts() {
		return game.drawScreen().stream().map(GuiGraphicsExtractor.DrawnText::text).toList();
	}

	public static AbstractWidget widget(String label) {
		return Minecraft.getInstance().screen.children().stream()
			.filter(widget -> widget.getMessage().getString().equals(label))
			.findFirst()
			.orElseThrow(() -> new AssertionError("no widget " + label));
	}

	/**
	 * Clicks the middle of the widget with this label, through the launcher.
	 */
	public static String click(String label) throws Exception {
		AbstractWidget widget = widget(label);
		return run("click " + (widget.getX() + widget.getWidth() / 2) + " " + (widget.getY() + widget.getHeight() / 2));
	}

	public static TabCleanupConfig savedConfig() throws Exception {
		return new Gson().fromJson(Files.readString(CONFIG), TabCleanupConfig.class);
	}
}
