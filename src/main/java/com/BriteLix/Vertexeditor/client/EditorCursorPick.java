/*
 * Turns the mouse cursor into a world ray from the editor camera: the cursor is mapped to
 * normalized device coordinates, scaled by the zoomed field of view and the aspect ratio, then
 * rebuilt in world space from the editor yaw and pitch through a right/up/forward basis.
 * getCursorBlockHit clips that ray against block outlines and any fluid up to the preview's
 * maximum placing distance, while getCursorRay returns the origin and the unit direction for
 * callers that intersect on their own. Both return null when there is no level or player, when the
 * editor is closed, or when the window has zero size.
 */
package com.BriteLix.Vertexeditor.client;

import com.BriteLix.Vertexeditor.editor.WorldEditorStateHolder;

import java.nio.DoubleBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

/**
 * Rayon depuis la caméra éditeur (yaw/pitch) à travers la position du curseur.
 */
public final class EditorCursorPick {

    public static BlockHitResult getCursorBlockHit() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return null;
        }
        if (!WorldEditorStateHolder.get().isEditorOpen()) {
            return null;
        }
        long window = mc.m_91268_().m_85439_();
        double px = getCursorX(window);
        double py = getCursorY(window);
        int w = mc.m_91268_().m_85443_();
        int h = mc.m_91268_().m_85444_();
        // A minimized window reports zero size, which would divide by zero in the coordinate
        // mapping below.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The ray starts at the render camera position, not at the player's eye.
        Vec3 from = mc.f_91063_.m_109153_().m_90583_();
        float yaw = EditorCameraController.getEditorYaw();
        float pitch = EditorCameraController.getEditorPitch();
        float fovDeg = getEffectiveFov();
        float fovRad = fovDeg * (float) Math.PI / 180.0f;
        float aspect = (float) w / h;

        // Maps pixels to the range -1..1 with Y flipped, because GLFW counts Y downward; on an
        // 800-pixel-wide window, px 600 gives 2*600/800-1 = 0.5.
        float ndcX = (float) ((2.0 * px / w) - 1.0);
        float ndcY = (float) (1.0 - (2.0 * py / h));
        // With 70 degrees of FOV, halfTan is about 0.70, so the top edge (ndcY 1) leans 0.70 units
        // up for each unit forward.
        float halfTan = (float) Math.tan(fovRad * 0.5);
        float viewX = ndcX * aspect * halfTan;
        float viewY = ndcY * halfTan;
        float viewZ = -1.0f;

        Vec3 forward = getLookVector(yaw, pitch);
        Vec3 upWorld = new Vec3(0, 1, 0);
        // forward crossed with world up gives the camera right; crossing right with forward gives
        // the camera up, tilted with pitch.
        Vec3 right = forward.m_82537_(upWorld).m_82541_();
        Vec3 upCam = right.m_82537_(forward).m_82541_();
        // viewZ is -1, so forward gets weight +1; at the screen centre viewX and viewY are 0 and
        // direction equals forward.
        Vec3 direction = right.m_82490_(viewX).m_82549_(upCam.m_82490_(viewY)).m_82549_(forward.m_82490_(-viewZ)).m_82541_();

        double maxReach = PreviewRenderer.getMaxPlaceDistance();
        Vec3 to = from.m_82549_(direction.m_82490_(maxReach));
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
            from, to,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.ANY,
            mc.f_91074_
        ));
        // A miss returns null rather than a MISS result, so callers only check for null.
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit : null;
    }

    /**
     * Repeats the projection of getCursorBlockHit without a clip; element 0 is the origin and
     * element 1 the unit direction.
     */
    public static Vec3[] getCursorRay() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return null;
        }
        if (!WorldEditorStateHolder.get().isEditorOpen()) {
            return null;
        }
        long window = mc.m_91268_().m_85439_();
        double px = getCursorX(window);
        double py = getCursorY(window);
        int w = mc.m_91268_().m_85443_();
        int h = mc.m_91268_().m_85444_();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Vec3 from = mc.f_91063_.m_109153_().m_90583_();
        float yaw = EditorCameraController.getEditorYaw();
        float pitch = EditorCameraController.getEditorPitch();
        float fovDeg = getEffectiveFov();
        float fovRad = fovDeg * (float) Math.PI / 180.0f;
        float aspect = (float) w / h;

        float ndcX = (float) ((2.0 * px / w) - 1.0);
        float ndcY = (float) (1.0 - (2.0 * py / h));
        float halfTan = (float) Math.tan(fovRad * 0.5);
        float viewX = ndcX * aspect * halfTan;
        float viewY = ndcY * halfTan;
        float viewZ = -1.0f;

        Vec3 forward = getLookVector(yaw, pitch);
        Vec3 upWorld = new Vec3(0, 1, 0);
        Vec3 right = forward.m_82537_(upWorld).m_82541_();
        Vec3 upCam = right.m_82537_(forward).m_82541_();
        Vec3 direction = right.m_82490_(viewX).m_82549_(upCam.m_82490_(viewY)).m_82549_(forward.m_82490_(-viewZ)).m_82541_();
        return new Vec3[] { from, direction };
    }

    private static float getEffectiveFov() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_ == null) {
            return 70f;
        }
        // Adds the editor zoom offset so the pick cone matches the FOV the camera renders with; 70
        // is used only when options are absent.
        return (float) (mc.f_91066_.m_231837_().m_231551_() + EditorCameraController.getZoomFovOffset());
    }

    /**
     * Yaw 0 and pitch 0 give (0,0,1); pitch -90 gives (0,1,0), straight up.
     */
    private static Vec3 getLookVector(float yawDeg, float pitchDeg) {
        float yaw = yawDeg * (float) Math.PI / 180.0f;
        float pitch = pitchDeg * (float) Math.PI / 180.0f;
        float cosPitch = Mth.m_14089_(pitch);
        return new Vec3(
            -Mth.m_14031_(yaw) * cosPitch,
            -Mth.m_14031_(pitch),
            Mth.m_14089_(yaw) * cosPitch
        );
    }

    /**
     * Each call reads both coordinates through one-element buffers and keeps one, so calling X
     * then Y queries the cursor twice.
     */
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
}
