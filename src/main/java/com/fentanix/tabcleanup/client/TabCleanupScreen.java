/*
 * A client screen for editing the tab-list cleanup rules, laid out in three columns: original
 * entry names on the left, cleaned names and a detail card for the selected entry in the middle,
 * and rule toggles, a reset tile and preset tiles on the right. Selection, page and scope are
 * fixed for the life of each instance. Every interaction (picking a row, paging, switching scope,
 * toggling a rule, applying a preset, resetting) builds a new instance with the updated values and
 * hands it to setScreen. init then reads entries and rules from the shared TabCleanupState, clamps
 * the requested indices, caches preview results for the page and the selection, and lays out the
 * widgets. extractRenderState draws the panes and rows from those cached values. All coordinates
 * come from helper methods that derive from the screen width and height, so init and rendering
 * agree on where things are.
 */
package com.fentanix.tabcleanup.client;

import com.fentanix.tabcleanup.config.BuiltinPreset;
import com.fentanix.tabcleanup.config.PreviewSamples;
import com.fentanix.tabcleanup.config.RuleSet;
import com.fentanix.tabcleanup.config.TabPreviewEntry;
import com.fentanix.tabcleanup.model.TabCleanupResult;
import com.fentanix.tabcleanup.model.TokenRole;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the parent screen so that Done, and every rebuilt instance, returns to where the player
 * came from.
 */
public final class TabCleanupScreen extends Screen {
    /**
     * Colors are ARGB ints, so the pane, card and row colors whose top byte is below 0xFF draw
     * translucent over the background.
     */
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_MUTED = 0xFFB8B8B8;
    private static final int COLOR_PANE = 0x88202020;
    private static final int COLOR_PANE_HEADER = 0x99303030;
    private static final int COLOR_CARD = 0x70101010;
    private static final int COLOR_CARD_HEADER = 0x902A2A2A;
    private static final int COLOR_WIDGET = 0xA02A2A2A;
    private static final int COLOR_WIDGET_HOVER = 0xB03A3A3A;
    private static final int COLOR_WIDGET_SELECTED = 0xB0465E90;
    private static final int COLOR_WIDGET_BORDER = 0xFF111111;
    private static final int COLOR_PILL_ON = 0xFF6AA8FF;
    private static final int COLOR_PILL_OFF = 0xFF4E4E4E;
    private static final int COLOR_ROW = 0x44303030;
    private static final int COLOR_ROW_ALT = 0x44262626;
    private static final int COLOR_ROW_SELECTED = 0x88608AC7;
    private static final int COLOR_ROW_BORDER = 0xFF9FC5FF;
    private static final int PADDING = 16;
    private static final int GAP = 12;
    private static final int TOP_BAR_Y = 32;
    private static final int CONTENT_TOP = 60;
    private static final int DONE_HEIGHT = 20;
    private static final int DONE_MARGIN = 12;
    /**
     * Number of preset tile rows; presetGridY reserves this many BUTTON_HEIGHT rows at the bottom
     * of the rules pane.
     */
    private static final int PRESET_ROWS = 2;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;
    private static final int TAB_ROW_HEIGHT = 12;
    private static final int TAB_ROW_GAP = 2;
    private static final int RULE_ROW_HEIGHT = 18;
    private static final int RULE_CHILD_INDENT = 14;
    private static final int SECTION_LABEL_HEIGHT = 10;
    private static final int PRESET_BUTTON_HEIGHT = 18;
    private static final int TAB_BUTTON_HEIGHT = 18;
    /**
     * Height reserved at the bottom of the preview pane for the selected-entry card; the cleaned
     * list above it gets whatever height is left.
     */
    private static final int DETAIL_CARD_HEIGHT = 132;
    /**
     * Caps how many distinct token texts previewSummary lists on each of its kept and removed
     * lines.
     */
    private static final int TOKEN_SUMMARY_LIMIT = 4;

    private final @Nullable Screen parent;
    private final TabCleanupState state;
    private final boolean preferredServerScope;
    /**
     * The requested selection and page are only wishes from the caller; init clamps them into
     * selectedEntryIndex and pageIndex.
     */
    private final int requestedSelectionIndex;
    private final int requestedPageIndex;
    private @Nullable String serverKey;
    private boolean serverScope;
    private int selectedEntryIndex;
    private int pageIndex;
    /**
     * Entries per page, computed once in init from the available list height; maxPage,
     * visibleEntries and the row hit tests all divide by it, so it must be set before they run.
     */
    private int entryRows;
    private List<TabPreviewEntry> entries = List.of();
    /**
     * Cleaned components for the current page, in the same order as visibleEntries, computed once
     * in init so rendering does not rerun the cleanup every frame.
     */
    private List<Component> visibleCleanedEntries = List.of();
    /**
     * Cleanup result for the selected entry; it is only assigned in init, so it is null until
     * then.
     */
    private TabCleanupResult previewResult;

