/*
 * Mutable set of boolean cleanup flags, all false when constructed, with field-by-field copy
 * helpers and a hash-style fingerprint. Gson reads and writes the public fields in the config
 * file, and the state cache keys on the fingerprint.
 */
package com.fentanix.tabcleanup.config;

import java.util.Objects;

public final class RuleSet {
	public boolean showUsernameOnly;
	public boolean keepBracketedSuffix;
	public boolean keepLeadingIcon;
	public boolean dropBracketedPrefixes;
	public boolean dropBracketedSuffixes;
	public boolean dropEmojiIcons;
	public boolean dropDecorativeWordsBeforeName;
	public boolean dropDecorativeWordsAfterName;
	public boolean stripUsernameColors;
	public boolean stripNonUsernameColors;
	public boolean collapseDuplicates;

	/**
	 * copy, copyFrom and fingerprint each list all eleven flags by hand; a flag added to only some
	 * of them would be lost in copies or ignored by cache keys.
	 */
	public RuleSet copy() {
		RuleSet copy = new RuleSet();
		copy.showUsernameOnly = this.showUsernameOnly;
		copy.keepBracketedSuffix = this.keepBracketedSuffix;
		copy.keepLeadingIcon = this.keepLeadingIcon;
		copy.dropBracketedPrefixes = this.dropBracketedPrefixes;
		copy.dropBracketedSuffixes = this.dropBracketedSuffixes;
		copy.dropEmojiIcons = this.dropEmojiIcons;
		copy.dropDecorativeWordsBeforeName = this.dropDecorativeWordsBeforeName;
		copy.dropDecorativeWordsAfterName = this.dropDecorativeWordsAfterName;
		copy.stripUsernameColors = this.stripUsernameColors;
		copy.stripNonUsernameColors = this.stripNonUsernameColors;
		copy.collapseDuplicates = this.collapseDuplicates;
		return copy;
	}

	/**
	 * Overwrites this object in place, so every holder of this reference, such as the config's
	 * server map, sees the new values.
	 */
	public void copyFrom(RuleSet other) {
		Objects.requireNonNull(other, "other");
		this.showUsernameOnly = other.showUsernameOnly;
		this.keepBracketedSuffix = other.keepBracketedSuffix;
		this.keepLeadingIcon = other.keepLeadingIcon;
		this.dropBracketedPrefixes = other.dropBracketedPrefixes;
		this.dropBracketedSuffixes = other.dropBracketedSuffixes;
		this.dropEmojiIcons = other.dropEmojiIcons;
		this.dropDecorativeWordsBeforeName = other.dropDecorativeWordsBeforeName;
		this.dropDecorativeWordsAfterName = other.dropDecorativeWordsAfterName;
		this.stripUsernameColors = other.stripUsernameColors;
		this.stripNonUsernameColors = other.stripNonUsernameColors;
		this.collapseDuplicates = other.collapseDuplicates;
	}

	/**
	 * Folds the flags in field order with a multiplier of 31, letting int overflow wrap;
	 * Boolean.hashCode gives 1231 for true and 1237 for false, so the same flags always give the
	 * same value, though distinct flag sets can still collide.
	 */
	public int fingerprint() {
		int result = Boolean.hashCode(this.showUsernameOnly);
		result = 31 * result + Boolean.hashCode(this.keepBracketedSuffix);
		result = 31 * result + Boolean.hashCode(this.keepLeadingIcon);
		result = 31 * result + Boolean.hashCode(this.dropBracketedPrefixes);
		result = 31 * result + Boolean.hashCode(this.dropBracketedSuffixes);
		result = 31 * result + Boolean.hashCode(this.dropEmojiIcons);
		result = 31 * result + Boolean.hashCode(this.dropDecorativeWordsBeforeName);
		result = 31 * result + Boolean.hashCode(this.dropDecorativeWordsAfterName);
		result = 31 * result + Boolean.hashCode(this.stripUsernameColors);
		result = 31 * result + Boolean.hashCode(this.stripNonUsernameColors);
		result = 31 * result + Boolean.hashCode(this.collapseDuplicates);
		return result;
	}
}
