/*
 * Cleans a player's tab-list name: legacy section-sign codes are first turned into component
 * styles, then the text is flattened into one styled entry per UTF-16 char and the username is
 * located case-insensitively. The text before and after the name is lexed into tokens, and the
 * rules mark which tokens to keep. A separator survives only if kept non-separators lie on both
 * sides of it. The survivors are rebuilt into a component, with their original styles kept or
 * stripped. No state is held between calls, and legacy stripping must run before flattening so
 * that token offsets and styled chars line up.
 */
package com.fentanix.tabcleanup.logic;

import com.fentanix.tabcleanup.config.RuleSet;
import com.fentanix.tabcleanup.model.TabCleanupResult;
import com.fentanix.tabcleanup.model.TabToken;
import com.fentanix.tabcleanup.model.TokenKind;
import com.fentanix.tabcleanup.model.TokenRole;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntPredicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class TabNameSanitizer {
    /**
     * The boolean in the result is false on every path that fails to locate the username and true
     * once it is found, and the last argument is always the plain text that was searched.
     */
    public TabCleanupResult sanitize(Component original, String username, RuleSet rules) {
        if (username == null || username.isBlank()) {
            Component sanitizedOriginal = stripLegacyFormattingCodes(original);
            return new TabCleanupResult(sanitizedOriginal, List.of(), false, sanitizedOriginal.getString());
        }

        Component legacyStrippedOriginal = stripLegacyFormattingCodes(original);
        List<StyledChar> styledChars = flatten(legacyStrippedOriginal);
        if (styledChars.isEmpty()) {
            // With no visible text there is nothing to anchor on, so username-only mode shows the
            // bare name and the other mode returns the restyled input unchanged.
            return new TabCleanupResult(rules.showUsernameOnly ? Component.literal(username) : legacyStrippedOriginal, List.of(), false, legacyStrippedOriginal.getString());
        }

        // originalText holds exactly one char per StyledChar, so every token offset below indexes
        // styledChars directly.
        String originalText = toString(styledChars);
        // This is the first case-insensitive match. It compares char by char, so the offset is an
        // index into originalText even where a lowercase form is longer, and it does not depend on
        // the default locale's case rules.
        int anchorStart = findAnchor(originalText, username);
        if (anchorStart < 0) {
            Component fallback = rules.showUsernameOnly ? Component.literal(username) : legacyStrippedOriginal;
            return new TabCleanupResult(fallback, List.of(), false, originalText);
        }

        // regionMatches compares char by char, so the matched span in originalText is exactly
        // username.length() chars long.
        int anchorEnd = anchorStart + username.length();
        List<WorkingToken> workingTokens = new ArrayList<>();
        // Tokens are added in source order (prefix, name, suffix), and both postProcess and the
        // spacing check below depend on that order.
        workingTokens.addAll(lexSide(originalText, 0, anchorStart, true));
        workingTokens.add(new WorkingToken(anchorStart, anchorEnd, TokenKind.USERNAME, TokenRole.USERNAME));
        workingTokens.addAll(lexSide(originalText, anchorEnd, originalText.length(), false));

        applyRules(workingTokens, originalText, rules);
        List<WorkingToken> kept = postProcess(workingTokens);

        // The debug list includes dropped tokens with their keep flag, so every rule decision
        // stays visible.
        List<TabToken> debugTokens = workingTokens.stream().map(token -> new TabToken(token.kind, token.role, token.text(originalText), token.keep)).toList();
        if (kept.isEmpty()) {
            return new TabCleanupResult(Component.literal(username), debugTokens, true, originalText);
        }

        MutableComponent cleaned = Component.empty();
        WorkingToken previous = null;
        for (WorkingToken token : kept) {
            // The gap also spans any dropped tokens, so "A [x] B" with "[x]" dropped still gets
            // one space, while kept tokens that touch in the source, as in "Steve!", stay joined.
            if (previous != null && hasWhitespaceBetween(originalText, previous.end, token.start)) {
                cleaned.append(" ");
            }
            boolean stripStyle = token.role == TokenRole.USERNAME ? rules.stripUsernameColors : rules.stripNonUsernameColors;
            cleaned.append(buildTokenComponent(styledChars, token, stripStyle));
            previous = token;
        }
        return new TabCleanupResult(cleaned, debugTokens, true, originalText);
    }

    public Component stripLegacyFormattingCodes(Component original) {
        MutableComponent rebuilt = Component.empty();
        // Non-literal contents may not collapse to a string, so their rendered getString() text is
        // used instead.
        for (Component piece : original.toFlatList()) {
            String text = Optional.ofNullable(piece.tryCollapseToString()).orElse(piece.getString());
            appendNormalizedPiece(rebuilt, text, piece.getStyle());
        }
        return rebuilt;
    }

    /**
     * Style changes are cumulative: each code is applied on top of the current style, and a reset
     * code returns to the piece's base style with only its non-colour attributes kept. A '§' in
     * the last position, or one followed by an unknown code char, is kept as literal text.
     */
    private void appendNormalizedPiece(MutableComponent rebuilt, String text, Style baseStyle) {
        if (text.isEmpty()) {
            return;
        }

        StringBuilder buffer = new StringBuilder(text.length());
        Style currentStyle = baseStyle;
        int index = 0;
        while (index < text.length()) {
            char current = text.charAt(index);
            if (current == ChatFormatting.PREFIX_CODE && index + 1 < text.length()) {
                LegacyHexColor hexColor = tryParseLegacyHexColor(text, index, baseStyle);
                if (hexColor != null) {
                    // The buffered text is flushed first so it keeps the style that was active
                    // before this code.
                    appendStyledSegment(rebuilt, buffer, currentStyle);
                    currentStyle = hexColor.style();
                    index += hexColor.length();
                    continue;
                }

                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(index + 1));
                if (formatting != null) {
                    appendStyledSegment(rebuilt, buffer, currentStyle);
                    currentStyle = formatting == ChatFormatting.RESET
                        ? resetLegacyStyle(baseStyle)
                        : currentStyle.applyLegacyFormat(formatting);
                    index += 2;
                    continue;
                }
            }

            buffer.append(current);
            index++;
        }

        appendStyledSegment(rebuilt, buffer, currentStyle);
    }

    private void appendStyledSegment(MutableComponent rebuilt, StringBuilder buffer, Style style) {
        if (buffer.isEmpty()) {
            return;
        }
        rebuilt.append(Component.literal(buffer.toString()).setStyle(style));
        buffer.setLength(0);
    }

    private LegacyHexColor tryParseLegacyHexColor(String text, int start, Style baseStyle) {
        // The 'x' marker is case-insensitive, and the full code needs 14 chars, so index start +
        // 13 must exist.
        if (Character.toLowerCase(text.charAt(start + 1)) != 'x' || start + 13 >= text.length()) {
            return null;
        }

        int rgb = 0;
        for (int index = 0; index < 6; index++) {
            int markerIndex = start + 2 + index * 2;
            int digitIndex = markerIndex + 1;
            // The layout is '§x' followed by six '§'+digit pairs, and any gap in that pattern
            // makes the whole sequence fall back to ordinary single-code handling.
            if (text.charAt(markerIndex) != ChatFormatting.PREFIX_CODE) {
                return null;
            }
            int digit = Character.digit(text.charAt(digitIndex), 16);
            if (digit < 0) {
                return null;
            }
            // Each hex digit adds four bits, so "§x§f§f§0§0§0§0" builds 0xFF0000 after six steps.
            rgb = (rgb << 4) | digit;
        }

        // The colour is applied to a reset style, so any bold or italic set earlier in the piece
        // does not carry past a hex colour.
        return new LegacyHexColor(resetLegacyStyle(baseStyle).withColor(rgb), 14);
    }

    /**
     * Copies only click, hover, insertion, font and shadow colour from the base style, so colour
     * and text decorations are cleared.
     */
    private Style resetLegacyStyle(Style baseStyle) {
        Style reset = Style.EMPTY;
        if (baseStyle.getClickEvent() != null) {
            reset = reset.withClickEvent(baseStyle.getClickEvent());
        }
        if (baseStyle.getHoverEvent() != null) {
            reset = reset.withHoverEvent(baseStyle.getHoverEvent());
        }
        if (baseStyle.getInsertion() != null) {
            reset = reset.withInsertion(baseStyle.getInsertion());
        }
        if (baseStyle.getFont() != null) {
            reset = reset.withFont(baseStyle.getFont());
        }
        if (baseStyle.getShadowColor() != null) {
            reset = reset.withShadowColor(baseStyle.getShadowColor());
        }
        return reset;
    }

    private record LegacyHexColor(Style style, int length) {
    }

    /**
     * Every char gets its source piece's style, and surrogate pairs take two entries, which keeps
     * list indices equal to String indices.
     */
    private List<StyledChar> flatten(Component component) {
        List<StyledChar> result = new ArrayList<>();
        for (Component piece : component.toFlatList()) {
            String text = Optional.ofNullable(piece.tryCollapseToString()).orElse(piece.getString());
            Style style = piece.getStyle();
            for (int index = 0; index < text.length(); index++) {
                result.add(new StyledChar(text.charAt(index), style));
            }
        }
        return result;
    }

    private String toString(List<StyledChar> chars) {
        StringBuilder builder = new StringBuilder(chars.size());
        for (StyledChar styledChar : chars) {
            builder.append(styledChar.value);
        }
        return builder.toString();
    }

    /**
     * Returns the first case-insensitive match by trying each start offset in turn. A blank
     * username never reaches here, because sanitize returns earlier.
     */
    private int findAnchor(String text, String username) {
        for (int start = 0; start + username.length() <= text.length(); start++) {
            if (text.regionMatches(true, start, username, 0, username.length())) {
                return start;
            }
        }
        return -1;
    }

    /**
     * Offsets are absolute in source, and end bounds the side so no token can cross into the
     * username span.
     */
    private List<WorkingToken> lexSide(String source, int start, int end, boolean prefixSide) {
        List<WorkingToken> result = new ArrayList<>();
        int index = start;
        while (index < end) {
            int codePoint = source.codePointAt(index);
            if (Character.isWhitespace(codePoint)) {
                index += Character.charCount(codePoint);
                continue;
            }

            int tokenStart = index;
            TokenKind kind;
            if (codePoint == '[') {
                // A bracket token runs to the first ']' before end and may contain spaces, so
                // "[Mod Team]" is one token, while an unclosed '[' becomes a one-char separator.
                int close = source.indexOf(']', index + 1);
                if (close >= 0 && close < end) {
                    index = close + 1;
                    kind = TokenKind.BRACKETED;
                } else {
                    index += Character.charCount(codePoint);
                    kind = TokenKind.SEPARATOR;
                }
            } else if (isEmoji(codePoint)) {
                // An emoji run also absorbs U+FE0F variation selectors. Other joiners are not
                // emoji or word code points, so they fall into separator tokens and split the run.
                index = consumeWhile(source, index, end, this::isEmojiLikeContinuation);
                kind = TokenKind.EMOJI;
            } else if (isWord(codePoint)) {
                index = consumeWhile(source, index, end, this::isWord);
                kind = TokenKind.WORD;
            } else {
                // A separator run stops at whitespace, a word or emoji code point, or '[', so a
                // following bracket group is still recognised.
                index = consumeWhile(source, index, end, next -> !Character.isWhitespace(next) && !isWord(next) && !isEmoji(next) && next != '[');
                kind = TokenKind.SEPARATOR;
            }

            TokenRole role = roleFor(kind, prefixSide);
            result.add(new WorkingToken(tokenStart, index, kind, role));
        }
        return result;
    }

    private int consumeWhile(String source, int start, int end, IntPredicate predicate) {
        int index = start;
        while (index < end) {
            int codePoint = source.codePointAt(index);
            if (!predicate.test(codePoint)) {
                break;
            }
            index += Character.charCount(codePoint);
        }
        return index;
    }

    private TokenRole roleFor(TokenKind kind, boolean prefixSide) {
        return switch (kind) {
            case USERNAME -> TokenRole.USERNAME;
            case BRACKETED -> prefixSide ? TokenRole.PREFIX_BRACKETED : TokenRole.SUFFIX_BRACKETED;
            case EMOJI -> prefixSide ? TokenRole.PREFIX_EMOJI : TokenRole.SUFFIX_EMOJI;
            case WORD -> prefixSide ? TokenRole.PREFIX_WORD : TokenRole.SUFFIX_WORD;
            case SEPARATOR -> prefixSide ? TokenRole.PREFIX_SEPARATOR : TokenRole.SUFFIX_SEPARATOR;
        };
    }

    private void applyRules(List<WorkingToken> tokens, String source, RuleSet rules) {
        // leadingIcon ends up as the last prefix emoji, the one nearest the name, while
        // bracketedSuffix is the first suffix bracket group.
        WorkingToken leadingIcon = null;
        WorkingToken bracketedSuffix = null;
        for (WorkingToken token : tokens) {
            if (token.role == TokenRole.PREFIX_EMOJI) {
                leadingIcon = token;
            }
            if (bracketedSuffix == null && token.role == TokenRole.SUFFIX_BRACKETED) {
                bracketedSuffix = token;
            }
        }

        if (rules.showUsernameOnly) {
            // In username-only mode every separator and other token is dropped, except the two
            // optional single tokens picked above.
            for (WorkingToken token : tokens) {
                token.keep = token.role == TokenRole.USERNAME
                    || (rules.keepLeadingIcon && token == leadingIcon)
                    || (rules.keepBracketedSuffix && token == bracketedSuffix);
            }
            return;
        }

        for (WorkingToken token : tokens) {
            token.keep = switch (token.role) {
                case USERNAME -> true;
                case PREFIX_BRACKETED -> !rules.dropBracketedPrefixes;
                // keepBracketedSuffix here keeps every suffix bracket group, not only the first.
                case SUFFIX_BRACKETED -> rules.keepBracketedSuffix || !rules.dropBracketedSuffixes;
                case PREFIX_WORD -> !rules.dropDecorativeWordsBeforeName;
                case SUFFIX_WORD -> !rules.dropDecorativeWordsAfterName;
                case PREFIX_EMOJI, SUFFIX_EMOJI -> !rules.dropEmojiIcons;
                case PREFIX_SEPARATOR, SUFFIX_SEPARATOR -> true;
            };
        }

        // This overrides dropEmojiIcons for the single nearest prefix emoji only.
        if (rules.keepLeadingIcon && leadingIcon != null) {
            leadingIcon.keep = true;
        }

        // The first occurrence wins, and the key includes the role, so "VIP" before and after the
        // name are both kept. Brackets are ignored in the comparison, so "[VIP] [vip] Steve" drops
        // the second group.
        if (rules.collapseDuplicates) {
            Set<String> seen = new HashSet<>();
            for (WorkingToken token : tokens) {
                if (!token.keep || token.kind == TokenKind.USERNAME || token.kind == TokenKind.SEPARATOR) {
                    continue;
                }
                String normalized = normalize(token.normalizedText(source));
                if (normalized.isBlank()) {
                    continue;
                }
                String key = token.role.name() + ":" + normalized;
                if (!seen.add(key)) {
                    token.keep = false;
                }
            }
        }
    }

    /**
     * A kept separator survives only if some kept non-separator exists anywhere on each side, so a
     * trailing "|" after the name, or one whose only neighbour was dropped, disappears.
     */
    private List<WorkingToken> postProcess(List<WorkingToken> tokens) {
        List<WorkingToken> kept = new ArrayList<>();
        for (int index = 0; index < tokens.size(); index++) {
            WorkingToken token = tokens.get(index);
            if (!token.keep) {
                continue;
            }
            if (token.kind == TokenKind.SEPARATOR && (!hasMeaningfulToken(tokens, index, -1) || !hasMeaningfulToken(tokens, index, 1))) {
                continue;
            }
            kept.add(token);
        }
        return kept;
    }

    private boolean hasMeaningfulToken(List<WorkingToken> tokens, int from, int step) {
        for (int index = from + step; index >= 0 && index < tokens.size(); index += step) {
            WorkingToken token = tokens.get(index);
            if (token.keep && token.kind != TokenKind.SEPARATOR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the half-open range [start, end), so adjacent tokens (start == end) never count as
     * spaced.
     */
    private boolean hasWhitespaceBetween(String source, int start, int end) {
        for (int index = start; index < end; index++) {
            if (Character.isWhitespace(source.charAt(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Consecutive chars with equal styles are merged into one literal. With stripStyle every char
     * compares as Style.EMPTY, so the token becomes a single plain literal.
     */
    private Component buildTokenComponent(List<StyledChar> chars, WorkingToken token, boolean stripStyle) {
        MutableComponent result = Component.empty();
        StringBuilder buffer = new StringBuilder();
        Style currentStyle = stripStyle ? Style.EMPTY : chars.get(token.start).style;
        for (int index = token.start; index < token.end; index++) {
            Style style = stripStyle ? Style.EMPTY : chars.get(index).style;
            if (!style.equals(currentStyle)) {
                if (!buffer.isEmpty()) {
                    result.append(Component.literal(buffer.toString()).setStyle(currentStyle));
                    buffer.setLength(0);
                }
                currentStyle = style;
            }
            buffer.append(chars.get(index).value);
        }
        if (!buffer.isEmpty()) {
            result.append(Component.literal(buffer.toString()).setStyle(currentStyle));
        }
        return result;
    }

    private boolean isWord(int codePoint) {
        // Underscore, hyphen and apostrophe keep names like "O'Brien" or "x_y-2" as one WORD
        // token.
        return Character.isLetterOrDigit(codePoint) || codePoint == '_' || codePoint == '-' || codePoint == '\'';
    }

    private boolean isEmoji(int codePoint) {
        // Math and modifier symbols such as '+' or '^' also count, so they lex as EMOJI rather
        // than SEPARATOR, and any non-letter, non-digit code point at or above U+2600 does too.
        return switch (Character.getType(codePoint)) {
            case Character.OTHER_SYMBOL, Character.MATH_SYMBOL, Character.MODIFIER_SYMBOL -> true;
            default -> codePoint >= 0x2600 && !Character.isLetterOrDigit(codePoint);
        };
    }

    private boolean isEmojiLikeContinuation(int codePoint) {
        return isEmoji(codePoint) || codePoint == 0xFE0F;
    }

    private String normalize(String text) {
        // Case is folded with Locale.ROOT and whitespace runs collapse to one space, so "VIP
        // Plus" and "vip plus" give the same key.
        return text.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ").trim();
    }

    /**
     * start is inclusive and end is exclusive, both offsets into the flattened text. keep starts
     * false and is set only by applyRules.
     */
    private static final class WorkingToken {
        private final int start;
        private final int end;
        private final TokenKind kind;
        private final TokenRole role;
        private boolean keep;

        private WorkingToken(int start, int end, TokenKind kind, TokenRole role) {
            this.start = start;
            this.end = end;
            this.kind = kind;
            this.role = role;
        }

        private String text(String source) {
            return source.substring(start, end);
        }

        private String normalizedText(String source) {
            String text = text(source);
            // A bracket token is always closed, so removing its first and last chars leaves just
            // the inner text for comparison.
            if (kind == TokenKind.BRACKETED && text.length() >= 2) {
                return text.substring(1, text.length() - 1);
            }
            return text;
        }
    }

    /**
     * One UTF-16 unit paired with the style of the component piece it came from.
     */
    private static final class StyledChar {
        private final char value;
        private final Style style;

        private StyledChar(char value, Style style) {
            this.value = value;
            this.style = style;
        }
    }
}
