/*
 * Holds the single shared client state that turns a player's tab-list name into its cleaned form.
 * cleanDisplayName picks the rules for the current server key, or the global rules when there is
 * no key, and caches each result in a bounded least-recently-used map keyed by player, name and
 * rules. The methods that change rules through presets, resets or saves clear that cache. Preview
 * entries come from the live player list first, which is also saved to the config as snapshots,
 * then from those saved snapshots, then from built-in samples.
 */
package com.fentanix.tabcleanup.client;

import com.fentanix.tabcleanup.config.BuiltinPreset;
import com.fentanix.tabcleanup.config.PreviewEntrySnapshot;
import com.fentanix.tabcleanup.config.PreviewSamples;
import com.fentanix.tabcleanup.config.RuleSet;
import com.fentanix.tabcleanup.config.TabCleanupConfigManager;
import com.fentanix.tabcleanup.config.TabPreviewEntry;
import com.fentanix.tabcleanup.logic.TabNameSanitizer;
import com.fentanix.tabcleanup.model.TabCleanupResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public final class TabCleanupState {
	private static final int MAX_CACHE_ENTRIES = 256;
	private static final TabCleanupState INSTANCE = new TabCleanupState();

	private final TabCleanupConfigManager configManager = new TabCleanupConfigManager();
	private final TabNameSanitizer sanitizer = new TabNameSanitizer();
	/**
	 * The third constructor argument makes iteration follow access order, so get moves an entry to
	 * the end and removeEldestEntry drops the least recently used entry once a 257th one is put.
	 */
	private final Map<CacheKey, Component> cleanedNameCache = new LinkedHashMap<>(128, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<CacheKey, Component> eldest) {
			return size() > MAX_CACHE_ENTRIES;
		}
	};

	private TabCleanupState() {
	}

	public static TabCleanupState get() {
		return INSTANCE;
	}

	public Component cleanDisplayName(PlayerInfo info, Component original) {
		String serverKey = getActiveServerKey();
		// Any non-blank key selects server rules here; because getRulesCopy goes through
		// getEditableRules, the first lookup for a new server adds an in-memory copy of the global
		// rules for it.
		boolean serverScope = serverKey != null && !serverKey.isBlank();
		RuleSet rules = configManager.getRulesCopy(serverKey, serverScope);
		// The string of the component's flattened parts separates names whose text or parts
		// differ, and the rules fingerprint separates results made under different rule settings.
		CacheKey key = new CacheKey(info.getProfile().id(), fingerprint(original), rules.fingerprint());

		// The lock is not held while sanitizing, so two threads missing the same key may both
		// compute it; the later put replaces the earlier entry.
		synchronized (cleanedNameCache) {
			Component cached = cleanedNameCache.get(key);
			if (cached != null) {
				return cached;
			}
		}

		Component cleaned = sanitizer.sanitize(original, info.getProfile().name(), rules).cleanedComponent();
		synchronized (cleanedNameCache) {
			cleanedNameCache.put(key, cleaned);
		}
		return cleaned;
	}

	public RuleSet getEditableRules(@Nullable String serverKey, boolean serverScope) {
		return configManager.getEditableRules(serverKey, serverScope);
	}

	/**
	 * The cache is cleared only after the write; if save throws IllegalStateException on an I/O
	 * failure, the cache stays as it was.
	 */
	public void saveRules() {
		configManager.save();
		synchronized (cleanedNameCache) {
			cleanedNameCache.clear();
		}
	}

	public void applyPreset(@Nullable String serverKey, boolean serverScope, BuiltinPreset preset) {
		configManager.applyPreset(serverKey, serverScope, preset);
		synchronized (cleanedNameCache) {
			cleanedNameCache.clear();
		}
	}

	public void resetRules(@Nullable String serverKey, boolean serverScope) {
		configManager.resetRules(serverKey, serverScope);
		synchronized (cleanedNameCache) {
			cleanedNameCache.clear();
		}
	}

	/**
	 * While players are listed, each call also rewrites the saved snapshots and writes the config
	 * file, so the preview can fall back to them after disconnecting.
	 */
	public List<TabPreviewEntry> getPreviewEntries() {
		List<TabPreviewEntry> liveEntries = collectLiveEntries();
		if (!liveEntries.isEmpty()) {
			List<PreviewEntrySnapshot> snapshots = liveEntries.stream()
				.map(entry -> PreviewEntrySnapshot.of(entry.username(), entry.displayName()))
				.toList();
			configManager.updateCachedPreviewEntries(snapshots);
			return liveEntries;
		}

		List<PreviewEntrySnapshot> cachedEntries = configManager.getCachedPreviewEntries();
		if (!cachedEntries.isEmpty()) {
			return cachedEntries.stream().map(PreviewEntrySnapshot::toPreviewEntry).toList();
		}

		return PreviewSamples.entries();
	}

	public boolean hasLiveEntries() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.player != null
			&& minecraft.player.connection != null
			&& !minecraft.player.connection.getListedOnlinePlayers().isEmpty();
	}

	public TabCleanupResult preview(TabPreviewEntry entry, @Nullable String serverKey, boolean serverScope) {
		RuleSet rules = configManager.getRulesCopy(serverKey, serverScope);
		return sanitizer.sanitize(entry.displayName(), entry.username(), rules);
	}

	public @Nullable String getActiveServerKey() {
		Minecraft minecraft = Minecraft.getInstance();
		// Every integrated-server world shares the one singleplayer key; remote servers use the
		// lowercased address, so differently cased addresses share rules; null makes callers fall
		// back to the global rules.
		if (minecraft.hasSingleplayerServer()) {
			return "singleplayer";
		}

		ServerData currentServer = minecraft.getCurrentServer();
		if (currentServer == null || currentServer.ip == null || currentServer.ip.isBlank()) {
			return null;
		}

		return currentServer.ip.toLowerCase(Locale.ROOT);
	}

	private List<TabPreviewEntry> collectLiveEntries() {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.player == null || minecraft.player.connection == null) {
			return List.of();
		}

		List<TabPreviewEntry> entries = new ArrayList<>();
		// The reversed comparator puts the highest tab-list order first.
		for (PlayerInfo info : minecraft.player.connection.getListedOnlinePlayers().stream()
			.sorted(Comparator.comparingInt(PlayerInfo::getTabListOrder).reversed())
			.toList()) {
			entries.add(new TabPreviewEntry(
				info.getProfile().id(),
				info.getProfile().name(),
				sanitizer.stripLegacyFormattingCodes(VanillaTabNameResolver.getBaseDisplayName(info))
			));
		}

		return entries;
	}

	private String fingerprint(Component component) {
		return component.toFlatList().toString();
	}

	private record CacheKey(UUID playerId, String displayFingerprint, int rulesFingerprint) {
	}
}
