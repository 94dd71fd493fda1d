/*
 * Unit tests of the tab name sanitizer on literal components: which tokens each rule keeps or
 * drops around the username, colour stripping on each side of it, duplicate collapsing, legacy §
 * codes read into styles, and the fallbacks when the username is missing from the text or blank.
 * The helpers build a fresh RuleSet from flags and flatten a result into the style of each part.
 */
package com.fentanix.tabcleanup.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.tabcleanup.config.BuiltinPreset;
import com.fentanix.tabcleanup.config.RuleSet;
import com.fentanix.tabcleanup.model.TabCleanupResult;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.Test;

class TabNameSanitizerTest {
	private static final String ALICE = "§c[Admin] §e★ ✦ §fAlice §9[Builder] [Staff]";
	private final TabNameSanitizer sanitizer = new TabNameSanitizer();

	private TabCleanupResult clean(String text, String username, RuleSet rules) {
		return sanitizer.sanitize(Component.literal(text), username, rules);
	}

	private String cleaned(String text, String username, RuleSet rules) {
		return clean(text, username, rules).cleanedComponent().getString();
	}

	private static RuleSet rules(Consumer<RuleSet> flags) {
		RuleSet rules = new RuleSet();
		flags.accept(rules);
		return rules;
	}

	private static List<Style> styles(Component component) {
		return component.toFlatList().stream().map(Component::getStyle).toList();
	}

	@Test
	void dropsBracketsIconsAndDecorativeWordsAroundTheName() {
		RuleSet minimal = BuiltinPreset.MINIMAL_CLEANUP.createRules();
		// Minimal drops the prefix bracket, both icons and the words after the name, but keeps the
		// suffix bracket.
		assertEquals("Marlow [Veteran]", cleaned("[Rank] 🛡 Marlow ✦ Globex CEO [Veteran]", "Marlow", minimal));
		assertEquals("Lord Bob", cleaned("Lord Bob the Great", "Bob", rules(r -> r.dropDecorativeWordsAfterName = true)));
		assertEquals("Bob the Great", cleaned("Lord Bob the Great", "Bob", rules(r -> r.dropDecorativeWordsBeforeName = true)));
		// Dropping suffixes removes only the bracketed [CEO]; the bare word CEO stays.
		assertEquals("[Rank] Marlow CEO", cleaned("[Rank] Marlow [CEO] CEO", "Marlow", rules(r -> r.dropBracketedSuffixes = true)));
		// With no flags set, even the » separator is kept.
		assertEquals("Lord » Bob", cleaned("Lord » Bob", "Bob", new RuleSet()));
		assertEquals("Bob", cleaned("Lord » Bob »", "Bob", minimal));
		// A bracket glued to the name is not split off, so it stays.
		assertEquals("Bob[VIP]", cleaned("Bob[VIP]", "Bob", minimal));
		// In Java, lower-casing İ gives two chars, and the username must still be found at Cem.
		assertEquals("Cem [VIP]", cleaned("İstanbul Cem [VIP]", "Cem", minimal));
	}

	@Test
	void usernameOnlyKeepsTheNearestIconAndTheFirstSuffixBracket() {
		// The username is matched without regard to case, and the text's own case is kept.
		assertEquals("Alice", cleaned(ALICE, "alice", BuiltinPreset.USERNAME_ONLY.createRules()));
		// The kept icon is the one nearest the name, ✦ rather than ★.
		assertEquals("✦ Alice", cleaned(ALICE, "Alice", BuiltinPreset.USERNAME_LEADING_ICON.createRules()));
		assertEquals("Alice [Builder]", cleaned(ALICE, "Alice", BuiltinPreset.USERNAME_BRACKETED_SUFFIX.createRules()));
		// With Show username only off, this mix keeps the nearest icon and both suffix brackets,
		// while [Admin] and ★ are dropped.
		assertEquals("✦ Alice [Builder] [Staff]", cleaned(ALICE, "Alice", rules(r -> {
			r.dropEmojiIcons = true;
			r.keepLeadingIcon = true;
			r.dropBracketedPrefixes = true;
			r.dropBracketedSuffixes = true;
			r.keepBracketedSuffix = true;
		})));
	}

