package com.fentanix.tabcleanup.client;

import static com.fentanix.tabcleanup.TestGame.click;
import static com.fentanix.tabcleanup.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.tabcleanup.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1 to 3 through the launcher. No test here opens the screen while players are listed, so it
 * always previews the built-in samples.
 */
class TabCleanupGameTest {
	/**
	 * Launcher line: profile name Alice, then a display text in legacy codes with a red [Admin], a
	 * yellow star, a white Alice and a blue [Builder].
	 */
	private static final String ALICE = "player Alice §c[Admin] §e★ §fAlice §9[Builder]";
	private static String startOutput;

	@BeforeAll
	static void startGame() throws Exception {
		startOutput = TestGame.start(null);
	}

	@BeforeEach
	void backInGame() throws Exception {
		TestGame.reset();
	}

	@Test
	void tabListShowsNamesCleanedByTheServersRules() throws Exception {
		// Under Minimal cleanup, [Admin] and the star are dropped, and the cleaned text is
		// followed by its flattened parts with their colours; the mixed-case address checks that
		// rules are keyed by the lower-cased one.
		assertEquals("tab: Alice [Builder]   \"Alice\"{color=#FFFFFF} \" \"{} \"[Builder]\"{color=#5555FF}\n",
			run("join Play.Example.NET", ALICE, "tab"));

		TabCleanupState state = TabCleanupState.get();
		state.getEditableRules("play.example.net", true).dropBracketedSuffixes = true;
		state.saveRules();
		assertTrue(run("tab").startsWith("tab: Alice   "));

		// This server has no rules of its own, so the global ones apply, and the edit above left
		// those unchanged.
		assertTrue(run("join other.example.net", ALICE, "tab").startsWith("tab: Alice [Builder]   "));
		assertFalse(state.getEditableRules(null, false).dropBracketedSuffixes);
	}

	@Test
	void keyPressThenTickOpensOneScreen() throws Exception {
		// Key 92 is backslash; the screen opens on the following tick, not on the presses
		// themselves.
		run("key 92", "key 92");
		assertNull(Minecraft.getInstance().screen);
		run("tick");
		assertInstanceOf(TabCleanupScreen.class, Minecraft.getInstance().screen);
		run("key 256");
		assertNull(Minecraft.getInstance().screen);
	}

	@Test
	void modMenuOpensOverItsParentAndReturnsToIt() throws Exception {
		// A bare screen stands in for Mod Menu's list, so the test can check it is the return
		// target after both Done and Escape.
		Screen parent = new Screen(Component.literal("Mods")) { };
		Minecraft.getInstance().setScreen(parent);
		run("modmenu");
		assertInstanceOf(TabCleanupScreen.class, Minecraft.getInstance().screen);
		click("Done");
		assertSame(parent, Minecraft.getInstance().screen);

		run("modmenu", "key 256");
		assertSame(parent, Minecraft.getInstance().screen);
	}

	@Test
	void everyShownTextComesFromTheLanguageFile() throws Exception {
		assertTrue(startOutput.contains("key mapping: Open Tab Cleanup settings [Tab Cleanup]"));
		run("key 92", "tick");
		click("Show username only");
		String screen = run("screen");
		assertTrue(screen.contains("Keep leading icon"), screen);
		// A raw key left in the text would mean a missing translation; the toggle is turned on so
		// that the nested labels are drawn too.
		assertFalse(screen.contains("tabcleanup.") || screen.contains("key."), screen);
		assertTrue(screen.contains(" Done"), screen);
	}
}