    /**
     * Opens on the first entry and first page and prefers server scope; init falls back to global
     * scope when there is no active server key.
     */
    public TabCleanupScreen(@Nullable Screen parent) {
        this(parent, true, 0, 0);
    }

    private TabCleanupScreen(@Nullable Screen parent, boolean preferredServerScope, int requestedSelectionIndex, int requestedPageIndex) {
        super(Component.translatable("tabcleanup.screen.title"));
        this.parent = parent;
        this.state = TabCleanupState.get();
        this.preferredServerScope = preferredServerScope;
        this.requestedSelectionIndex = requestedSelectionIndex;
        this.requestedPageIndex = requestedPageIndex;
    }

    @Override
    protected void init() {
        serverKey = state.getActiveServerKey();
        // Server scope needs both an active server key and the caller's preference, so a rebuilt
        // screen silently drops to global scope when the player is no longer on a server.
        serverScope = serverKey != null && preferredServerScope;

        // Falls back to sample entries when the client has nothing to preview, such as on the
        // title screen.
        entries = state.getPreviewEntries();
        if (entries.isEmpty()) {
            entries = PreviewSamples.entries();
        }

        // Clamps the selection into 0..size-1; the outer max keeps it at 0 even if size - 1 were
        // negative.
        selectedEntryIndex = Math.max(0, Math.min(requestedSelectionIndex, entries.size() - 1));
        // Rows per page is the list height divided by the 14-pixel row pitch, but never fewer than
        // 8. At height 240 the list area is 122-88-8=26 pixels, giving 1 row, so the floor of 8
        // applies. At height 480 it is 266 pixels, giving 19 rows.
        entryRows = Math.max(8, listContentHeight() / (TAB_ROW_HEIGHT + TAB_ROW_GAP));
        // Last zero-based page index; with 25 entries and 8 rows it is 24/8=3, so there are four
        // pages.
        final int maxPage = Math.max(0, (entries.size() - 1) / entryRows);
        pageIndex = Math.max(0, Math.min(requestedPageIndex, maxPage));
        final int firstIndexOnPage = pageIndex * entryRows;
        final int lastIndexOnPage = Math.min(entries.size() - 1, firstIndexOnPage + entryRows - 1);
        // If the selection is not on the current page, it snaps to that page's first row. Paging
        // therefore also moves the selection: with 8 rows, going to page 1 turns selection 3 into
        // 8.
        if (selectedEntryIndex < firstIndexOnPage || selectedEntryIndex > lastIndexOnPage) {
            selectedEntryIndex = firstIndexOnPage;
        }
        // Computed only after the selection is final, so the detail card matches the highlighted
        // row.
        previewResult = state.preview(selectedEntry(), serverKey, serverScope);
        visibleCleanedEntries = visibleEntries().stream()
                .map(entry -> state.preview(entry, serverKey, serverScope).cleanedComponent())
                .toList();

        // Done is a centered 200-pixel vanilla button; every other control is a custom panel
        // widget.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 100, doneY(), 200, DONE_HEIGHT)
                .build());

        final int[] columns = columnWidths();
        final int leftX = PADDING;
        final int centerX = leftX + columns[0] + GAP;
        final int rightX = centerX + columns[1] + GAP;
        final int rightWidth = columns[2];

        // The two scope tabs split the rules column, leaving a 6-pixel gap between them, and sit
        // above the panes on the top bar.
        final int scopeWidth = (rightWidth - 6) / 2;
        // The global tab rebuilds through setScreen directly rather than reopen, because reopen
        // would keep the current scope; selection and page carry over.
        addRenderableWidget(new ActionTileWidget(
                rightX,
                TOP_BAR_Y,
                scopeWidth,
                TAB_BUTTON_HEIGHT,
                Component.translatable("tabcleanup.button.global"),
                !serverScope,
                true,
                () -> minecraft.setScreen(new TabCleanupScreen(parent, false, selectedEntryIndex, pageIndex))));
        final ActionTileWidget serverTab = new ActionTileWidget(
                rightX + scopeWidth + 6,
                TOP_BAR_Y,
                scopeWidth,
                TAB_BUTTON_HEIGHT,
                Component.translatable("tabcleanup.button.server"),
                serverScope,
                true,
                () -> minecraft.setScreen(new TabCleanupScreen(parent, true, selectedEntryIndex, pageIndex)));
        // With no active server key the server tab is inactive, and BasePanelWidget ignores clicks
        // and keys on inactive widgets.
        serverTab.active = serverKey != null;
        addRenderableWidget(serverTab);

