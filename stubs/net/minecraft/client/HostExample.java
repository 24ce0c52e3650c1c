// Host example: stands in for Forge's loader and for Minecraft's client and server, which cannot
// be had here. It opens a GLFW window, makes a small world twice (the server's and the client's),
// loads the mod as Forge would and runs the game loop at 20 ticks a second. F2 prints a text
// screenshot; closing the window, or --ticks N, ends it with a summary of what changed.
package net.minecraft.client;

import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import imgui.ImGui;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public final class HostExample {
    public final long window;
    public final Minecraft mc;
    public final ServerLevel serverLevel;
    public final ServerPlayer serverPlayer;
    public final List<KeyMapping> modKeys = new ArrayList<>();
    private final IEventBus bus = MinecraftForge.EVENT_BUS;
    private final Map<BlockPos, BlockState> clientStart, serverStart;
    private double scroll, fov;
    private float cameraYaw, cameraPitch;
    private boolean wasScreenshotDown;
    private int ticks;

    public static void main(String[] args) throws Exception {
        int limit = args.length == 2 && args[0].equals("--ticks") ? Integer.parseInt(args[1]) : -1;
        HostExample host = new HostExample();
        while (host.ticks != limit && !GLFW.glfwWindowShouldClose(host.window)) {
            long start = System.nanoTime();
            host.tick();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
        System.out.println(host.summary());
        GLFW.glfwTerminate();
    }

    public HostExample() throws Exception {
        GLFWErrorCallback.createPrint(System.err).set();
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_X11);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW needs a display: run under xvfb-run -a");
        GLFW.glfwDefaultWindowHints();
        // No OpenGL context is created, unlike Minecraft's window, so nothing here can draw with
        // OpenGL.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(1280, 720, "Vertex Editor host example", 0, 0);
        // Scrolling is summed here and posted once per tick in tick(), whereas Minecraft posts a
        // scroll event for each callback.
        GLFW.glfwSetScrollCallback(window, (w, dx, dy) -> scroll += dy);

        mc = new Minecraft(new Window(window, 1280, 720, 2.0));
        mc.f_91073_ = makeWorld(new Level(true, 0, 64, 48));
        serverLevel = (ServerLevel) makeWorld(new ServerLevel(0, 64, 48));
        mc.f_91072_ = new MultiPlayerGameMode(GameType.CREATIVE);
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, new ClientPacketListener(this::runCommand));
        serverPlayer = new ServerPlayer(serverLevel, GameType.CREATIVE);
        // Above the patch, facing +Z and looking down at it.
        for (Entity p : List.of(mc.f_91074_, serverPlayer)) {
            p.setPos(new Vec3(0.5, 16, -12.5));
            p.m_146926_(50f);
        }
        clientStart = mc.f_91073_.copyBlocks();
        serverStart = serverLevel.copyBlocks();
        loadMod();
    }

    /** A flat patch of stone, dirt and grass, with a little water and some plants. */
    private static Level makeWorld(Level level) {
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                for (int y = 0; y < 6; y++) level.m_7731_(new BlockPos(x, y, z), (y < 4 ? Blocks.f_50069_ : Blocks.f_50493_).m_49966_(), 3);
                boolean water = x >= 6 && x <= 10 && z >= 6 && z <= 10;
                level.m_7731_(new BlockPos(x, 6, z), (water ? Blocks.f_49990_ : Blocks.f_50440_).m_49966_(), 3);
                if (!water && Math.floorMod(x * 7 + z * 13, 11) == 0) level.m_7731_(new BlockPos(x, 7, z), Blocks.f_50034_.m_49966_(), 3);
            }
        }
        return level;
    }

    /**
     * As Forge does: the @Mod class is constructed, each @Mod.EventBusSubscriber class is
     * registered on the bus it names (client ones too, since this is a client), common setup is
     * posted and its work run, then the key mappings are registered.
     */
    private void loadMod() throws Exception {
        URL modsToml = HostExample.class.getClassLoader().getResource("META-INF/mods.toml");
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(f).toString().replace('/', '.');
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, HostExample.class.getClassLoader()));
            }
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(Mod.class)) c.getConstructor().newInstance();
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null) (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : bus).register(c);
        }
        // Forge on a client also posts FMLClientSetupEvent, but no such event is posted here.
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        modBus.post(new RegisterKeyMappingsEvent(modKeys));
    }

    /** One tick of the game: input, the client's tick, a frame, then the server's tick. */
    public void tick() {
        ticks++;
        GLFW.glfwPollEvents();
        Options o = mc.f_91066_;
        for (KeyMapping k : Stream.concat(modKeys.stream(), Stream.of(o.f_92085_, o.f_92086_, o.f_92087_, o.f_92088_)).toList()) {
            // Key state is polled from GLFW once per tick here, whereas Minecraft sets it from its
            // key callbacks as keys go down and up.
            k.setDown(GLFW.glfwGetKey(window, k.getKey()) == GLFW.GLFW_PRESS);
        }
        boolean screenshotDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_F2) == GLFW.GLFW_PRESS;
        if (screenshotDown && !wasScreenshotDown) System.out.println(screenshot());
        wasScreenshotDown = screenshotDown;
        if (scroll != 0) {
            bus.post(new InputEvent.MouseScrollingEvent(scroll));
            scroll = 0;
        }
        // START and END follow each other with nothing between them, whereas Minecraft runs its
        // whole client tick between the two phases.
        bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        bus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // One frame is drawn per tick, on the same thread as the server tick, whereas Minecraft
        // draws frames as often as it can and runs its integrated server on a thread of its own.
        frame();
        NetworkRegistry.receiveOnServer(serverPlayer);
        // As on the client, the server's phases come back to back, without the level and player
        // updates Minecraft runs between them.
        bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    private void frame() {
        LocalPlayer p = mc.f_91074_;
        Camera camera = mc.f_91063_.m_109153_();
        camera.setPosition(p.m_20182_().m_82520_(0, 1.62, 0));
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(p.m_146908_(), p.m_146909_());
        bus.post(angles);
        cameraYaw = angles.getYaw();
        cameraPitch = angles.getPitch();
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(mc.f_91066_.m_231837_().m_231551_());
        bus.post(fovEvent);
        fov = fovEvent.getFOV();
        LevelRenderer.BOXES_DRAWN.clear();
        GuiGraphics.ITEMS_DRAWN.clear();
        ImGui.lastFrame().clear();
        mc.m_91289_().blocksDrawn = 0;
        bus.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), camera));
        GuiGraphics g = new GuiGraphics();
        bus.post(new RenderGuiEvent.Pre(mc.m_91268_(), g));
        bus.post(new RenderGuiEvent.Post(mc.m_91268_(), g));
    }

    /** The server's part: carries out a command the player sent and answers in chat. */
    private void runCommand(String command) {
        System.out.println("[server] /" + command);
        String[] parts = command.split(" ");
        for (GameType mode : GameType.values()) {
            // Only the gamemode command is known here, with its mode matched to GameType names in
            // any letter case, whereas Minecraft parses commands with its command dispatcher.
            if (parts.length == 2 && parts[0].equals("gamemode") && parts[1].equalsIgnoreCase(mode.name())) {
                serverPlayer.gameMode = mode;
                mc.f_91072_.setLocalMode(mode);
                chat("Set own game mode to " + parts[1].substring(0, 1).toUpperCase() + parts[1].substring(1) + " Mode");
                return;
            }
        }
        chat("Unknown or incomplete command");
    }

    /** Hands a chat line to the client; returns whether it was shown (not cancelled). */
    public boolean chat(String text) {
        boolean shown = !bus.post(new ClientChatReceivedEvent(Component.m_237113_(text)));
        if (shown) System.out.println("[chat] " + text);
        return shown;
    }

    /** The last frame as text: camera, ImGui windows and widgets, outlines and item icons. */
    public String screenshot() {
        StringBuilder out = new StringBuilder("=== screenshot, tick " + ticks + " ===\n");
        out.append(String.format("camera at %s, yaw %.1f, pitch %.1f, fov %.1f; game mode %s%n",
                mc.f_91063_.m_109153_().m_90583_(), cameraYaw, cameraPitch, fov, mc.f_91072_.m_105295_()));
        ImGui.lastFrame().forEach(line -> out.append(line).append('\n'));
        out.append("outline boxes: ").append(LevelRenderer.BOXES_DRAWN.size()).append('\n');
        Map<String, List<LevelRenderer.Box>> byColour = LevelRenderer.BOXES_DRAWN.stream().collect(Collectors.groupingBy(
                b -> String.format("colour %.1f %.1f %.1f", b.r(), b.g(), b.b()), TreeMap::new, Collectors.toList()));
        byColour.forEach((colour, boxes) -> {
            double[] lo = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE}, hi = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (LevelRenderer.Box b : boxes) {
                double[] bl = {b.minX(), b.minY(), b.minZ()}, bh = {b.maxX(), b.maxY(), b.maxZ()};
                for (int a = 0; a < 3; a++) { lo[a] = Math.min(lo[a], bl[a]); hi[a] = Math.max(hi[a], bh[a]); }
            }
            out.append(String.format("  %s: %d, x %.2f..%.2f, y %.2f..%.2f, z %.2f..%.2f, centre on screen at %s%n", colour, boxes.size(),
                    lo[0], hi[0], lo[1], hi[1], lo[2], hi[2], onScreen(new Vec3((lo[0] + hi[0]) / 2, (lo[1] + hi[1]) / 2, (lo[2] + hi[2]) / 2))));
        });
        out.append("item icons: ").append(GuiGraphics.ITEMS_DRAWN).append('\n');
        out.append("clipboard preview blocks drawn: ").append(mc.m_91289_().blocksDrawn).append('\n');
        return out.toString();
    }

    /** Where a point appears in the window, by the camera's position, angles and field of view. */
    private String onScreen(Vec3 p) {
        double yaw = Math.toRadians(cameraYaw), pitch = Math.toRadians(cameraPitch);
        Vec3 forward = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_(), up = right.m_82537_(forward);
        Vec3 v = p.m_82546_(mc.f_91063_.m_109153_().m_90583_());
        double depth = v.m_82526_(forward), halfTan = Math.tan(Math.toRadians(fov) / 2);
        if (depth <= 0) return "(behind the camera)";
        double w = mc.m_91268_().m_85441_(), h = mc.m_91268_().m_85442_();
        return String.format("(%d, %d)", Math.round((v.m_82526_(right) / (depth * halfTan * w / h) + 1) / 2 * w),
                Math.round((1 - v.m_82526_(up) / (depth * halfTan)) / 2 * h));
    }

    /** What changed in each world since the start, and the editor's state. */
    public String summary() throws ReflectiveOperationException {
        WorldEditorState s = WorldEditorStateHolder.get();
        return "=== summary after " + ticks + " ticks ===\n"
                + "client world: " + summary(clientStart, mc.f_91073_.copyBlocks()) + "\n"
                + "server world: " + summary(serverStart, serverLevel.copyBlocks()) + "\n"
                + "editor: " + (s.isEditorOpen() ? "open" : "closed") + ", tool " + s.getCurrentTool()
                + ", selection " + (s.hasSelection() ? s.getSelectionMin() + " to " + s.getSelectionMax() : "none")
                + ", selected blocks " + s.getMagicBrushSelected().size() + ", clipboard " + s.getClipboard().size()
                + " blocks, undo depth " + depth(s, "undoStack") + ", redo depth " + depth(s, "redoStack");
    }

    /** Counts the changed positions by the block they hold now. */
    public static Map<String, Integer> changes(Map<BlockPos, BlockState> before, Map<BlockPos, BlockState> now) {
        Set<BlockPos> all = new HashSet<>(before.keySet());
        all.addAll(now.keySet());
        Map<String, Integer> counts = new TreeMap<>();
        for (BlockPos p : all) {
            BlockState was = before.getOrDefault(p, Blocks.f_50016_.m_49966_()), is = now.getOrDefault(p, Blocks.f_50016_.m_49966_());
            if (was != is) counts.merge(is.toString(), 1, Integer::sum);
        }
        return counts;
    }

    private static String summary(Map<BlockPos, BlockState> before, Map<BlockPos, BlockState> now) {
        Map<String, Integer> counts = changes(before, now);
        return counts.values().stream().mapToInt(Integer::intValue).sum() + " blocks changed " + counts;
    }

    private static int depth(WorldEditorState s, String stack) throws ReflectiveOperationException {
        Field f = WorldEditorState.class.getDeclaredField(stack);
        f.setAccessible(true);
        return ((Collection<?>) f.get(s)).size();
    }
}
