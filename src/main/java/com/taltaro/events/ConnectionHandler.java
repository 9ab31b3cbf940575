/*
 * Forge event listeners that pass each Stargate connection's establish and terminate events, with
 * the connection and server, to IPPortalBridge to create or remove a portal.
 */
package com.taltaro.events;

import com.taltaro.IPPortalBridge;
import com.taltaro.TaltaRoMod;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.povstalec.sgjourney.common.events.custom.ConnectionEvent;

public class ConnectionHandler {

    @SubscribeEvent
    public void onEstablish(ConnectionEvent.Establish event) {
        // Any exception from the bridge is logged and not rethrown, so it never leaves this
        // listener.
        try {
            IPPortalBridge.createPortal(event.getStargateConnection(), event.getServer());
        } catch (Exception e) {
            TaltaRoMod.LOGGER.error("TaltaRo: erreur dans onEstablish", e);
        }
    }

    @SubscribeEvent
    public void onTerminate(ConnectionEvent.Terminate event) {
        try {
            IPPortalBridge.removePortal(event.getStargateConnection(), event.getServer());
        } catch (Exception e) {
            TaltaRoMod.LOGGER.error("TaltaRo: erreur dans onTerminate", e);
        }
    }
}
