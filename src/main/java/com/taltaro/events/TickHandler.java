package com.taltaro.events;

import com.taltaro.IPPortalBridge;
import com.taltaro.TaltaRoMod;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Runs IPPortalBridge's server tick once per server tick: Forge posts the tick event at the start
 * and at the end of each tick, and only the end is used.
 */
public class TickHandler {

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // A failure in the bridge is logged and swallowed here, so it never propagates out of the
        // server tick event.
        try {
            IPPortalBridge.tickServer(event.getServer());
        } catch (Exception e) {
            TaltaRoMod.LOGGER.error("TaltaRo: erreur dans onServerTick", e);
        }
    }
}
