/*
 * Lists the editor's tools, each tied to a translation key from which its display name component
 * and its description key are derived.
 */
package com.BriteLix.Vertexeditor.editor;

import net.minecraft.network.chat.Component;

public enum EditorTool {
    BRUSH("tool.vertexeditor.brush"),
    ERASER("tool.vertexeditor.eraser"),
    BLOCK_FILLER("tool.vertexeditor.block_filler"),
    SMOOTH_TERRAIN("tool.vertexeditor.smooth_terrain"),
    SURFACE_PAINTER("tool.vertexeditor.surface_painter"),
    WALL_BUILDER("tool.vertexeditor.wall_builder"),
    FLATTEN("tool.vertexeditor.flatten"),
    SHATTER("tool.vertexeditor.shatter"),
    EXTRUDE("tool.vertexeditor.extrude"),
    PATH_TRACING("tool.vertexeditor.path_tracing"),
    MAGIC_BRUSH("tool.vertexeditor.magic_brush"),
    SELECTION("tool.vertexeditor.selection");

    private final String translationKey;

    EditorTool(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getDescriptionKey() {
        // For BRUSH this gives "tool.vertexeditor.brush.desc".
        return translationKey + ".desc";
    }

    public Component getDisplayComponent() {
        // Built from the name key only, not the description key.
        return Component.m_237115_(translationKey);
    }
}
