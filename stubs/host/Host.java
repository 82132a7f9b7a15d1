// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): the host program that loads the mod, runs its server and reads the console; not part of the mod.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.telretro.TelreTro;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Drives the mod from a console: it loads the mod once per JVM by posting construction,
 * registration and setup events on a private mod bus, then opens a server on a world folder and
 * reads input lines. A slash line runs through one Brigadier dispatcher as the current player, a
 * colon verb joins, leaves, gives, places, uses blocks, ticks or suggests, and any other line goes
 * to Client.handle. Output printed through Out during a line is collected and returned by run, and
 * host mistakes appear as [host] lines. Stopping posts ServerStoppingEvent, logs each online
 * player out and writes saved data and the world clock.
 */
public final class Host {
    private static IEventBus modBus;
    private static Host current;

    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private ServerPlayer currentPlayer;
    private boolean stopped;

    /** Loads the mod once per JVM, then starts a server on the world folder. */
    public Host(Path worldDir) {
        loadMod();
        server = new MinecraftServer(worldDir);
        current = this;
        if (Client.localServerPlayer() != null) {
            Client.disconnect(); // a client left connected to a previous server
        }
        loadLevelTime();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    public static Host current() { return current; }

    public MinecraftServer server() { return server; }

    /** The online player of that name, or null. */
    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** The loader's part, in the game's order: construct the mod, fire registration, setup, payloads, client setup. */
    private static synchronized void loadMod() {
        if (modBus != null) {
            return;
        }
        // The real bus logs through log4j-api; without this it warns that log4j-core is missing.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        Language.getInstance().loadNamespace(TelreTro.MOD_ID);
        modBus = BusBuilder.builder().build();
        String modId = TelreTro.class.getAnnotation(Mod.class).value();
        if (ModList.get().getModContainerById(modId).isEmpty()) {
            throw new IllegalStateException("@Mod(\"" + modId + "\") is not declared in META-INF/neoforge.mods.toml");
        }
        new TelreTro(modBus);
        // Only these six registries get a RegisterEvent here, in this order; NeoForge's loader
        // fires one for every registry.
        fireRegister(Registries.BLOCK);
        fireRegister(Registries.ITEM);
        fireRegister(Registries.BLOCK_ENTITY_TYPE);
        fireRegister(Registries.MENU);
        fireRegister(Registries.CREATIVE_MODE_TAB);
        fireRegister(Registries.SOUND_EVENT);
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            tab.getValue().buildContents();
        }
        modBus.post(new FMLCommonSetupEvent()).runQueuedWork();
        modBus.post(new RegisterPayloadHandlersEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterMenuScreensEvent());
        }
    }

    private static <T> void fireRegister(ResourceKey<? extends Registry<T>> key) {
        modBus.post(new RegisterEvent(key, BuiltInRegistries.byKey(key)));
    }

    /** Runs one console line and returns what was printed meanwhile. */
    public List<String> run(String line) {
        Out.drain();
        try {
            handle(line.strip());
        } catch (HostError e) {
            Out.line("[host] " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Out.line("[host] error: " + e);
        }
        return Out.drain();
    }

    /** A chat command as the player (null: the server console), through the mod's dispatcher. */
    public void runCommand(ServerPlayer sp, String command) {
        String name = sp == null ? "server" : sp.getGameProfile().getName();
        try {
            dispatcher.execute(command, source(sp));
        } catch (CommandSyntaxException e) {
            Out.line("[" + name + "] " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Out.line("[" + name + "] An unexpected error occurred trying to execute that command: " + e);
        }
    }

    /** Stops the server: ServerStoppingEvent, every player leaves, saved data is written. */
    public void stop() {
        if (stopped) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) {
            leave(sp);
        }
        server.saveAll();
        saveLevelTime();
        stopped = true;
    }

    /** The world clock lives in level.dat ({Data: {Time, DayTime}}), as in the game. */
    private void loadLevelTime() {
        Path file = server.getWorldPath().resolve("level.dat");
        if (Files.exists(file)) {
            try {
                CompoundTag data = NbtIo.readFile(file).getCompound("Data");
                server.overworld().setGameTime(data.getLong("Time"));
                server.overworld().setDayTime(data.getLong("DayTime"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void saveLevelTime() {
        CompoundTag data = new CompoundTag();
        data.putLong("Time", server.overworld().getGameTime());
        data.putLong("DayTime", server.overworld().getDayTime());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            // This level.dat holds only Data.Time and Data.DayTime and is rewritten whole on stop;
            // the game's level.dat keeps much more in the same Data tag, such as spawn, game rules
            // and version.
            NbtIo.writeFile(root, server.getWorldPath().resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.stopped && (line = in.readLine()) != null) {
            host.run(line);
        }
        host.stop();
    }

    private CommandSourceStack source(ServerPlayer sp) {
        return new CommandSourceStack(sp, server, sp == null ? 4 : opLevels.getOrDefault(sp.getUUID(), 0));
    }

    private void handle(String line) {
        if (line.isEmpty()) {
            return;
        }
        if (line.startsWith("/")) {
            runCommand(currentPlayer, line.substring(1));
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case ":join" -> join(arg(a, 1));
            case ":leave" -> leave(online(arg(a, 1)));
            case ":as" -> currentPlayer = online(arg(a, 1));
            case ":op" -> opLevels.put(online(arg(a, 1)).getUUID(), Math.max(0, Math.min(4, number(arg(a, 2)))));
            case ":give" -> give(online(arg(a, 1)), arg(a, 2), number(arg(a, 3)));
            case ":inv" -> printInventory(online(arg(a, 1)));
            case ":place" -> place(arg(a, 1), pos(a, 2));
            case ":use" -> use(pos(a, 1));
            case ":tick" -> tick(number(arg(a, 1)));
            case ":suggest" -> suggest(line.substring(a[0].length()).strip());
            case ":stop" -> stop();
            default -> {
                if (!Client.handle(line)) {
                    throw new HostError("unknown verb: " + a[0]);
                }
            }
        }
    }

    private void join(String name) {
        if (player(name) != null) {
            throw new HostError(name + " is already online");
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer sp = new ServerPlayer(server, server.overworld(), new GameProfile(uuid, name));
        server.getPlayerList().add(sp);
        if (Client.localServerPlayer() == null) {
            // The single-player owner, with cheats on: op level 4 and the local client.
            opLevels.putIfAbsent(uuid, 4);
            Client.connect(sp);
        }
        currentPlayer = sp;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(sp));
    }

    private void leave(ServerPlayer sp) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(sp));
        sp.closeContainer();
        server.getPlayerList().remove(sp);
        if (Client.isLocal(sp)) {
            Client.disconnect();
        }
        if (currentPlayer == sp) {
            currentPlayer = null;
        }
    }

    private void give(ServerPlayer sp, String id, int count) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        if (item == Items.AIR) {
            throw new HostError("unknown item: " + id);
        }
        // As /give: full stacks into the inventory, whatever does not fit is dropped.
        while (count > 0) {
            ItemStack stack = new ItemStack(item, Math.min(count, new ItemStack(item).getMaxStackSize()));
            count -= stack.getCount();
            sp.getInventory().add(stack);
            if (!stack.isEmpty()) {
                sp.drop(stack, false);
            }
        }
    }

    private void printInventory(ServerPlayer sp) {
        Inventory inv = sp.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                Out.line("[inv " + sp.getGameProfile().getName() + "] slot " + i + ": " + stack.getCount() + " x "
                        + stack.getHoverName().getString() + " (" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + ")");
            }
        }
    }

    private void place(String id, BlockPos pos) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Block block = rl == null ? null : BuiltInRegistries.BLOCK.get(rl);
        if (block == null) {
            throw new HostError("unknown block: " + id);
        }
        server.overworld().setBlock(pos, block.defaultBlockState());
    }

    /** A right click by the current player: the client side first (local player only), then the server side. */
    private void use(BlockPos pos) {
        ServerPlayer sp = currentPlayer;
        if (sp == null) {
            throw new HostError("no current player (use :join or :as)");
        }
        ServerLevel level = server.overworld();
        BlockState state = level.getBlockState(pos);
        if (state == null) {
            throw new HostError("no block at " + pos);
        }
        Minecraft mc = Minecraft.getInstance();
        if (Client.isLocal(sp) && mc.player != null && mc.level != null) {
            state.getBlock().use(state, mc.level, pos, mc.player, new BlockHitResult(pos));
        }
        state.getBlock().use(state, level, pos, sp, new BlockHitResult(pos));
    }

    /** Each tick as the game runs it: the world clock, players' menu checks, ServerTickEvent.Post. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickTime();
            for (ServerPlayer sp : List.copyOf(server.getPlayerList().getPlayers())) {
                if (sp.containerMenu != null && !sp.containerMenu.stillValid(sp)) {
                    sp.closeContainer();
                }
            }
            // Only ServerTickEvent.Post is posted here; NeoForge's server also posts
            // ServerTickEvent.Pre before each tick and ticks levels and entities, which this loop
            // does not.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    private void suggest(String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        Suggestions suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse(input, source(currentPlayer))).join();
        if (suggestions.getList().isEmpty()) {
            Out.line("[suggest] (none)");
        }
        for (Suggestion s : suggestions.getList()) {
            Out.line("[suggest] " + s.getText());
        }
    }

    private ServerPlayer online(String name) {
        ServerPlayer sp = player(name);
        if (sp == null) {
            throw new HostError("unknown player: " + name);
        }
        return sp;
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) {
            throw new HostError("missing argument " + i + " for " + a[0]);
        }
        return a[i];
    }

    private static int number(String s) {
        if (!s.matches("-?\\d{1,9}")) {
            throw new HostError("not a number: " + s);
        }
        return Integer.parseInt(s);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(number(arg(a, from)), number(arg(a, from + 1)), number(arg(a, from + 2)));
    }

    /** A console mistake, printed as "[host] message" without a stack trace. */
    private static final class HostError extends RuntimeException {
        HostError(String message) { super(message); }
    }
}
