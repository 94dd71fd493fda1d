/*
 * Checks the settings screen through launcher clicks and keys: the preview panes built from live
 * players and saved snapshots, paging and row selection, each rule toggle and preset, the global
 * and server scope tabs, and keyboard focus with narration. Rows are addressed by pane x and row
 * index through clickRow. Detail card lines are read by index, with 2 the original text, 4 the
 * cleaned text and 5 a note for an entry without the username. Each test starts from reset, with
 * no server joined and Minimal as the global rules.
 */
package com.fentanix.tabcleanup.client;

import static com.fentanix.tabcleanup.TestGame.click;
import static com.fentanix.tabcleanup.TestGame.column;
import static com.fentanix.tabcleanup.TestGame.run;
import static com.fentanix.tabcleanup.TestGame.savedConfig;
import static com.fentanix.tabcleanup.TestGame.texts;
import static com.fentanix.tabcleanup.TestGame.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.tabcleanup.TestGame;
import com.fentanix.tabcleanup.config.BuiltinPreset;
import com.fentanix.tabcleanup.config.RuleSet;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 to 10 through the screen as the launcher opens it, at 854 x 480: the left pane's rows are
 * drawn at x 30, the centre pane's at x 273, the detail card's texts at x 275.
 */
class TabCleanupScreenTest {
	private static final String ALICE = "player Alice §c[Admin] §e★ §fAlice §9[Builder]";

	@BeforeEach
	void backInGame() throws Exception {
		TestGame.reset();
	}

	private static String clickRow(int x, int row) {
		// Rows start at y 88 and are 14 apart, and the +6 aims inside a row: row 2 is clicked at y
		// 122.
		return "click " + x + " " + (88 + row * 14 + 6);
	}

	/**
	 * Player Pn shows as [Rn] Pn, so the username is found and the bracket is a prefix.
	 */
	private static void joinWithPlayers(String address, int count) throws Exception {
		run("join " + address);
		for (int index = 1; index <= count; index++) {
			run("player P" + index + " [R" + index + "] P" + index);
		}
	}

	private static List<String> detailCard() {
		return column(275);
	}

	@Test
	void previewListsLiveEntriesByTabOrderThenTheirSnapshots() throws Exception {
		run("join preview.example.net", "player Alice §c[Admin] §fAlice", "player Bob [Mod] Bob", "player Cy Somebody");
		// Cy gets tab order 9 and the others 0, and Cy is listed first even though it joined last.
		Minecraft.getInstance().player.connection.getListedOnlinePlayers()
			.forEach(info -> info.setTabListOrder(info.getProfile().name().equals("Cy") ? 9 : 0));
		run("modmenu");
		assertEquals(List.of("Somebody", "[Admin] Alice", "[Mod] Bob"), column(30));
		assertEquals(List.of("Somebody", "Alice", "Bob"), column(273));
		// The first row, selected at open, is Somebody, which lacks the username Cy, so the card
		// shows the missing-username note.
		assertTrue(detailCard().get(5).startsWith("The username is not in this entry"), detailCard().toString());

		run(clickRow(100, 2));
		assertEquals(List.of("Selected entry", "Original", "[Mod] Bob", "Cleaned", "Bob"), detailCard());
		// y 101 is 88 + 13, on the border between rows 0 and 1; after both clicks the test expects
		// Alice, row 1, to be selected.
		run(clickRow(300, 1), "click 100 101");
		assertEquals(List.of("Selected entry", "Original", "[Admin] Alice", "Cleaned", "Alice"), detailCard());

		// Once disconnected, the screen lists the snapshots saved from that visit in the same
		// order.
		run("leave", "key 256", "modmenu");
		assertEquals(List.of("Somebody", "[Admin] Alice", "[Mod] Bob"), column(30));
	}

