// Stand-in for Minecraft's Style, written for Tab Cleanup's build, tests and launcher: an immutable
// set of parts, each unset (null) or set.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.StringJoiner;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public final class Style {
	public static final Style EMPTY = new Style(new Object[11]);

	private static final String[] NAMES = {"color", "bold", "italic", "underlined", "strikethrough", "obfuscated", "clickEvent", "hoverEvent", "insertion", "font", "shadowColor"};
	private static final int COLOR = 0;
	private static final int BOLD = 1;
	private static final int ITALIC = 2;
	private static final int UNDERLINED = 3;
	private static final int STRIKETHROUGH = 4;
	private static final int OBFUSCATED = 5;
	private static final int CLICK_EVENT = 6;
	private static final int HOVER_EVENT = 7;
	private static final int INSERTION = 8;
	private static final int FONT = 9;
	private static final int SHADOW_COLOR = 10;

	private final Object[] parts;

	private Style(Object[] parts) {
		this.parts = parts;
	}

	private Style with(int part, @Nullable Object value) {
		Object[] changed = parts.clone();
		changed[part] = value;
		return new Style(changed);
	}

	/**
	 * Keeps the int as given, alpha bits included; Minecraft wraps it in a TextColor that keeps
	 * only the low 24 bits.
	 */
	public Style withColor(int rgb) {
		return with(COLOR, rgb);
	}

	public @Nullable ClickEvent getClickEvent() {
		return (ClickEvent) parts[CLICK_EVENT];
	}

	public Style withClickEvent(@Nullable ClickEvent clickEvent) {
		return with(CLICK_EVENT, clickEvent);
	}

	public @Nullable HoverEvent getHoverEvent() {
		return (HoverEvent) parts[HOVER_EVENT];
	}

	public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
		return with(HOVER_EVENT, hoverEvent);
	}

	public @Nullable String getInsertion() {
		return (String) parts[INSERTION];
	}

	public Style withInsertion(@Nullable String insertion) {
		return with(INSERTION, insertion);
	}

	public @Nullable Identifier getFont() {
		return (Identifier) parts[FONT];
	}

	public Style withFont(@Nullable Identifier font) {
		return with(FONT, font);
	}

	public @Nullable Integer getShadowColor() {
		return (Integer) parts[SHADOW_COLOR];
	}

	public Style withShadowColor(@Nullable Integer shadowColor) {
		return with(SHADOW_COLOR, shadowColor);
	}

	/**
	 * A § code: a colour sets the colour and clears the five decorations, a decoration turns on,
	 * reset clears everything.
	 */
	public Style applyLegacyFormat(ChatFormatting formatting) {
		if (!formatting.isColor()) {
			return applyFormat(formatting);
		}
		Object[] changed = parts.clone();
		// Minecraft sets the five decorations to false, which then overrides a parent's. Clearing
		// them to null here lets applyTo inherit the parent's decorations again.
		Arrays.fill(changed, BOLD, OBFUSCATED + 1, null);
		changed[COLOR] = formatting.getColor();
		return new Style(changed);
	}

	/**
	 * What MutableComponent.withStyle(ChatFormatting) applies: the other parts stay as they are.
	 */
	public Style applyFormat(ChatFormatting formatting) {
		return switch (formatting) {
			case RESET -> EMPTY;
			case BOLD -> with(BOLD, true);
			case ITALIC -> with(ITALIC, true);
			case UNDERLINE -> with(UNDERLINED, true);
			case STRIKETHROUGH -> with(STRIKETHROUGH, true);
			case OBFUSCATED -> with(OBFUSCATED, true);
			default -> with(COLOR, formatting.getColor());
		};
	}

	/**
	 * This style's set parts, and the parent's where this leaves one unset.
	 */
	public Style applyTo(Style parent) {
		Object[] merged = parts.clone();
		for (int part = 0; part < merged.length; part++) {
			if (merged[part] == null) {
				merged[part] = parent.parts[part];
			}
		}
		return new Style(merged);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Style style && Arrays.equals(parts, style.parts);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(parts);
	}

	@Override
	public String toString() {
		StringJoiner joiner = new StringJoiner(", ", "{", "}");
		for (int part = 0; part < parts.length; part++) {
			if (parts[part] != null) {
				Object value = part == COLOR || part == SHADOW_COLOR ? String.format("#%06X", parts[part]) : parts[part];
				joiner.add(NAMES[part] + "=" + value);
			}
		}
		return joiner.toString();
	}
}