        buildNavigationButtons(leftX, columns[0]);
        buildRuleButtons(rightX, rightWidth);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Draws the title, the three pane backgrounds and their contents from cached state, and only
     * then the widgets.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        final int[] columns = columnWidths();
        final int leftX = PADDING;
        final int centerX = leftX + columns[0] + GAP;
        final int rightX = centerX + columns[1] + GAP;
        final int paneHeight = paneHeight();

        graphics.centeredText(this.font, this.title, this.width / 2, 12, COLOR_TEXT);

        drawPane(graphics, leftX, CONTENT_TOP, columns[0], paneHeight, Component.translatable("tabcleanup.screen.section.entries"));
        drawPane(graphics, centerX, CONTENT_TOP, columns[1], paneHeight, Component.translatable("tabcleanup.screen.section.preview"));
        drawPane(graphics, rightX, CONTENT_TOP, columns[2], paneHeight, Component.translatable("tabcleanup.screen.section.rules"));
        // The page counter sits on the left pane's header line, 88 pixels in from its right edge.
        graphics.text(this.font, pageLabel(), leftX + columns[0] - 88, CONTENT_TOP + 8, COLOR_MUTED);

        drawOriginalListPane(graphics, leftX, columns[0]);
        drawPreviewPane(graphics, centerX, columns[1], paneHeight);
        drawRulePane(graphics, rightX, columns[2], paneHeight);

        // Called last so widgets such as toggles and tiles are drawn over the pane fills rather
        // than hidden beneath them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * The arrows only change the page and keep the selection index; init then snaps that selection
     * to the new page's first row, since it is off-page.
     */
    private void buildNavigationButtons(int leftX, int leftWidth) {
        final Button previousEntries = Button.builder(Component.literal("<"), button ->
                reopen(selectedEntryIndex, Math.max(0, pageIndex - 1)))
                .bounds(leftX + PADDING / 2, pageNavY(), 24, BUTTON_HEIGHT)
                .build();
        previousEntries.active = pageIndex > 0;
        addRenderableWidget(previousEntries);

        final Button nextEntries = Button.builder(Component.literal(">"), button ->
                reopen(selectedEntryIndex, Math.min(maxPage(), pageIndex + 1)))
                .bounds(leftX + leftWidth - 32, pageNavY(), 24, BUTTON_HEIGHT)
                .build();
        nextEntries.active = pageIndex < maxPage();
        addRenderableWidget(nextEntries);
    }

    private void buildRuleButtons(int rightX, int rightWidth) {
        // The toggles below write straight into this RuleSet object and then call saveRules, so it
        // must be the same instance the state persists.
        final RuleSet rules = state.getEditableRules(serverKey, serverScope);
        final int innerX = rightX + PADDING / 2;
        final int innerWidth = rightWidth - PADDING;

        // Toggles stack downward from rulesTopY; each addRuleToggle call returns the y for the
        // next row, 22 pixels lower.
        int toggleY = rulesTopY();
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.show_username_only", rules.showUsernameOnly, value -> rules.showUsernameOnly = value);
        // The two indented child options only appear while username-only is on, which shifts every
        // later toggle down by two rows.
        if (rules.showUsernameOnly) {
            toggleY = addRuleToggle(innerX + RULE_CHILD_INDENT, toggleY, innerWidth - RULE_CHILD_INDENT, "tabcleanup.rule.keep_leading_icon", rules.keepLeadingIcon, value -> rules.keepLeadingIcon = value);
            toggleY = addRuleToggle(innerX + RULE_CHILD_INDENT, toggleY, innerWidth - RULE_CHILD_INDENT, "tabcleanup.rule.keep_bracketed_suffix", rules.keepBracketedSuffix, value -> rules.keepBracketedSuffix = value);
        }
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.drop_bracketed_prefixes", rules.dropBracketedPrefixes, value -> rules.dropBracketedPrefixes = value);
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.drop_bracketed_suffixes", rules.dropBracketedSuffixes, value -> rules.dropBracketedSuffixes = value);
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.drop_emoji_icons", rules.dropEmojiIcons, value -> rules.dropEmojiIcons = value);
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.drop_words_before", rules.dropDecorativeWordsBeforeName, value -> rules.dropDecorativeWordsBeforeName = value);
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.drop_words_after", rules.dropDecorativeWordsAfterName, value -> rules.dropDecorativeWordsAfterName = value);
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.strip_username_colors", rules.stripUsernameColors, value -> rules.stripUsernameColors = value);
        toggleY = addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.strip_non_username_colors", rules.stripNonUsernameColors, value -> rules.stripNonUsernameColors = value);
        // The last returned y is not needed because the reset and preset tiles are placed from the
        // pane bottom upward, not below the toggles.
        addRuleToggle(innerX, toggleY, innerWidth, "tabcleanup.rule.collapse_duplicates", rules.collapseDuplicates, value -> rules.collapseDuplicates = value);

        // Two columns with an 8-pixel gap; with innerWidth 150 each tile is 71 wide and the second
        // column starts at innerX+79, ending exactly at innerX+150.
        final int presetWidth = (innerWidth - BUTTON_GAP * 2) / 2;
        final int presetY = presetGridY();
        // The full-width reset tile sits above the preset grid, and resetting applies only to the
        // current scope's rules.
        addRenderableWidget(new ActionTileWidget(
                innerX,
                resetButtonY(),
                innerWidth,
                PRESET_BUTTON_HEIGHT,
                Component.translatable("tabcleanup.button.reset"),
                false,
                false,
                () -> {
                    state.resetRules(serverKey, serverScope);
                    reopen(selectedEntryIndex, pageIndex);
                }));

        // Second row is offset by one 18-pixel tile plus a 4-pixel gap, so the grid spans 40
        // pixels and ends 8 pixels above the pane bottom.
        addPresetTile(innerX, presetY, presetWidth, BuiltinPreset.USERNAME_ONLY);
        addPresetTile(innerX + presetWidth + BUTTON_GAP * 2, presetY, presetWidth, BuiltinPreset.USERNAME_LEADING_ICON);
        addPresetTile(innerX, presetY + PRESET_BUTTON_HEIGHT + BUTTON_GAP, presetWidth, BuiltinPreset.USERNAME_BRACKETED_SUFFIX);
        addPresetTile(innerX + presetWidth + BUTTON_GAP * 2, presetY + PRESET_BUTTON_HEIGHT + BUTTON_GAP, presetWidth, BuiltinPreset.MINIMAL_CLEANUP);
    }

