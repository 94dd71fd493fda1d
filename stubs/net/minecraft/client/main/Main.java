// Stand-in game launcher for Tab Cleanup. It does the host's part that Fabric Loader and the game
// do for the mod: reads fabric.mod.json, runs the client entrypoints, keeps the modmenu ones, loads
// the mod's language file, applies the mixin config's RETURN injectors to PlayerTabOverlay, then
// reads one command a line (see the README).
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class Main {
	private static final Gson GSON = new Gson();

	private final Minecraft minecraft = Minecraft.getInstance();
	private final PlayerTabOverlay tabOverlay = new PlayerTabOverlay();
	private final List<ModMenuApi> modMenuEntrypoints = new ArrayList<>();
	private final PrintStream out;

	private Main(PrintStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		Main game = start(System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			game.run(line);
		}
	}

	/**
	 * Loads the mod as the host does, once per process.
	 */
	public static Main start(PrintStream out) throws Exception {
		Main game = new Main(out);
		JsonObject mod = readJson("fabric.mod.json");
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			applyMixins(readJson(config.getAsString()));
		}
		Map<String, String> language = GSON.fromJson(readJson("assets/" + mod.get("id").getAsString() + "/lang/en_us.json"), new TypeToken<Map<String, String>>() { }.getType());
		Language.load(language);
		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		// Each entry must be a plain class name; Fabric Loader also accepts objects with a value
		// and adapter, and Class::member references, which fail here.
		for (JsonElement name : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) create(Class.forName(name.getAsString()))).onInitializeClient();
		}
		for (JsonElement name : entrypoints.getAsJsonArray("modmenu")) {
			game.modMenuEntrypoints.add((ModMenuApi) create(Class.forName(name.getAsString())));
		}
		for (KeyMapping mapping : game.minecraft.keyMappings) {
			out.println("key mapping: " + Component.translatable(mapping.getName()).getString() + " [" + mapping.getCategory().label().getString() + "]");
		}
		return game;
	}

	private static JsonObject readJson(String resource) throws Exception {
		try (Reader reader = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return GSON.fromJson(reader, JsonObject.class);
		}
	}

	private static Object create(Class<?> type) throws ReflectiveOperationException {
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/**
	 * Calls each listed class's RETURN injectors into getNameForDisplay as Mixin would weave them.
	 */
	private static void applyMixins(JsonObject config) throws ReflectiveOperationException {
		// Reads only the config's client list, where Mixin on a client also applies the mixins
		// list.
		for (JsonElement name : config.getAsJsonArray("client")) {
			Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
			// Mixin never creates an instance of a mixin class; its methods run on the target
			// object. Here each injector runs on its own instance made by the no-argument
			// constructor, so its fields and this refer to that instance.
			Object instance = create(mixin);
			for (Method method : mixin.getDeclaredMethods()) {
				Inject inject = method.getAnnotation(Inject.class);
				// The target must be the bare name getNameForDisplay; Mixin also accepts
				// descriptors and other selector forms.
				if (inject != null && Arrays.asList(inject.method()).contains("getNameForDisplay") && Arrays.stream(inject.at()).map(At::value).anyMatch("RETURN"::equals)) {
					method.setAccessible(true);
					PlayerTabOverlay.RETURN_INJECTORS.add((info, callback) -> invoke(method, instance, info, callback));
				}
			}
		}
	}

	private static void invoke(Method method, Object instance, PlayerInfo info, CallbackInfoReturnable<Component> callback) {
		try {
			method.invoke(instance, info, callback);
		} catch (IllegalAccessException exception) {
			throw new IllegalStateException(exception);
		} catch (InvocationTargetException exception) {
			throw exception.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(exception.getCause());
		}
	}

	public void run(String line) {
		String[] words = line.trim().split("\\s+", 3);
		int soundsBefore = minecraft.getSoundManager().played().size();
		try {
			switch (words[0]) {
				case "" -> {
				}
				case "join" -> minecraft.connect(new ServerData(words[1]), false);
				case "singleplayer" -> minecraft.connect(null, true);
				case "leave" -> minecraft.connect(null, false);
				case "player" -> addPlayer(words[1], words.length > 2 ? words[2] : null);
				case "tab" -> printTab();
				case "key" -> key(Integer.parseInt(words[1]));
				// Fabric API fires END_CLIENT_TICK after every client tick; here the listeners run
				// only once for each tick command.
				case "tick" -> ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(minecraft));
				// Opens each modmenu entrypoint's screen in turn, with the current screen as
				// parent; Mod Menu opens only the chosen mod's.
				case "modmenu" -> modMenuEntrypoints.forEach(api -> minecraft.setScreen(api.getModConfigScreenFactory().create(minecraft.screen)));
				case "click" -> click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
				case "screen" -> printScreen();
				default -> out.println("unknown command: " + words[0]);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException exception) {
			out.println("bad command: " + line);
		}
		minecraft.getSoundManager().played().stream().skip(soundsBefore).forEach(sound -> out.println("sound: " + sound));
	}

	private void addPlayer(String name, String text) {
		if (minecraft.player == null) {
			out.println("not connected");
			return;
		}
		PlayerInfo info = new PlayerInfo(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
		info.setTabListDisplayName(text == null ? null : Component.literal(text));
		minecraft.player.connection.addPlayer(info);
	}

	private void printTab() {
		if (minecraft.player == null) {
			out.println("not connected");
			return;
		}
		// Minecraft sorts by tab list order, highest first, then puts spectators last and breaks
		// ties by team and name. Here only the order counts, and because sorted is stable, ties
		// keep the order in which the players were added.
		minecraft.player.connection.getListedOnlinePlayers().stream()
			.sorted(Comparator.comparingInt(PlayerInfo::getTabListOrder).reversed())
			.map(tabOverlay::getNameForDisplay)
			.forEach(name -> out.println("tab: " + name.getString() + "   " + runs(name.toFlatList())));
	}

	private void key(int keyCode) {
		KeyEvent event = new KeyEvent(keyCode);
		Screen screen = minecraft.screen;
		if (screen == null) {
			minecraft.keyMappings.stream().filter(mapping -> mapping.matches(event)).forEach(KeyMapping::click);
			return;
		}
		screen.keyPressed(event);
		AbstractWidget focused = screen.getFocused();
		if (keyCode == InputConstants.KEY_TAB && minecraft.screen == screen && focused != null) {
			StringBuilder narration = new StringBuilder();
			focused.updateNarration((type, contents) -> narration.append(contents.getString()));
			out.println("narrator: " + narration);
		}
	}

	private void click(double x, double y) {
		if (minecraft.screen != null) {
			minecraft.screen.mouseClicked(new MouseButtonEvent(x, y, InputConstants.MOUSE_BUTTON_LEFT), false);
		}
	}

	/**
	 * Every text the open screen draws, top to bottom, then left to right.
	 */
	public List<GuiGraphicsExtractor.DrawnText> drawScreen() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		minecraft.screen.extractRenderState(graphics, -1, -1, 0);
		return graphics.texts().stream()
			.sorted(Comparator.comparingInt(GuiGraphicsExtractor.DrawnText::y).thenComparingInt(GuiGraphicsExtractor.DrawnText::x))
			.toList();
	}

	private void printScreen() {
		if (minecraft.screen == null) {
			out.println("screen: none");
			return;
		}
		out.println("screen: " + minecraft.screen.getClass().getSimpleName());
		for (GuiGraphicsExtractor.DrawnText text : drawScreen()) {
			boolean styled = text.runs().stream().anyMatch(run -> !run.getStyle().equals(Style.EMPTY));
			out.printf("  y=%d x=%d #%08X %s%s%n", text.y(), text.x(), text.color(), text.text(), styled ? "   " + runs(text.runs()) : "");
		}
	}

	private static String runs(List<Component> runs) {
		return runs.stream().map(run -> "\"" + run.getString() + "\"" + run.getStyle()).collect(Collectors.joining(" "));
	}
}
