// Stand-in for the game itself: loads the mod through fabric.mod.json, runs a server with its levels and plays the players' actions from typed lines.
package net.minecraft.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;

public final class GameHost {
    private static final AvatarRenderer<AbstractClientPlayer> AVATAR_RENDERER = new AvatarRenderer<>();
    private static final List<Object> GAME_TESTS = new ArrayList<>();
    private static boolean bootstrapped;
    public final MinecraftServer server;
    public final List<String> log = new ArrayList<>();
    private final Consumer<String> out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private String clientName;
    private ServerPlayer current;

    public GameHost(Path gameDir, Consumer<String> out) throws IOException, ClassNotFoundException {
        this.out = out;
        FabricLoader.getInstance().setGameDir(gameDir);
        bootstrap();
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().level = null;
        this.server = new MinecraftServer(gameDir.resolve("world"), this::log);
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(dispatcher, new net.minecraft.commands.CommandBuildContext() {
        }, net.minecraft.commands.Commands.CommandSelection.INTEGRATED));
    }

    // Runs the main, then the client entrypoints named in fabric.mod.json, once per process as the game does.
    private static synchronized void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        // The game registers its own blocks before any mod, and so before any level is read.
        Block air = Blocks.AIR;
        try (InputStreamReader reader = new InputStreamReader(GameHost.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
            for (Object main : instances(entrypoints.getAsJsonArray("main"))) {
                ((ModInitializer) main).onInitialize();
            }
            for (Object client : instances(entrypoints.getAsJsonArray("client"))) {
                ((ClientModInitializer) client).onInitializeClient();
            }
            GAME_TESTS.addAll(instances(entrypoints.getAsJsonArray("fabric-gametest")));
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load the mod from fabric.mod.json", exception);
        }
        // Fired once, for this one player renderer; the game fires it for each living-entity
        // renderer it builds.
        LivingEntityRenderLayerRegistrationCallback.EVENT.listeners().forEach(listener -> listener.registerRenderers(EntityType.PLAYER, AVATAR_RENDERER,
                GameHost::addAvatarLayer, new EntityRendererProvider.Context()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addAvatarLayer(RenderLayer<?, ?> layer) {
        AVATAR_RENDERER.addLayer((RenderLayer) layer);
    }

    private static List<Object> instances(JsonArray classes) throws ReflectiveOperationException {
        List<Object> instances = new ArrayList<>();
        if (classes != null) {
            for (var name : classes) {
                instances.add(Class.forName(name.getAsString()).getConstructor().newInstance());
            }
        }
        return instances;
    }

    public void log(String line) {
        log.add(line);
        out.accept(line);
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    // Runs one typed line; returns false once the server has stopped.
    public boolean run(String line) throws IOException {
        String[] a = line.trim().split("\\s+");
        if (line.isBlank() || a[0].startsWith("#")) {
            return true;
        }
        if (a[0].startsWith("/")) {
            command(line.trim().substring(1));
            return true;
        }
        switch (a[0]) {
            case "join" -> join(a[1], !(a.length > 2 && a[2].equals("nomod")));
            case "as" -> current = player(a[1]);
            case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "creative" -> current.getAbilities().instabuild = a[1].equals("on");
            case "sneak" -> current.setShiftKeyDown(a[1].equals("on"));
            case "use" -> use(pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP);
            case "walk" -> walk(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "tp" -> teleport(new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "break" -> breakBlock(pos(a, 1));
            case "setblock" -> setBlock(pos(a, 1), a[4]);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "dim" -> changeDimension(a[1]);
            case "look" -> look(pos(a, 1));
            case "inv" -> log(current.getName() + " holds " + current.getInventory().getSelectedItem() + "; inventory "
                    + current.getInventory().items.stream().filter(stack -> !stack.isEmpty()).map(ItemStack::toString).toList());
            case "tooltip" -> tooltip(a[1]);
            case "tab" -> tabs();
            case "render" -> render();
            case "gametest" -> runGameTests();
            case "leave" -> leave();
            case "stop" -> {
                stop();
                return false;
            }
            default -> log("Unknown line: " + line);
        }
        return true;
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    // Configuration, then play: returns the player, or null when the server turned the client away.
    public ServerPlayer join(String name, boolean modded) {
        boolean runsClient = modded && (clientName == null || clientName.equals(name));
        Connection connection = new Connection(name, modded, runsClient, this::log);
        if (!configure(connection)) {
            return null;
        }
        if (runsClient) {
            clientName = name;
        }
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        player.connection = new ServerGamePacketListenerImpl(player, connection);
        // The game places a joining player at the world spawn; here it is always x 0.5, z 0.5,
        // dropped from y 64 onto the ground.
        player.setPos(ground(level, new Vec3(0.5D, 64.0D, 0.5D)));
        if (server.getPlayerList().ops().isEmpty()) {
            server.getPlayerList().ops().add(player.getUUID());
        }
        server.getPlayerList().getPlayers().add(player);
        if (runsClient) {
            enterClientLevel(player);
        }
        current = player;
        log(name + " joined the game");
        PacketSender sender = sender(payload -> ServerPlayNetworking.send(player, payload), connection);
        // Only the server's JOIN listeners run here; the game also fires INIT on the server, and
        // INIT and JOIN on the client.
        ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(player.connection, sender, server));
        return player;
    }

    public boolean configure(Connection connection) {
        ServerConfigurationPacketListenerImpl listener = new ServerConfigurationPacketListenerImpl(connection);
        PacketSender[] toServer = new PacketSender[1];
        PacketSender toClient = sender(payload -> {
            CustomPacketPayload decoded = PayloadTypeRegistry.clientboundConfiguration().transfer(payload);
            if (connection.modded) {
                ClientConfigurationNetworking.setSender(toServer[0]);
                ClientConfigurationNetworking.receive(decoded);
            }
        }, connection);
        toServer[0] = sender(payload -> ServerConfigurationNetworking.receive(PayloadTypeRegistry.serverboundConfiguration().transfer(payload),
                new ServerConfigurationNetworking.Context(listener, toClient)), connection);
        if (connection.modded) {
            ClientConfigurationNetworking.setSender(toServer[0]);
            // Only START runs on the client side here; the game also fires INIT and COMPLETE.
            ClientConfigurationConnectionEvents.START.listeners().forEach(start -> start.onConfigurationStart(new ClientConfigurationPacketListenerImpl(), Minecraft.getInstance()));
        }
        // The game fires BEFORE_CONFIGURE before these CONFIGURE listeners; this stub skips it.
        for (var configure : ServerConfigurationConnectionEvents.CONFIGURE.listeners()) {
            if (connection.isConnected()) {
                configure.onSendConfiguration(listener, server);
            }
        }
        ConfigurationTask task;
        while (connection.isConnected() && (task = listener.nextTask()) != null) {
            task.start(packet -> toClient.sendPacket(packet.payload()));
            // A task still running once start returns is cut off at once, where the game waits for
            // the client's reply up to a timeout.
            if (connection.isConnected() && listener.taskRunning()) {
                connection.disconnect(Component.literal("Timed out waiting for " + task.type().id()));
            }
        }
        return connection.isConnected();
    }

    private static PacketSender sender(Consumer<CustomPacketPayload> send, Connection connection) {
        return new PacketSender() {
            @Override
            public void sendPacket(CustomPacketPayload payload) {
                if (connection.isConnected()) {
                    send.accept(payload);
                }
            }

            @Override
            public void disconnect(Component reason) {
                connection.disconnect(reason);
            }
        };
    }

    private void enterClientLevel(ServerPlayer player) {
        ClientLevel level = new ClientLevel(player.level().dimension(), player.level().blocks());
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level, player.getName(), player.getUUID());
    }

    // The client level mirrors the players of its server level and where they stand.
    private void syncClient() {
        Minecraft minecraft = Minecraft.getInstance();
        ServerLevel level = server.getLevel(minecraft.level.dimension());
        minecraft.level.players().removeIf(player -> level.getPlayerByUUID(player.getUUID()) == null);
        for (ServerPlayer player : level.players()) {
            AbstractClientPlayer mirror = (AbstractClientPlayer) minecraft.level.getPlayerByUUID(player.getUUID());
            if (mirror == null) {
                mirror = player.getUUID().equals(minecraft.player.getUUID()) ? minecraft.player : new AbstractClientPlayer(minecraft.level, player.getName(), player.getUUID());
                minecraft.level.players().add(mirror);
            }
            mirror.setPos(player.position());
        }
    }

    public void leave() {
        disconnect(current, "Disconnected");
        current = server.getPlayerList().getPlayers().isEmpty() ? null : server.getPlayerList().getPlayers().getFirst();
    }

    private void disconnect(ServerPlayer player, String reason) {
        player.connection.connection.disconnect(Component.literal(reason));
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(player.connection, server));
        server.getPlayerList().getPlayers().remove(player);
        if (player.connection.connection.runsClient) {
            ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance()));
            Minecraft.getInstance().player = null;
            Minecraft.getInstance().level = null;
        }
        log(player.getName() + " left the game");
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.getPlayerList().getPlayers().forEach(player -> player.tickCount++);
            // Only player tick counts and END_SERVER_TICK advance; the game also fires
            // START_SERVER_TICK and ticks its levels and entities.
            ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(server));
        }
    }

    public void give(String id, int count) {
        if (id.equals("air") || id.equals("minecraft:air")) {
            current.getInventory().setSelectedItem(ItemStack.EMPTY);
            return;
        }
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) {
            log("Unknown item: " + id);
            return;
        }
        current.getInventory().setSelectedItem(new ItemStack(item, count));
    }

    // As the game does: the use callbacks, then the block's own use, then the held item's.
    public InteractionResult use(BlockPos pos, Direction face) {
        ServerLevel level = current.level();
        Vec3 hitPoint = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D);
        BlockHitResult hit = new BlockHitResult(HitResult.Type.BLOCK, hitPoint, face, pos);
        InteractionResult result = InteractionResult.PASS;
        for (UseBlockCallback callback : UseBlockCallback.EVENT.listeners()) {
            result = callback.interact(current, level, InteractionHand.MAIN_HAND, hit);
            if (result != InteractionResult.PASS) {
                break;
            }
        }
        ItemStack stack = current.getItemInHand(InteractionHand.MAIN_HAND);
        // The game first lets the block's useItemOn handle the held stack, and when sneaking
        // checks both hands; this looks only at the main hand and skips useItemOn.
        if (result == InteractionResult.PASS && !(current.isShiftKeyDown() && !stack.isEmpty())) {
            BlockState state = level.getBlockState(pos);
            result = state.getBlock().useWithoutItem(state, level, pos, current, hit);
        }
        if (result == InteractionResult.PASS && !stack.isEmpty()) {
            result = stack.getItem().useOn(new UseOnContext(current, InteractionHand.MAIN_HAND, hit));
        }
        log("use " + pos + " " + face.name().toLowerCase() + ": " + result);
        return result;
    }

    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = current.level();
        BlockState state = level.getBlockState(pos);
        for (var before : PlayerBlockBreakEvents.BEFORE.listeners()) {
            // The block entity argument is always null here, even for blocks that have one; the
            // game passes it.
            if (!before.beforeBlockBreak(level, current, pos, state, null)) {
                // The game would also tell the CANCELED listeners; this stub does not.
                log("Breaking " + state + " at " + pos + " was cancelled");
                return false;
            }
        }
        // Removes the block with no drops and none of the block's own break handling, unlike a
        // survival player's break in the game.
        level.removeBlock(pos, false);
        PlayerBlockBreakEvents.AFTER.listeners().forEach(after -> after.afterBlockBreak(level, current, pos, state, null));
        log("Broke " + state + " at " + pos);
        return true;
    }

    public void setBlock(BlockPos pos, String id) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(id));
        if (block == null) {
            log("Unknown block: " + id);
            return;
        }
        current.level().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    // Steps of up to 0.2 blocks, one tick each, feet on the ground; a rise over 0.6 blocks stops the walk.
    public void walk(double x, double z) {
        while (true) {
            Vec3 position = current.position();
            double dx = x - position.x;
            double dz = z - position.z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance < 1.0E-6D) {
                break;
            }
            double step = Math.min(0.2D, distance);
            Vec3 next = ground(current.level(), new Vec3(position.x + dx / distance * step, position.y, position.z + dz / distance * step));
            if (next == null) {
                log(current.getName() + " is blocked at " + position);
                break;
            }
            current.setPos(next);
            tick(1);
        }
        log(current.getName() + " is at " + current.position());
    }

    private static Vec3 ground(Level level, Vec3 at) {
        int top = (int) Math.floor(at.y + 0.6D);
        for (int y = top; y > top - 64; y--) {
            BlockPos pos = BlockPos.containing(at.x, y, at.z);
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!shape.isEmpty()) {
                double feet = y + shape.max(Direction.Axis.Y);
                return feet > at.y + 0.6D ? null : new Vec3(at.x, feet, at.z);
            }
        }
        return new Vec3(at.x, top - 64, at.z);
    }

    public void teleport(Vec3 to) {
        current.setPos(to);
        log(current.getName() + " teleported to " + to);
        tick(2);
    }

    public void changeDimension(String id) {
        ServerLevel destination = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(id)));
        if (destination == null) {
            log("Unknown dimension: " + id);
            return;
        }
        ServerLevel origin = current.level();
        current.setLevel(destination);
        current.setPos(ground(destination, current.position().add(0.0D, 64.0D - current.getY(), 0.0D)));
        if (current.connection.connection.runsClient) {
            enterClientLevel(current);
        }
        log(current.getName() + " moved to " + id);
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.listeners().forEach(listener -> listener.afterChangeLevel(current, origin, destination));
    }

    public void command(String command) {
        int permission = server.getPlayerList().isOp(current) ? 4 : 0;
        try {
            dispatcher.execute(command, new CommandSourceStack(current, permission));
        } catch (CommandSyntaxException exception) {
            current.sendSystemMessage(Component.literal(exception.getMessage()));
        }
    }

    public void look(BlockPos pos) {
        BlockState state = current.level().getBlockState(pos);
        StringBuilder line = new StringBuilder(pos + ": " + state);
        for (BlockTintSource source : BlockColorRegistry.get(state.getBlock())) {
            line.append(String.format(" tint #%08X", source.color(state)));
        }
        log(line.toString());
    }

    public List<String> tooltip(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        List<String> lines = new ArrayList<>(List.of(item.getName().getString()));
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, text -> lines.add(text.getString()), TooltipFlag.NORMAL);
        lines.forEach(this::log);
        return lines;
    }

    public void tabs() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB.entries().values()) {
            log("Tab " + tab.getDisplayName().getString() + ", icon " + tab.getIconItem() + ": "
                    + tab.getDisplayItems().stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).collect(Collectors.joining(", ")));
        }
    }

    // One client frame: extraction, the avatar layers of each player in range, then the level submits.
    public SubmitNodeCollector render() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            log("No client is in a level");
            return null;
        }
        syncClient();
        Vec3 camera = minecraft.player.position().add(0.0D, 1.62D, 0.0D);
        LevelRenderState state = new LevelRenderState();
        // The partial tick is always 1.0 here; the game passes the frame's own value.
        LevelExtractionContext extraction = new LevelExtractionContext(minecraft.level, new Camera(camera), runsNormally -> 1.0F, state);
        LevelExtractionEvents.END_EXTRACTION.listeners().forEach(listener -> listener.endExtraction(extraction));
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (AbstractClientPlayer player : minecraft.level.players()) {
            // A flat 64-block cut from the camera, where the game culls by frustum and entity
            // render distance.
            if (player.position().distanceTo(camera) > 64.0D) {
                continue;
            }
            AvatarRenderState avatar = new AvatarRenderState();
            // Only the id is filled in; the game extracts the player's pose, skin and visibility
            // into this state.
            avatar.id = player.getId();
            PoseStack poseStack = new PoseStack();
            Vec3 relative = player.position().subtract(camera);
            poseStack.translate(relative.x, relative.y, relative.z);
            // Always 180 degrees here; the game turns by 180 minus the body yaw.
            poseStack.mulPose(new Quaternionf().rotationY((float) Math.PI));
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            poseStack.translate(0.0D, -1.501D, 0.0D);
            // Every layer gets fixed full-bright light and zero angles, where the game passes the
            // light at the player and its real rotation.
            AVATAR_RENDERER.layers.forEach(layer -> layer.submit(poseStack, collector, 0xF000F0, avatar, 0.0F, 0.0F));
        }
        LevelRenderContext context = new LevelRenderContext(state, new PoseStack(), collector);
        LevelRenderEvents.COLLECT_SUBMITS.listeners().forEach(listener -> listener.collectSubmits(context));
        Map<String, Integer> quads = new TreeMap<>();
        for (int i = 0; i < collector.vertices.size(); i += 4) {
            quads.merge(String.format("#%08X", collector.vertices.get(i).color), 1, Integer::sum);
        }
        log("Frame: " + collector.vertices.size() / 4 + " rope quads " + quads + ", parts "
                + collector.parts.stream().map(part -> String.format("%s (%d boxes) #%08X", part.name(), part.boxes(), part.tint())).toList());
        return collector;
    }

    public int runGameTests() {
        return GameTestRunner.runAll(GAME_TESTS, server.overworld(), this::log);
    }

    public void stop() throws IOException {
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(server));
        List.copyOf(server.getPlayerList().getPlayers()).forEach(player -> disconnect(player, "Server closed"));
        // The game also runs SERVER_STOPPED listeners after saving; this stub does not.
        server.saveAll();
        log("Stopped the server and saved the world");
    }

    public static void main(String[] args) throws IOException, ClassNotFoundException {
        GameHost host = new GameHost(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        host.join("Alice", true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!host.run(line)) {
                    return;
                }
            } catch (RuntimeException exception) {
                host.log("Error in '" + line + "': " + exception);
            }
        }
        host.stop();
    }
}
