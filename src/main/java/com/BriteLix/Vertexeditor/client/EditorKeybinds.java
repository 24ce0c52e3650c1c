/*
 * Creates the editor's six key mappings under one category and registers them, client side only,
 * when the mod event bus posts RegisterKeyMappingsEvent; EditorInputHandler reads them on every
 * tick.
 */
package com.BriteLix.Vertexeditor.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "vertexeditor", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class EditorKeybinds
{
    public static final String CATEGORY = "key.categories.vertexeditor";
    
    /**
     * These stay null until registerKeys runs, which is why the tick handler checks TOGGLE_EDITOR
     * before using any of them.
     */
    public static KeyMapping TOGGLE_EDITOR;
    public static KeyMapping COPY;
    public static KeyMapping PASTE;
    public static KeyMapping CUT;
    public static KeyMapping UNDO;
    public static KeyMapping REDO;

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event)
    {
        // Defaults are Right Shift for the toggle and C, V, X, Z and Y for the rest. The tick
        // handler also requires Ctrl for the last five, so they act as Ctrl+C, Ctrl+V, Ctrl+X,
        // Ctrl+Z and Ctrl+Y.
        TOGGLE_EDITOR = new KeyMapping("key.vertexeditor.toggle_editor", GLFW.GLFW_KEY_RIGHT_SHIFT, CATEGORY);
        COPY = new KeyMapping("key.vertexeditor.copy", GLFW.GLFW_KEY_C, CATEGORY);
        PASTE = new KeyMapping("key.vertexeditor.paste", GLFW.GLFW_KEY_V, CATEGORY);
        CUT = new KeyMapping("key.vertexeditor.cut", GLFW.GLFW_KEY_X, CATEGORY);
        UNDO = new KeyMapping("key.vertexeditor.undo", GLFW.GLFW_KEY_Z, CATEGORY);
        REDO = new KeyMapping("key.vertexeditor.redo", GLFW.GLFW_KEY_Y, CATEGORY);

        event.register(TOGGLE_EDITOR);
        event.register(COPY);
        event.register(PASTE);
        event.register(CUT);
        event.register(UNDO);
        event.register(REDO);
    }
}