    private void drawOriginalListPane(GuiGraphicsExtractor graphics, int leftX, int leftWidth) {
        // Draws the raw display names for the current page; drawTabRows highlights the selected
        // row.
        drawTabRows(graphics, leftX + PADDING / 2, listTopY(), leftWidth - PADDING, visibleEntries().stream()
                .map(TabPreviewEntry::displayName)
                .toList());
    }

    private void drawPreviewPane(GuiGraphicsExtractor graphics, int centerX, int centerWidth, int paneHeight) {
        final int cardX = centerX + PADDING / 2;
        final int cardWidth = centerWidth - PADDING;
        final int detailY = previewDetailY(paneHeight);
        // This works out to exactly DETAIL_CARD_HEIGHT, because detailY is placed that far plus 8
        // pixels above the pane bottom.
        final int detailHeight = paneHeight - (detailY - CONTENT_TOP) - PADDING / 2;

        // The cleaned list is cut to the rows that fit above the detail card, so on short screens
        // it can show fewer rows than the original list beside it.
        final int previewRows = previewRowCount(paneHeight);
        drawTabRows(
                graphics,
                cardX,
                listTopY(),
                cardWidth,
                visibleCleanedEntries.subList(0, previewRows));

        // The labels and values sit at fixed offsets of 28, 40, 54 and 66 pixels below the card
        // top; each value is limited to one wrapped line.
        drawCardShell(graphics, cardX, detailY, cardWidth, detailHeight, Component.translatable("tabcleanup.screen.selected_entry"));
        graphics.text(this.font, Component.translatable("tabcleanup.screen.original"), cardX + PADDING / 2, detailY + 28, COLOR_MUTED);
        drawWrappedComponent(graphics, selectedEntry().displayName(), cardX + PADDING / 2, detailY + 40, cardWidth - PADDING, 1);
        graphics.text(this.font, Component.translatable("tabcleanup.screen.cleaned"), cardX + PADDING / 2, detailY + 54, COLOR_MUTED);
        drawWrappedComponent(graphics, previewResult.cleanedComponent(), cardX + PADDING / 2, detailY + 66, cardWidth - PADDING, 1);
        // When the username anchor was not found, a wrapped notice is added below the cleaned
        // line.
        if (!previewResult.anchored()) {
            graphics.textWithWordWrap(this.font, Component.translatable("tabcleanup.screen.anchor_missing"), cardX + PADDING / 2, detailY + 88, cardWidth - PADDING, COLOR_MUTED, false);
        }
    }

