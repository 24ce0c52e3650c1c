/*
 * Keeps one static WorldEditorState that every caller of get shares.
 */
package com.BriteLix.Vertexeditor.editor;

/** Хранилище единого состояния редактора. */
public final class WorldEditorStateHolder {

    private static final WorldEditorState STATE = new WorldEditorState();

    public static WorldEditorState get() {
        return STATE;
    }
}
