/*
 * Names four built-in rule presets, each with a translation key for its button, and builds a fresh
 * RuleSet for each on request. Every preset turns on collapseDuplicates. The three username
 * presets show only the username, optionally keeping a leading icon or a bracketed suffix.
 * MINIMAL_CLEANUP, the config default, drops prefixes, emoji icons and decorative words around the
 * name.
 */
package com.fentanix.tabcleanup.config;

public enum BuiltinPreset {
	USERNAME_ONLY("tabcleanup.button.username_only"),
	USERNAME_LEADING_ICON("tabcleanup.button.leading_icon"),
	USERNAME_BRACKETED_SUFFIX("tabcleanup.button.bracketed_suffix"),
	MINIMAL_CLEANUP("tabcleanup.button.minimal_cleanup");

	private final String translationKey;

	BuiltinPreset(final String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return translationKey;
	}

	public RuleSet createRules() {
		// Every flag a case does not set stays false, so copyFrom with a preset fully replaces
		// earlier settings.
		RuleSet rules = new RuleSet();

		switch (this) {
			case USERNAME_ONLY -> {
				rules.showUsernameOnly = true;
				rules.collapseDuplicates = true;
			}
			case USERNAME_LEADING_ICON -> {
				rules.showUsernameOnly = true;
				rules.keepLeadingIcon = true;
				rules.collapseDuplicates = true;
			}
			case USERNAME_BRACKETED_SUFFIX -> {
				rules.showUsernameOnly = true;
				rules.keepBracketedSuffix = true;
				rules.collapseDuplicates = true;
			}
			case MINIMAL_CLEANUP -> {
				rules.dropBracketedPrefixes = true;
				rules.dropEmojiIcons = true;
				rules.dropDecorativeWordsBeforeName = true;
				rules.dropDecorativeWordsAfterName = true;
				rules.collapseDuplicates = true;
			}
		}

		return rules;
	}
}
