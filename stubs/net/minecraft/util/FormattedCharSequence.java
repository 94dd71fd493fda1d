// Stand-in for Minecraft's FormattedCharSequence, written for Tab Cleanup's build, tests and
// launcher: one line that Font.split made, as styled literal runs.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Component;

public record FormattedCharSequence(List<Component> runs) {
}
