/*
 * Cancels incoming chat messages that mention spectator mode together with a game-mode word,
 * matching lower-cased text in English or French.
 */
package com.BriteLix.Vertexeditor.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Annule les notifications Minecraft "Changement du mode de jeu" / "Gamemode to spectator".
 */
@Mod.EventBusSubscriber(modid = "vertexeditor", value = Dist.CLIENT)
public final class GameModeMessageFilter {

    @SubscribeEvent
    public static void onChatReceived(ClientChatReceivedEvent event) {
        // Matching runs on the lower-cased plain text, so any message that contains "spectator" or
        // "spectateur" and any word containing "mode" is dropped, whoever sent it.
        String text = event.getMessage().getString().toLowerCase();
        boolean aboutSpectator = text.contains("spectateur") || text.contains("spectator");
        boolean aboutGamemode = text.contains("gamemode") || text.contains("game mode") || text.contains("game mode to")
                || text.contains("mode de jeu") || text.contains("changement");
        if (aboutSpectator && (aboutGamemode || text.contains("mode"))) {
            event.setCanceled(true);
        }
    }
}
