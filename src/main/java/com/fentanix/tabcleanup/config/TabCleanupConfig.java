/*
 * Root object Gson maps to the JSON file: global rules defaulting to MINIMAL_CLEANUP, rules per
 * server key in insertion order, and saved preview snapshots.
 */
package com.fentanix.tabcleanup.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TabCleanupConfig {
	public RuleSet globalRules = BuiltinPreset.MINIMAL_CLEANUP.createRules();
	public Map<String, RuleSet> serverRules = new LinkedHashMap<>();
	public List<PreviewEntrySnapshot> cachedPreviewEntries = new ArrayList<>();
}