	@Test
	void pagingMovesTheSelectionOntoTheShownPage() throws Exception {
		joinWithPlayers("paging.example.net", 25);
		// Row 18 is the last row of a 19-row page, so 25 entries make two pages and P19 is
		// selected.
		run("modmenu", clickRow(100, 18));
		assertEquals(List.of("1/2"), column(159));
		assertEquals("[R19] P19", detailCard().get(2));
		assertFalse(widget("<").active);

		// Paging selects the first row of the new page, P20, and paging back selects P1.
		click(">");
		assertEquals(List.of("2/2"), column(159));
		assertEquals("[R20] P20", column(30).getFirst());
		assertEquals("[R20] P20", detailCard().get(2));
		assertFalse(widget(">").active);

		click("<");
		assertEquals(List.of("1/2"), column(159));
		assertEquals("[R1] P1", detailCard().get(2));
	}

	@Test
	void rowClicksHitOnlyTheRowsEachPaneShows() throws Exception {
		joinWithPlayers("rows.example.net", 25);
		// The left pane takes clicks up to x 239; the click at x 240 misses, leaving P4 selected.
		run("modmenu", clickRow(239, 3), clickRow(240, 5));
		assertEquals("[R4] P4", detailCard().get(2));
		// A click on the centre pane's row 16 selects nothing, while the same row on the left pane
		// selects P17.
		run(clickRow(300, 16));
		assertEquals("[R4] P4", detailCard().get(2));
		run(clickRow(100, 16));
		assertEquals("[R17] P17", detailCard().get(2));

		click(">");
		// The rejoin leaves only 3 players while page 2 is shown; after the toggle, the preview is
		// page 1/1 with P3, the last entry, selected.
		joinWithPlayers("rows.example.net", 3);
		click("Drop [suffixes]");
		assertEquals(List.of("1/1"), column(159));
		assertEquals("[R3] P3", detailCard().get(2));
		// Row 3 is past the 3 entries, so that click leaves P1 selected.
		run(clickRow(100, 0), clickRow(100, 3));
		assertEquals("[R1] P1", detailCard().get(2));
	}

	@Test
	void everyToggleFlipsItsRuleSavesItAndUpdatesThePreviews() throws Exception {
		run("join toggles.example.net", ALICE, "modmenu");
		// The Global tab is chosen so that the rules read by reflection below are the ones saved
		// as globalRules; Keep leading icon is hidden while Show username only is off.
		click("Global");
		assertFalse(texts().contains("Keep leading icon"));
		String[][] toggles = {
			{"Show username only", "showUsernameOnly", "Alice"},
			{"Keep leading icon", "keepLeadingIcon", "★ Alice"},
			{"Keep bracketed suffix", "keepBracketedSuffix", "★ Alice [Builder]"},
			{"Drop [prefixes]", "dropBracketedPrefixes"},
			{"Drop [suffixes]", "dropBracketedSuffixes"},
			{"Drop emoji icons", "dropEmojiIcons"},
			{"Drop words before name", "dropDecorativeWordsBeforeName"},
			{"Drop words after name", "dropDecorativeWordsAfterName"},
			{"Strip username colours", "stripUsernameColors"},
			{"Strip other colours", "stripNonUsernameColors"},
			{"Collapse duplicates", "collapseDuplicates"},
		};
		String preview = "Alice [Builder]";
		for (String[] toggle : toggles) {
			// Each field is read by reflection before the click and must be flipped in the saved
			// file; a toggle with no third column must keep the previous cleaned text, which stays
			// ★ Alice [Builder] once Show username only is on.
			boolean before = RuleSet.class.getField(toggle[1]).getBoolean(TabCleanupState.get().getEditableRules(null, false));
			click(toggle[0]);
			assertEquals(!before, RuleSet.class.getField(toggle[1]).getBoolean(savedConfig().globalRules), toggle[0]);
			preview = toggle.length > 2 ? toggle[2] : preview;
			assertEquals(preview, detailCard().get(4), toggle[0]);
		}
		// Both nested toggles sit 14 pixels to the right of Show username only.
		assertEquals(widget("Show username only").getX() + 14, widget("Keep leading icon").getX());
		assertEquals(widget("Show username only").getX() + 14, widget("Keep bracketed suffix").getX());
	}

