/*
 * Entry point the mod loader creates through @Mod; its constructor logs once and subscribes a
 * single listener to the mod event bus for the common setup phase.
 */
package com.BriteLix.Vertexeditor;

import com.BriteLix.Vertexeditor.network.NetworkHandler;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * L'enregistrement du canal réseau est fait pendant la phase de setup commune.
 */
@Mod(Vertexeditor.MOD_ID)
public class Vertexeditor {
    public static final String MOD_ID = "vertexeditor";

    private static final Logger LOGGER = LogUtils.getLogger();

    public Vertexeditor() {
        LOGGER.info("VertexEditor mod initialisé.");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // enqueueWork defers register to the loader's main thread instead of the parallel setup
        // worker the event arrives on.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(NetworkHandler::register));
    }
}