    /**
     * Draws only the section labels at fixed heights; the toggles at rulesTopY (118) start just
     * below the settings label at 104.
     */
    private void drawRulePane(GuiGraphicsExtractor graphics, int rightX, int rightWidth, int paneHeight) {
        final int infoX = rightX + PADDING / 2;
        graphics.text(this.font, serverScope ? Component.translatable("tabcleanup.screen.scope_server") : Component.translatable("tabcleanup.screen.scope_global"), infoX, 88, COLOR_MUTED);
        graphics.text(this.font, Component.translatable("tabcleanup.screen.settings_section"), infoX, 104, COLOR_MUTED);
        graphics.text(this.font, Component.translatable("tabcleanup.screen.presets_section"), infoX, presetSectionLabelY(), COLOR_MUTED);
    }

    private void drawCardShell(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Component title) {
        graphics.fill(x, y, x + width, y + height, COLOR_CARD);
        // The card header is 20 pixels tall, versus 24 for the pane header drawn by drawPane.
        graphics.fill(x, y, x + width, y + 20, COLOR_CARD_HEADER);
        graphics.text(this.font, title, x + PADDING / 2, y + 6, COLOR_TEXT);
    }

    private void drawPane(GuiGraphicsExtractor graphics, int x, int y, int width, int height, Component title) {
        graphics.fill(x, y, x + width, y + height, COLOR_PANE);
        graphics.fill(x, y, x + width, y + 24, COLOR_PANE_HEADER);
        graphics.text(this.font, title, x + PADDING / 2, y + 8, COLOR_TEXT);
    }

    /**
     * Splits the component to the given width and draws at most maxLines of the resulting lines,
     * 10 pixels apart; the remaining lines are dropped.
     */
    private void drawWrappedComponent(GuiGraphicsExtractor graphics, Component component, int x, int y, int width, int maxLines) {
        int lineY = y;
        int drawnLines = 0;
        for (final FormattedCharSequence sequence : this.font.split(component, width)) {
            if (drawnLines >= maxLines) {
                break;
            }
            graphics.text(this.font, sequence, x, lineY, COLOR_TEXT);
            lineY += 10;
            drawnLines++;
        }
    }

    /**
     * Draws only the first line the font wraps the component into, so any text past the wrap point
     * is dropped; an empty split draws nothing.
     */
    private void drawSingleLineComponent(GuiGraphicsExtractor graphics, Component component, int x, int y, int width) {
        final List<FormattedCharSequence> lines = this.font.split(component, width);
        if (!lines.isEmpty()) {
            graphics.text(this.font, lines.getFirst(), x, y, COLOR_TEXT);
        }
    }

