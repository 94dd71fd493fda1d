/*
 * Owns the in-memory config, loaded from tabcleanup.json in the Fabric config directory at
 * construction and rewritten whole on each save. All public methods synchronize on the manager, so
 * rule lookups during rendering and edits from the screen run one at a time. Server-scoped calls
 * with a non-blank key use per-server rules, created on demand as a copy of the global rules; all
 * other calls use the global rules.
 */
package com.fentanix.tabcleanup.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TabCleanupConfigManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("tabcleanup");
	private static final Gson GSON = new GsonBuilder()
		.disableHtmlEscaping()
		.setPrettyPrinting()
		.create();
	private static final int MAX_CACHED_PREVIEW_ENTRIES = 10;

	private final Path path;
	private TabCleanupConfig config;

	public TabCleanupConfigManager() {
		this.path = FabricLoader.getInstance().getConfigDir().resolve("tabcleanup.json");
		this.config = load();
	}

	public synchronized RuleSet getEditableRules(String serverKey, boolean serverScope) {
		if (serverScope && serverKey != null && !serverKey.isBlank()) {
			// computeIfAbsent stores the new copy, so later changes to the global rules no longer
			// reach this server.
			return config.serverRules.computeIfAbsent(serverKey, key -> config.globalRules.copy());
		}

		// The live object is returned; callers change it in place, and the change reaches the file
		// only on the next save.
		return config.globalRules;
	}

	public synchronized RuleSet getRulesCopy(String serverKey, boolean serverScope) {
		return getEditableRules(serverKey, serverScope).copy();
	}

	public synchronized void applyPreset(String serverKey, boolean serverScope, BuiltinPreset preset) {
		getEditableRules(serverKey, serverScope).copyFrom(preset.createRules());
		save();
	}

	public synchronized void resetRules(String serverKey, boolean serverScope) {
		if (serverScope && serverKey != null && !serverKey.isBlank()) {
			// Dropping the server entry makes the next lookup copy the current global rules again,
			// rather than restore a preset.
			config.serverRules.remove(serverKey);
		} else {
			config.globalRules.copyFrom(BuiltinPreset.MINIMAL_CLEANUP.createRules());
		}
		save();
	}

	public synchronized List<PreviewEntrySnapshot> getCachedPreviewEntries() {
		return List.copyOf(config.cachedPreviewEntries);
	}

	public synchronized void updateCachedPreviewEntries(List<PreviewEntrySnapshot> entries) {
		config.cachedPreviewEntries.clear();
		// Keeps at most the first ten entries, in the order given, and writes the file
		// immediately.
		config.cachedPreviewEntries.addAll(entries.stream().limit(MAX_CACHED_PREVIEW_ENTRIES).toList());
		save();
	}

	/**
	 * Creates the config directory if needed and serializes the whole config each time; an I/O
	 * error is rethrown unchecked as IllegalStateException.
	 */
	public synchronized void save() {
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				GSON.toJson(config, writer);
			}
		} catch (IOException exception) {
			throw new IllegalStateException("Failed to save Tab Cleanup config", exception);
		}
	}

	private TabCleanupConfig load() {
		if (!Files.exists(path)) {
			return new TabCleanupConfig();
		}

		try (Reader reader = Files.newBufferedReader(path)) {
			TabCleanupConfig loaded = GSON.fromJson(reader, TabCleanupConfig.class);
			// Gson returns null for an empty file, which is then treated like a missing one.
			if (loaded == null) {
				return new TabCleanupConfig();
			}
			// A field written as null in the JSON arrives as null; each is reset to its default so
			// the other methods can assume non-null fields.
			if (loaded.globalRules == null) {
				loaded.globalRules = BuiltinPreset.MINIMAL_CLEANUP.createRules();
			}
			if (loaded.serverRules == null) {
				loaded.serverRules = new LinkedHashMap<>();
			}
			if (loaded.cachedPreviewEntries == null) {
				loaded.cachedPreviewEntries = new ArrayList<>();
			}
			return loaded;
		} catch (IOException | JsonParseException exception) {
			// An unreadable or malformed file yields defaults. It is copied aside first, as the next
			// save overwrites it.
			LOGGER.error("Failed to read Tab Cleanup config {}, using defaults", path, exception);
			try {
				Files.copy(path, path.resolveSibling("tabcleanup.json.bak"), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException copyException) {
				LOGGER.error("Failed to copy Tab Cleanup config {} aside", path, copyException);
			}
			return new TabCleanupConfig();
		}
	}
}
