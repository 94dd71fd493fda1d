/*
 * Starts the game on a hand-written settings file that sets only some fields, and checks that
 * these are read and the unset fields fall back to defaults.
 */
package com.fentanix.tabcleanup.client;

import static com.fentanix.tabcleanup.TestGame.run;
import static com.fentanix.tabcleanup.TestGame.texts;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.tabcleanup.TestGame;

import org.junit.jupiter.api.Test;

class TabCleanupSettingsFileTest {
	private static final String ALICE = "player Alice §c[Admin] §e★ §fAlice §9[Builder]";

	@Test
	void aHandWrittenSettingsFileIsReadAtStart() throws Exception {
		TestGame.start("{\"globalRules\": {\"showUsernameOnly\": true}, \"serverRules\": {\"files.example.net\": {\"dropBracketedSuffixes\": true}}}");
		// This server's rules only drop suffixes, so [Admin] and the star stay and the global Show
		// username only is not inherited.
		assertTrue(run("join files.example.net", ALICE, "tab").startsWith("tab: [Admin] ★ Alice   "));
		assertTrue(run("join other.example.net", ALICE, "tab").startsWith("tab: Alice   "));
		run("modmenu");
		assertTrue(texts().contains("Keep leading icon"));
	}
}