	@Test
	void stripsUsernameAndOtherColoursApart() {
		Style red = Style.EMPTY.applyLegacyFormat(ChatFormatting.RED);
		Style white = Style.EMPTY.applyLegacyFormat(ChatFormatting.WHITE);
		Component name = clean("§c[Admin] §fAlice", "Alice", rules(r -> r.stripUsernameColors = true)).cleanedComponent();
		// The flat parts are [Admin], the space and Alice, and each flag clears colour on one side
		// only.
		assertEquals(List.of(red, Style.EMPTY, Style.EMPTY), styles(name));
		name = clean("§c[Admin] §fAlice", "Alice", rules(r -> r.stripNonUsernameColors = true)).cleanedComponent();
		assertEquals(List.of(Style.EMPTY, Style.EMPTY, white), styles(name));
	}

	@Test
	void collapsesRepeatedTagsOnTheSameSideOnly() {
		// [vip] and [ VIP ] count as repeats of [VIP] before the name, the suffix [VIP] on the
		// other side stays, and the empty brackets are not collapsed.
		assertEquals("[VIP] Nova [VIP] [] []", cleaned("[VIP] [vip] Nova [VIP] [ VIP ] [] []", "Nova", rules(r -> r.collapseDuplicates = true)));
		assertEquals("[VIP] Nova ✦ ✦", cleaned("[VIP] Nova ✦ ✦", "Nova", new RuleSet()));
		assertEquals("Nova ✦", cleaned("Nova ✦ ✦", "Nova", rules(r -> r.collapseDuplicates = true)));
	}

	@Test
	void readsLegacyCodesIncludingTheHexFormAndReset() {
		Style base = Style.EMPTY.withInsertion("Bob").withClickEvent(new ClickEvent("/msg Bob"));
		// §l sets bold, the §x run with six digit codes of either case sets FF0080, §r returns to
		// the component's own style with its insertion and click event, and the unknown §z and the
		// trailing § stay as text.
		Component original = Component.literal("§lBold §x§F§f§0§0§8§0Bob§r plain §z§").setStyle(base).append(" end");
		TabCleanupResult result = sanitizer.sanitize(original, "Bob", new RuleSet());
		assertEquals("Bold Bob plain §z§ end", result.cleanedComponent().getString());
		assertEquals(List.of(base.applyLegacyFormat(ChatFormatting.BOLD), Style.EMPTY, base.withColor(0xFF0080), Style.EMPTY, base, Style.EMPTY, base, base, base, Style.EMPTY, base),
			styles(result.cleanedComponent()));
		// With only two digit codes after §x, no hex colour is read: the x stays as text and the
		// §f codes are removed.
		assertEquals("xBob", cleaned("§x§f§fBob", "Bob", new RuleSet()));
	}

	@Test
	void keepsTheTextWhenTheAnchorIsMissingOrTheUsernameBlank() {
		TabCleanupResult missing = clean("§c[Admin] Someone", "Alice", BuiltinPreset.MINIMAL_CLEANUP.createRules());
		assertFalse(missing.anchored());
		// Without the username in the text, Minimal strips only the codes; Show username only
		// falls back to the username itself.
		assertEquals("[Admin] Someone", missing.cleanedComponent().getString());
		assertEquals("Alice", cleaned("[Admin] Someone", "Alice", BuiltinPreset.USERNAME_ONLY.createRules()));
		// A blank username leaves the text untouched and produces no tokens.
		TabCleanupResult blank = clean("§c[Admin] Alice", " ", BuiltinPreset.USERNAME_ONLY.createRules());
		assertEquals("[Admin] Alice", blank.cleanedComponent().getString());
		assertTrue(blank.tokens().isEmpty());
	}
}