    /**
     * Used for both the original and the cleaned lists. Rows are page-relative, so the absolute
     * index is rebuilt from pageIndex and entryRows to compare with the selection, which makes the
     * same row highlight in both panes.
     */
    private void drawTabRows(GuiGraphicsExtractor graphics, int x, int y, int width, List<Component> rows) {
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            final int entryIndex = pageIndex * entryRows + rowIndex;
            final int rowY = y + rowIndex * (TAB_ROW_HEIGHT + TAB_ROW_GAP);
            final boolean selected = entryIndex == selectedEntryIndex;
            // The selection color overrides the alternating shade chosen by the parity of the row
            // within the page.
            final int fillColor = selected ? COLOR_ROW_SELECTED : (rowIndex % 2 == 0 ? COLOR_ROW : COLOR_ROW_ALT);
            graphics.fill(x, rowY, x + width, rowY + TAB_ROW_HEIGHT, fillColor);
            if (selected) {
                graphics.fill(x, rowY, x + 2, rowY + TAB_ROW_HEIGHT, COLOR_ROW_BORDER);
            }
            // Text is inset 6 pixels and given 12 pixels less width than the row, so long names
            // end before the row edge.
            drawSingleLineSequence(graphics, rows.get(rowIndex), x + PADDING / 2 - 2, rowY + 2, width - PADDING + 4);
        }
    }

    /**
     * Same first-line-only drawing as drawSingleLineComponent; drawTabRows uses this one.
     */
    private void drawSingleLineSequence(GuiGraphicsExtractor graphics, Component component, int x, int y, int width) {
        final List<FormattedCharSequence> lines = this.font.split(component, width);
        if (!lines.isEmpty()) {
            graphics.text(this.font, lines.getFirst(), x, y, COLOR_TEXT);
        }
    }

    /**
     * The widget shows value, and pressing it writes !value. That is correct because every press
     * rebuilds the screen, so each widget is created with the current rule value. Saving comes
     * before reopen so the new screen's previews use the updated rules.
     */
    private int addRuleToggle(int x, int y, int width, String key, boolean value, Consumer<Boolean> setter) {
        addRenderableWidget(new RuleToggleWidget(
                x,
                y,
                width,
                RULE_ROW_HEIGHT,
                Component.translatable(key),
                value,
                () -> {
                    setter.accept(!value);
                    state.saveRules();
                    reopen(selectedEntryIndex, pageIndex);
                }));
        return y + RULE_ROW_HEIGHT + BUTTON_GAP;
    }

    /**
     * Applies the preset to the current scope's rules and rebuilds the screen so the toggles and
     * previews show the result.
     */
    private void addPresetTile(int x, int y, int width, BuiltinPreset preset) {
        addRenderableWidget(new ActionTileWidget(
                x,
                y,
                width,
                PRESET_BUTTON_HEIGHT,
                Component.translatable(preset.translationKey()),
                false,
                false,
                () -> {
                    state.applyPreset(serverKey, serverScope, preset);
                    reopen(selectedEntryIndex, pageIndex);
                }));
    }

    private Component previewSummary() {
        // Kept tokens leave out the username itself and blank text; both lists are trimmed,
        // deduplicated and capped at TOKEN_SUMMARY_LIMIT entries.
        final List<String> kept = previewResult.tokens().stream()
                .filter(token -> token.kept() && !token.text().isBlank() && token.role() != TokenRole.USERNAME)
                .map(token -> token.text().trim())
                .distinct()
                .limit(TOKEN_SUMMARY_LIMIT)
                .toList();
        final List<String> removed = previewResult.tokens().stream()
                .filter(token -> !token.kept() && !token.text().isBlank())
                .map(token -> token.text().trim())
                .distinct()
                .limit(TOKEN_SUMMARY_LIMIT)
                .toList();

        final MutableComponent summary = Component.empty();
        // With no anchor, only the fallback explanation is returned and the kept and removed lists
        // are not shown.
        if (!previewResult.anchored()) {
            summary.append(Component.literal("The username anchor was not found in this entry. The preview is showing the current fallback behavior."));
            return summary;
        }

        summary.append(Component.literal("Preview uses the exact styled tab text the client currently has for this player."));
        if (!kept.isEmpty()) {
            summary.append("\nKept: " + String.join(", ", kept));
        }
        if (!removed.isEmpty()) {
            summary.append("\nRemoved: " + String.join(", ", removed));
        }
        return summary;
    }

    /**
     * Shows a one-based page counter; page index 0 with maxPage 3 reads "1/4".
     */
    private Component pageLabel() {
        final int totalPages = maxPage() + 1;
        return Component.literal((pageIndex + 1) + "/" + totalPages);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Left clicks are tested against the rows of both lists before the widgets get them; a hit
        // reopens the screen with that row selected on the same page, and returning true consumes
        // the click.
        if (event.button() == InputConstants.MOUSE_BUTTON_LEFT) {
            final int selectedFromLeft = entryIndexAt(event.x(), event.y(), PADDING, columnWidths()[0]);
            if (selectedFromLeft >= 0) {
                reopen(selectedFromLeft, pageIndex);
                return true;
            }

            final int centerX = PADDING + columnWidths()[0] + GAP;
            // The preview list is hit-tested only over the rows actually drawn above the detail
            // card, so clicks on the card do not select hidden rows.
            final int selectedFromCenter = entryIndexAt(event.x(), event.y(), centerX, columnWidths()[1], previewRowCount(paneHeight()));
            if (selectedFromCenter >= 0) {
                reopen(selectedFromCenter, pageIndex);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    private TabPreviewEntry selectedEntry() {
        // Relies on init having clamped selectedEntryIndex into range.
        return entries.get(selectedEntryIndex);
    }

    private List<TabPreviewEntry> visibleEntries() {
        // Start is in range because init clamps pageIndex to maxPage; end stops at the list size
        // on a short last page.
        final int start = pageIndex * entryRows;
        final int end = Math.min(entries.size(), start + entryRows);
        return entries.subList(start, end);
    }

    /**
     * Left and right get 29% and 33% of the width left after padding and gaps, and the center
     * takes the remainder, so rounding loses no pixels. At width 854 the inner width is 798, split
     * into 231, 304 and 263.
     */
    private int[] columnWidths() {
        final int innerWidth = this.width - PADDING * 2 - GAP * 2;
        final int leftWidth = innerWidth * 29 / 100;
        final int rightWidth = innerWidth * 33 / 100;
        final int centerWidth = innerWidth - leftWidth - rightWidth;
        return new int[] {leftWidth, centerWidth, rightWidth};
    }

    /**
     * The panes end 16 pixels above the Done button; at height 480, doneY is 448 and the pane
     * height is 372.
     */
    private int paneHeight() {
        return doneY() - CONTENT_TOP - PADDING;
    }

    private int doneY() {
        return this.height - DONE_HEIGHT - DONE_MARGIN;
    }

    private int listContentHeight() {
        return pageNavY() - listTopY() - PADDING / 2;
    }

    /**
     * The page arrows are placed 86 pixels above Done, and the list height available for rows ends
     * 8 pixels above them.
     */
    private int pageNavY() {
        return doneY() - 86;
    }

    /**
     * The list starts 4 pixels below the 24-pixel pane header.
     */
    private int listTopY() {
        return CONTENT_TOP + 28;
    }

    private int rulesTopY() {
        return CONTENT_TOP + 58;
    }

    private int presetGridY() {
        return paneBottomY() - PRESET_ROWS * BUTTON_HEIGHT - PADDING / 2;
    }

    private int resetButtonY() {
        return presetGridY() - PRESET_BUTTON_HEIGHT - SECTION_LABEL_HEIGHT;
    }

    private int presetSectionLabelY() {
        return resetButtonY() - SECTION_LABEL_HEIGHT - 6;
    }

    private int paneBottomY() {
        return CONTENT_TOP + paneHeight();
    }

    /**
     * Same formula init uses to clamp the page, so it is only meaningful after entryRows is set.
     */
    private int maxPage() {
        return Math.max(0, (entries.size() - 1) / entryRows);
    }

    private int entryIndexAt(double mouseX, double mouseY, int paneX, int paneWidth) {
        // Limits hits to the rows present on this page, which is fewer than entryRows on a short
        // last page.
        return entryIndexAt(mouseX, mouseY, paneX, paneWidth, visibleEntries().size());
    }

    /**
     * Returns the absolute entry index under the pointer, or -1. A click at 30 pixels below the
     * list top falls in row 2 at 2 pixels in, so it hits; one at 26 pixels falls in row 1 at 12
     * pixels in, which is the gap, so it misses.
     */
    private int entryIndexAt(double mouseX, double mouseY, int paneX, int paneWidth, int rowCount) {
        final int listX = paneX + PADDING / 2;
        final int listWidth = paneWidth - PADDING;
        final int listTop = listTopY();
        // Left and right edges are inclusive; clicks above the list miss here, and clicks below
        // the last row miss in the row check.
        if (mouseX < listX || mouseX > listX + listWidth || mouseY < listTop) {
            return -1;
        }

        final int relativeY = (int) mouseY - listTop;
        final int row = relativeY / (TAB_ROW_HEIGHT + TAB_ROW_GAP);
        if (row < 0 || row >= rowCount) {
            return -1;
        }
        // Clicks in the gap between rows select nothing
        final int withinRow = relativeY % (TAB_ROW_HEIGHT + TAB_ROW_GAP);
        if (withinRow >= TAB_ROW_HEIGHT) {
            return -1;
        }
        return pageIndex * entryRows + row;
    }

    private int previewDetailY(int paneHeight) {
        // Places the card so it ends 8 pixels above the pane bottom; with pane height 372 it
        // starts at 60+372-132-8=292.
        return CONTENT_TOP + paneHeight - DETAIL_CARD_HEIGHT - PADDING / 2;
    }

    private int previewRowCount(int paneHeight) {
        // The rows between the list top and the card; with the card at 292 that is 196 pixels,
        // giving 14 rows, further capped by the entries on the page and never below 1.
        final int availableHeight = previewDetailY(paneHeight) - listTopY() - PADDING / 2;
        return Math.max(1, Math.min(visibleCleanedEntries.size(), availableHeight / (TAB_ROW_HEIGHT + TAB_ROW_GAP)));
    }

    /**
     * Keeps the current scope and parent; a fresh instance is needed because selection, page and
     * cached previews are only computed in init.
     */
    private void reopen(int selectionIndex, int pageIndex) {
        minecraft.setScreen(new TabCleanupScreen(parent, serverScope, selectionIndex, pageIndex));
    }

    /**
     * Shared base that runs the press action with a click sound on mouse click or on Enter, numpad
     * Enter or space while focused. Inactive widgets ignore both mouse and keys.
     */
    private abstract static class BasePanelWidget extends AbstractWidget {
        private final Runnable onPress;
        private final Component narrationLabel;

        protected BasePanelWidget(int x, int y, int width, int height, Component message, Runnable onPress) {
            super(x, y, width, height, message);
            this.onPress = onPress;
            this.narrationLabel = message;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            if (!this.active) {
                return;
            }
            playDownSound(Minecraft.getInstance().getSoundManager());
            this.onPress.run();
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            // Unhandled keys return false so the screen can still use them, for example for focus
            // navigation.
            if (!this.active || !this.isFocused()) {
                return false;
            }
            if (event.key() != InputConstants.KEY_RETURN
                    && event.key() != InputConstants.KEY_NUMPADENTER
                    && event.key() != InputConstants.KEY_SPACE) {
                return false;
            }
            playDownSound(Minecraft.getInstance().getSoundManager());
            this.onPress.run();
            return true;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the label captured at construction.
            output.add(NarratedElementType.TITLE, this.narrationLabel);
        }
    }

    /**
     * Shows a rule label on the left and an on/off pill on the right; enabled is the rule value at
     * the time the screen was built.
     */
    private static final class RuleToggleWidget extends BasePanelWidget {
        private final boolean enabled;

        private RuleToggleWidget(int x, int y, int width, int height, Component label, boolean enabled, Runnable onPress) {
            super(x, y, width, height, label, onPress);
            this.enabled = enabled;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // Only active widgets get the hover or focus shade; all four 1-pixel borders are drawn
            // over the fill.
            final int fill = !this.active ? COLOR_WIDGET : (this.isHoveredOrFocused() ? COLOR_WIDGET_HOVER : COLOR_WIDGET);
            graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), fill);
            graphics.fill(this.getX(), this.getY(), this.getRight(), this.getY() + 1, COLOR_WIDGET_BORDER);
            graphics.fill(this.getX(), this.getBottom() - 1, this.getRight(), this.getBottom(), COLOR_WIDGET_BORDER);
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getBottom(), COLOR_WIDGET_BORDER);
            graphics.fill(this.getRight() - 1, this.getY(), this.getRight(), this.getBottom(), COLOR_WIDGET_BORDER);

            // The pill is 34 pixels wide, 6 pixels in from the right edge and inset 3 pixels top
            // and bottom, so it scales with the row height.
            final int pillWidth = 34;
            final int pillX = this.getRight() - pillWidth - 6;
            final int pillY = this.getY() + 3;
            graphics.fill(pillX, pillY, pillX + pillWidth, pillY + this.getHeight() - 6,
                    enabled ? COLOR_PILL_ON : COLOR_PILL_OFF);
            graphics.centeredText(Minecraft.getInstance().font,
                    Component.translatable(enabled ? "tabcleanup.widget.on" : "tabcleanup.widget.off"),
                    pillX + pillWidth / 2,
                    this.getY() + 5,
                    COLOR_TEXT);

            graphics.text(Minecraft.getInstance().font, this.getMessage(), this.getX() + 8, this.getY() + 5, COLOR_TEXT);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narration adds the on/off state after the label so it is announced along with the
            // rule name.
            final MutableComponent narration = this.getMessage().copy()
                    .append(Component.literal(" "))
                    .append(Component.translatable(enabled ? "tabcleanup.widget.on" : "tabcleanup.widget.off"));
            output.add(NarratedElementType.TITLE, narration);
        }
    }

    /**
     * A clickable tile used for the scope tabs, reset and presets. selected adds a blue fill and a
     * 2-pixel bottom accent, used for the active scope tab, and compact only moves the label down
     * by one pixel.
     */
    private static final class ActionTileWidget extends BasePanelWidget {
        private final boolean selected;
        private final boolean compact;

        private ActionTileWidget(int x, int y, int width, int height, Component label, boolean selected, boolean compact, Runnable onPress) {
            super(x, y, width, height, label, onPress);
            this.selected = selected;
            this.compact = compact;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            int fill = selected ? COLOR_WIDGET_SELECTED : (this.isHoveredOrFocused() ? COLOR_WIDGET_HOVER : COLOR_WIDGET);
            // Inactive overrides both the selected and the hover colors, and the label switches to
            // the muted color below.
            if (!this.active) {
                fill = COLOR_WIDGET;
            }

            graphics.fill(this.getX(), this.getY(), this.getRight(), this.getBottom(), fill);
            graphics.fill(this.getX(), this.getY(), this.getRight(), this.getY() + 1, COLOR_WIDGET_BORDER);
            graphics.fill(this.getX(), this.getBottom() - 1, this.getRight(), this.getBottom(), COLOR_WIDGET_BORDER);
            graphics.fill(this.getX(), this.getY(), this.getX() + 1, this.getBottom(), COLOR_WIDGET_BORDER);
            graphics.fill(this.getRight() - 1, this.getY(), this.getRight(), this.getBottom(), COLOR_WIDGET_BORDER);

            if (selected) {
                graphics.fill(this.getX(), this.getBottom() - 2, this.getRight(), this.getBottom(), COLOR_ROW_BORDER);
            }

            graphics.centeredText(Minecraft.getInstance().font,
                    this.getMessage(),
                    this.getX() + this.getWidth() / 2,
                    this.getY() + (compact ? 5 : 4),
                    this.active ? COLOR_TEXT : COLOR_MUTED);
        }
    }
}
