/*
 * Registers three event handlers and this instance on the Forge event bus, then, once the server
 * has started, strips every portal tagged with the mod's tag from each dimension's global portal
 * storage.
 */
package com.taltaro;

import com.mojang.logging.LogUtils;
import com.taltaro.events.ConnectionHandler;
import com.taltaro.events.TickHandler;
import com.taltaro.events.WormholeHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(TaltaRoMod.MOD_ID)
public class TaltaRoMod {
    public static final String MOD_ID = "taltaro";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TaltaRoMod() {
        MinecraftForge.EVENT_BUS.register(new ConnectionHandler());
        MinecraftForge.EVENT_BUS.register(new WormholeHandler());
        MinecraftForge.EVENT_BUS.register(new TickHandler());
        // Registering this instance is what lets onServerStarted receive the event.
        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("TaltaRo: initialized — SGJ × Immersive Portals bridge active");
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // The bridge's connection maps start empty, so any tagged portal still stored has no
        // connection tracking it.
        IPPortalBridge.cleanupOrphanedPortals(event.getServer());
    }
}
