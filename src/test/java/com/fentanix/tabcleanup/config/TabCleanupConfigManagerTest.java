/*
 * Exercises the config manager on a file in a fresh temp folder for each test: the fallback to
 * Minimal for missing or broken files, the backup of a file that fails to load, server rules
 * seeded from global, presets and resets saved per scope, and the ten-entry snapshot cache. Checks
 * made through a new manager read the file again, so the value has gone through save and load.
 */
package com.fentanix.tabcleanup.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TabCleanupConfigManagerTest {
	/**
	 * Fingerprint of the Minimal cleanup preset, which the fallbacks here must equal.
	 */
	private static final int MINIMAL = BuiltinPreset.MINIMAL_CLEANUP.createRules().fingerprint();

	@TempDir
	Path gameDir;
	private Path file;

	@BeforeEach
	void pointTheLoaderAtTheTempFolder() {
		// The stub FabricLoader takes the config folder from this property, so it must be set
		// before any manager is created.
		System.setProperty("fabric.gameDir", gameDir.toString());
		file = gameDir.resolve("config/tabcleanup.json");
	}

	@Test
	void unreadableOrNullPartsFallBackToDefaults() throws Exception {
		assertEquals(MINIMAL, new TabCleanupConfigManager().getRulesCopy(null, false).fingerprint());
		Files.createDirectories(file.getParent());
		// Empty, malformed, non-object and all-null files each give Minimal rules and no
		// snapshots; saving afterwards writes a.example, so the lookup with true created that
		// server's entry.
		for (String json : List.of("", "{not json", "[1]", "{\"globalRules\": null, \"serverRules\": null, \"cachedPreviewEntries\": null}")) {
			Files.writeString(file, json);
			TabCleanupConfigManager manager = new TabCleanupConfigManager();
			assertEquals(MINIMAL, manager.getRulesCopy("a.example", true).fingerprint(), json);
			assertTrue(manager.getCachedPreviewEntries().isEmpty(), json);
			manager.save();
			assertTrue(Files.readString(file).contains("\"a.example\""), json);
		}
		// The backup holds [1]: the all-null file parses, so it did not replace the backup.
		assertEquals("[1]", Files.readString(gameDir.resolve("config/tabcleanup.json.bak")));
	}

	@Test
	void serverRulesAreCopiedFromGlobalOnFirstUseThenKeptApart() {
		TabCleanupConfigManager manager = new TabCleanupConfigManager();
		manager.getEditableRules(null, false).stripUsernameColors = true;
		// The server entry is copied from global on first use, so it carries the
		// stripUsernameColors value just set.
		RuleSet server = manager.getEditableRules("a.example", true);
		assertTrue(server.stripUsernameColors);

		manager.getEditableRules(null, false).stripUsernameColors = false;
		server.dropBracketedSuffixes = true;
		// After the copy, changes on either side stay apart, and false as the flag reads the
		// global rules whatever the address.
		assertTrue(manager.getRulesCopy("a.example", true).stripUsernameColors);
		assertFalse(manager.getRulesCopy(null, false).dropBracketedSuffixes);
		assertFalse(manager.getRulesCopy("b.example", true).dropBracketedSuffixes);
		assertFalse(manager.getRulesCopy("a.example", false).dropBracketedSuffixes);
	}

	@Test
	void presetsAndResetsAreSavedPerScope() {
		TabCleanupConfigManager manager = new TabCleanupConfigManager();
		manager.applyPreset(null, false, BuiltinPreset.USERNAME_LEADING_ICON);
		manager.applyPreset("a.example", true, BuiltinPreset.USERNAME_ONLY);
		// A new manager reads the file, so each preset was saved as soon as it was applied.
		TabCleanupConfigManager reloaded = new TabCleanupConfigManager();
		assertEquals(BuiltinPreset.USERNAME_LEADING_ICON.createRules().fingerprint(), reloaded.getRulesCopy(null, false).fingerprint());
		assertEquals(BuiltinPreset.USERNAME_ONLY.createRules().fingerprint(), reloaded.getRulesCopy("a.example", true).fingerprint());

		// Resetting the server drops its own rules, so it reads the global Name + icon preset
		// again; resetting global gives Minimal.
		manager.resetRules("a.example", true);
		assertEquals(BuiltinPreset.USERNAME_LEADING_ICON.createRules().fingerprint(), new TabCleanupConfigManager().getRulesCopy("a.example", true).fingerprint());
		manager.resetRules(null, false);
		assertEquals(MINIMAL, new TabCleanupConfigManager().getRulesCopy(null, false).fingerprint());
	}

	@Test
	void keepsTheFirstTenPreviewSnapshotsAcrossRestarts() {
		// Twelve snapshots are offered, and only the first ten, P0 to P9, survive a reload.
		new TabCleanupConfigManager().updateCachedPreviewEntries(IntStream.range(0, 12)
			.mapToObj(index -> new PreviewEntrySnapshot("P" + index, "[VIP] P" + index))
			.toList());
		List<PreviewEntrySnapshot> restored = new TabCleanupConfigManager().getCachedPreviewEntries();
		assertEquals(10, restored.size());
		assertEquals("[VIP] P9", restored.get(9).displayText);
	}
}