	@Test
	void presetsSetTheirRulesAndResetRestoresEachScope() throws Exception {
		run("join presets.example.net", "modmenu");
		click("Global");
		for (BuiltinPreset preset : BuiltinPreset.values()) {
			// Each preset tile is found by its translated label, and the saved global rules must
			// match that preset's fingerprint.
			click(Component.translatable(preset.translationKey()).getString());
			assertEquals(preset.createRules().fingerprint(), savedConfig().globalRules.fingerprint(), preset.name());
		}
		click("Username only");
		click("Reset");
		assertEquals(BuiltinPreset.MINIMAL_CLEANUP.createRules().fingerprint(), savedConfig().globalRules.fingerprint());

		click("Server");
		click("Name + icon");
		assertEquals(BuiltinPreset.USERNAME_LEADING_ICON.createRules().fingerprint(), savedConfig().serverRules.get("presets.example.net").fingerprint());
		// Reset in server scope removes the server's entry instead of writing defaults, so the
		// global Minimal rules apply and the nested toggle disappears.
		click("Reset");
		assertFalse(savedConfig().serverRules.containsKey("presets.example.net"));
		assertFalse(texts().contains("Keep leading icon"));
	}

	@Test
	void scopeTabsEditTheGlobalOrTheCurrentServersRules() throws Exception {
		run("join Scope.Example.NET", ALICE, "modmenu");
		// When joined, the screen opens on this server's rules, which are saved under the
		// lower-cased address.
		assertTrue(texts().contains("Editing this server's rules"));
		click("Drop [suffixes]");
		assertTrue(savedConfig().serverRules.get("scope.example.net").dropBracketedSuffixes);
		assertFalse(savedConfig().globalRules.dropBracketedSuffixes);
		assertTrue(run("tab").startsWith("tab: Alice   "));
		click("Global");
		assertTrue(texts().contains("Editing the global rules"));

		run("key 256", "singleplayer", "modmenu");
		click("Show username only");
		// Rules for an integrated world are saved under the key singleplayer.
		assertTrue(savedConfig().serverRules.get("singleplayer").showUsernameOnly);

		run("key 256", "leave", "modmenu");
		AbstractWidget serverTab = widget("Server");
		// When not connected, the Server tab is inactive: a click prints nothing, not even the
		// click sound, and Enter (257) is refused, so global stays in scope.
		assertFalse(serverTab.active);
		assertEquals("", click("Server"));
		serverTab.setFocused(true);
		assertFalse(serverTab.keyPressed(new KeyEvent(257)));
		assertTrue(texts().contains("Editing the global rules"));
	}

	@Test
	void focusedTilesAndTogglesRunOnEnterOrSpaceAndAreNarrated() throws Exception {
		run("join keys.example.net", "modmenu");
		String tab = "key 258";
		// Key 258 is Tab; the fourth press lands on Show username only, which is narrated with its
		// state.
		assertTrue(run(tab, tab, tab, tab).endsWith("narrator: Server\nnarrator: Show username only OFF\n"));
		// Key 65, a letter, neither acts nor prints anything.
		assertEquals("", run("key 65"));
		// Space (32) flips the focused toggle and plays the click sound.
		assertEquals("sound: ui.button.click\n", run("key 32"));
		assertTrue(savedConfig().serverRules.get("keys.example.net").showUsernameOnly);
		// Four more Tabs land on the same toggle again, now narrated as ON.
		assertTrue(run(tab, tab, tab, tab).endsWith("narrator: Show username only ON\n"));
		assertEquals("sound: ui.button.click\n", run("key 257"));
		assertFalse(savedConfig().serverRules.get("keys.example.net").showUsernameOnly);

		String[] fifteenTabs = new String[15];
		Arrays.fill(fifteenTabs, tab);
		// Fifteen Tabs end on the Name + icon tile, and numpad Enter (335) applies it as this
		// server's rules.
		assertTrue(run(fifteenTabs).endsWith("narrator: Name + icon\n"));
		assertEquals("sound: ui.button.click\n", run("key 335"));
		assertEquals(BuiltinPreset.USERNAME_LEADING_ICON.createRules().fingerprint(), savedConfig().serverRules.get("keys.example.net").fingerprint());
	}
}
