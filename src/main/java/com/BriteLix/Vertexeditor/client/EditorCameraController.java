package com.BriteLix.Vertexeditor.client;

import com.BriteLix.Vertexeditor.client.imgui.ImGuiEditorOverlay;
import com.BriteLix.Vertexeditor.client.imgui.ImGuiIntegration;
import com.BriteLix.Vertexeditor.editor.WorldEditorState;
import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;

import java.nio.DoubleBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

/**
 * En mode éditeur : caméra libre, le joueur passe en spectateur.
 * Déplacement par les touches de mouvement et Espace/Maj ; rotation souris avec clic gauche maintenu.
 * Déplacement vertical un peu plus doux que l’horizontal.
 */
@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public class EditorCameraController {

    /** Vitesse horizontale en blocs/tick. */
    private static final double MOVE_SPEED = 0.85;
    /** Vitesse verticale (Espace/Maj seuls) en blocs/tick, un peu plus douce que l’horizontal. */
    private static final double VERTICAL_SPEED = 0.7;
    /** Sensibilité souris (degrés par pixel). */
    private static final float MOUSE_SENSITIVITY = 0.12f;

    /**
     * -1 means there is no previous cursor sample, so the first drag frame produces no rotation.
     */
    private static double lastMouseX = -1;
    private static double lastMouseY = -1;

    /**
     * Editor angles are the source of truth while the editor is open and are pushed onto the
     * player every tick and frame.
     */
    private static float editorYaw = 0f;
    private static float editorPitch = 0f;
    private static boolean editorAnglesInitialized = false;

    /** Mode de jeu avant d'ouvrir l'éditeur (pour le restaurer une fois). */
    private static GameType previousGameType = GameType.CREATIVE;
    /**
     * Lets the closing tick send the restore command exactly once, not on every tick while the
     * editor is closed.
     */
    private static boolean wasEditorOpenLastTick = false;
    /** On n'a envoyé /gamemode spectator qu'une fois pour cette session d'édition. */
    private static boolean spectatorCommandSent = false;

    /** Temps du dernier frame (nanos) pour delta-time déplacement. */
    private static long lastFrameTimeNanos = -1;

    /** Zoom éditeur : décalage FOV en degrés (molette). */
    private static double editorZoomFovOffset = 0.0;
    private static final double ZOOM_STEP = 4.0;
    private static final double ZOOM_MIN = -50.0;
    private static final double ZOOM_MAX = 20.0;

    /**
     * LOWEST priority runs this after other listeners, so the forced angles and cursor mode win
     * for this tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        WorldEditorState state = WorldEditorStateHolder.get();
        long win = mc.m_91268_().m_85439_();

        if (!state.isEditorOpen()) {
            // This is the first tick after the editor closed: restore the mode saved when
            // spectator was requested, if it was requested this session.
            if (wasEditorOpenLastTick && spectatorCommandSent && mc.f_91074_.f_108617_ != null) {
                String mode = gameTypeToCommand(previousGameType);
                mc.f_91074_.f_108617_.m_246623_("gamemode " + mode);
            }
            wasEditorOpenLastTick = false;
            spectatorCommandSent = false;
            lastFrameTimeNanos = -1;
            editorZoomFovOffset = 0.0;
            // With f_91080_ null the cursor is captured again; otherwise it stays visible.
            if (mc.f_91080_ == null) {
                GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_DISABLED);
            } else {
                GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
            }
            mc.f_91074_.m_20242_(false);
            // Resetting these makes the next session recapture the player's current angles and
            // skip the first mouse delta.
            lastMouseX = -1; lastMouseY = -1;
            editorAnglesInitialized = false;
            return;
        }
        wasEditorOpenLastTick = true;
        // The angles are taken from the player only once per session, then imposed on the player.
        if (!editorAnglesInitialized) {
            editorYaw = mc.f_91074_.m_146908_();
            editorPitch = mc.f_91074_.m_146909_();
            editorAnglesInitialized = true;
        }
        mc.f_91074_.m_146922_(editorYaw);
        mc.f_91074_.m_146926_(editorPitch);

        GameType current = mc.f_91072_.m_105295_();
        // The mode is saved and the command sent at most once per session. If the player is
        // already spectator, nothing is sent, and nothing is restored at closing.
        if (mc.f_91074_.f_108617_ != null && current != GameType.SPECTATOR && !spectatorCommandSent) {
            previousGameType = current;
            mc.f_91074_.f_108617_.m_246623_("gamemode spectator");
            spectatorCommandSent = true;
        }
        mc.f_91074_.m_20242_(true);
        GLFW.glfwSetInputMode(win, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (!WorldEditorStateHolder.get().isEditorOpen()) return;

        Entity player = mc.f_91074_;
        long window = mc.m_91268_().m_85439_();

        // While the UI has the mouse or keyboard, the angles stay fixed and there is no movement.
        // The clock is not advanced either, so the next movement frame measures the whole pause
        // and hits the 0.2 s cap.
        if (ImGuiIntegration.mouseOverUi || ImGuiIntegration.keyboardOverUi || ImGuiEditorOverlay.isBlockingGameplayInput()) {
            player.m_146922_(editorYaw);
            player.m_146926_(editorPitch);
            return;
        }

        long now = System.nanoTime();
        // At 60 fps deltaSec ≈ 0.0167; the first frame of a session assumes 0.05 s, which is one
        // 20 Hz tick.
        float deltaSec = lastFrameTimeNanos >= 0 ? Math.min(0.2f, (now - lastFrameTimeNanos) / 1_000_000_000f) : 0.05f;
        lastFrameTimeNanos = now;

        WorldEditorState state = WorldEditorStateHolder.get();
        // During a paste-preview gizmo drag the left button belongs to the gizmo, so the camera
        // must not rotate.
        boolean draggingGizmo = state.isPastePreviewActive() && state.getGizmoDragAxis() != 0;

        boolean lmb = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        double mx = getCursorX(window);
        double my = getCursorY(window);

        if (lmb && !draggingGizmo) {
            if (lastMouseX >= 0 && lastMouseY >= 0) {
                double dx = mx - lastMouseX;
                double dy = my - lastMouseY;
                // 10 px right adds 1.2° of yaw. 10 px down subtracts 1.2° of pitch, which turns
                // the view upward.
                editorYaw += (float) (dx * MOUSE_SENSITIVITY);
                editorPitch -= (float) (dy * MOUSE_SENSITIVITY);
                editorPitch = Mth.m_14036_(editorPitch, -90f, 90f);
            }
            lastMouseX = mx;
            lastMouseY = my;
        } else {
            lastMouseX = mx;
            lastMouseY = my;
        }
        player.m_146922_(editorYaw);
        player.m_146926_(editorPitch);

        // forward includes pitch, so forward and back movement also climbs or descends along the
        // view.
        Vec3 forward = getLookVector(editorYaw, editorPitch);
        Vec3 right = getRightVector(forward);

        Options opts = mc.f_91066_;
        boolean moveFwd = opts.f_92085_ != null && opts.f_92085_.m_90857_();
        boolean moveBwd = opts.f_92087_ != null && opts.f_92087_.m_90857_();
        boolean moveLeft = opts.f_92086_ != null && opts.f_92086_.m_90857_();
        boolean moveRight = opts.f_92088_ != null && opts.f_92088_.m_90857_();
        boolean space = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_SPACE) == GLFW.GLFW_PRESS;
        boolean shift = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
            || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;

        // Opposite keys cancel out, so this can stay zero.
        Vec3 move = Vec3.f_82478_;
        if (moveFwd) move = move.m_82549_(forward);
        if (moveBwd) move = move.m_82546_(forward);
        if (moveLeft) move = move.m_82549_(right);
        if (moveRight) move = move.m_82546_(right);
        if (space) move = move.m_82520_(0, 1, 0);
        if (shift) move = move.m_82520_(0, -1, 0);

        player.m_20256_(Vec3.f_82478_);
        // A zero vector cannot be normalized, so nothing moves then.
        if (move.m_82556_() > 0) {
            // scale turns blocks per tick into this frame's share. At 60 fps the step is 0.85 ×
            // 0.333 ≈ 0.28 blocks (17 blocks/s), and the 0.2 s cap limits it to 3.4 blocks.
            float scale = deltaSec * 20f;
            boolean verticalOnly = (space || shift) && !moveFwd && !moveBwd && !moveLeft && !moveRight;
            double speed = verticalOnly ? VERTICAL_SPEED : MOVE_SPEED;
            // Normalizing first makes diagonal or combined keys move no faster than a single key.
            move = move.m_82541_().m_82490_(speed * scale);
            player.m_6478_(MoverType.SELF, move);
        }
    }

    /** Molette en éditeur : zoom (FOV). Scroll vers le haut = zoom avant (FOV plus petit). */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!WorldEditorStateHolder.get().isEditorOpen()) return;
        double delta = event.getScrollDelta();
        // Scrolling up by 1 takes 4° off the FOV. The offset stays in [-50, 20], so a 70° FOV
        // ranges from 20° to 90°.
        editorZoomFovOffset = Mth.m_14008_(editorZoomFovOffset - delta * ZOOM_STEP, ZOOM_MIN, ZOOM_MAX);
        // Cancelled so that no other scroll handler acts while the editor is open.
        event.setCanceled(true);
    }

    /** Applique le zoom au FOV de la caméra en mode éditeur. */
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (!WorldEditorStateHolder.get().isEditorOpen()) return;
        event.setFOV(event.getFOV() + editorZoomFovOffset);
    }

    /** Décalage FOV actuel (0 = normal). Pour le raycast curseur avec le bon cône. */
    public static double getZoomFovOffset() {
        // Returns 0 when the editor is closed, so picking uses the plain FOV.
        return WorldEditorStateHolder.get().isEditorOpen() ? editorZoomFovOffset : 0.0;
    }

    /** Yaw de la caméra éditeur. */
    public static float getEditorYaw() {
        return editorYaw;
    }

    /** Pitch de la caméra éditeur. */
    public static float getEditorPitch() {
        return editorPitch;
    }

    /** En éditeur : forcer les angles de vue pour que le joueur ne les change pas. */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!WorldEditorStateHolder.get().isEditorOpen()) return;
        event.setYaw(editorYaw);
        event.setPitch(editorPitch);
    }

    /** Vecteur de vue à partir du yaw/pitch (convention Minecraft, pitch -90 = haut). */
    private static Vec3 getLookVector(float yawDeg, float pitchDeg) {
        // yaw 0 and pitch 0 give (0,0,1), yaw 90 gives (-1,0,0), and pitch -90 gives (0,1,0).
        float yaw = yawDeg * (float) Math.PI / 180.0f;
        float pitch = pitchDeg * (float) Math.PI / 180.0f;
        float cosPitch = Mth.m_14089_(pitch);
        return new Vec3(
            -Mth.m_14031_(yaw) * cosPitch,
            -Mth.m_14031_(pitch),
            Mth.m_14089_(yaw) * cosPitch
        );
    }

    /** Vecteur droite (perpendiculaire au forward, plan horizontal). */
    private static Vec3 getRightVector(Vec3 forward) {
        // Only the horizontal part is used, so strafing never changes height. Facing (0,0,1) gives
        // (1,0,0), which moveLeft adds and moveRight subtracts.
        Vec3 horizontal = new Vec3(forward.f_82479_, 0, forward.f_82481_).m_82541_();
        return new Vec3(horizontal.f_82481_, 0, -horizontal.f_82479_);
    }

    private static double getCursorX(long window) {
        DoubleBuffer x = BufferUtils.createDoubleBuffer(1);
        DoubleBuffer y = BufferUtils.createDoubleBuffer(1);
        GLFW.glfwGetCursorPos(window, x, y);
        return x.get(0);
    }

    private static double getCursorY(long window) {
        DoubleBuffer x = BufferUtils.createDoubleBuffer(1);
        DoubleBuffer y = BufferUtils.createDoubleBuffer(1);
        GLFW.glfwGetCursorPos(window, x, y);
        return y.get(0);
    }

    private static String gameTypeToCommand(GameType t) {
        // The switch covers every GameType, and the result is appended to "gamemode ".
        return switch (t) {
            case SURVIVAL -> "survival";
            case CREATIVE -> "creative";
            case ADVENTURE -> "adventure";
            case SPECTATOR -> "spectator";
        };
    }
}
