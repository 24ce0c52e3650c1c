/*
 * Runs chat lines through GameModeMessageFilter and checks which ones it cancels: the switch to
 * spectator, in any of three wordings, is hidden, while other modes and lines that merely name a
 * spectator are not.
 */
package com.BriteLix.Vertexeditor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatReceivedEvent;

import org.junit.jupiter.api.Test;

class ChatFilterTest {
    /**
     * Wraps text in a chat event and reports whether the filter cancelled it.
     */
    private static boolean hidden(String text) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(Component.m_237113_(text));
        GameModeMessageFilter.onChatReceived(event);
        return event.isCanceled();
    }

    @Test
    void onlyTheSpectatorModeLineIsHiddenInEnglishOrFrench() {
        assertEquals(true, hidden("Set own game mode to Spectator Mode"));
        assertEquals(true, hidden("Votre mode de jeu a été changé en Spectateur"));
        assertEquals(true, hidden("Gamemode changed: spectator"));
        assertEquals(false, hidden("Set own game mode to Creative Mode"));
        assertEquals(false, hidden("A spectator joined the game"));
        assertEquals(false, hidden("Mode de jeu : Créatif"));
    }
}
