package com.taltaro.events;

import com.taltaro.IPPortalBridge;
import com.taltaro.TaltaRoMod;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.povstalec.sgjourney.common.events.custom.StargateEvent;

/**
 * Replaces SGJourney wormhole travel handling for gates tracked by IPPortalBridge; other gates
 * keep normal behaviour.
 */
public class WormholeHandler {

    @SubscribeEvent
    public void onWormholeTravel(StargateEvent.WormholeTravel event) {
        try {
            Entity entity = event.getTraveler();

            // The dialing-gate check runs first, so a gate matching both roles is treated as
            // dialing.
            if (IPPortalBridge.isDialingGate(event.getStargate())) {
                // On annule le GO OFF de SGJourney
                event.setCanceled(true);

                // On marque l'entité pour éviter le kill futur
                IPPortalBridge.markEntityTeleported(entity.m_20148_());

                // On marque la connexion comme utilisée
                IPPortalBridge.markConnectionUsed(event.getStargate());
                return;
            }

            // Travel into a destination gate is cancelled; the traveler dies unless still inside
            // its grace period.
            if (IPPortalBridge.isDestinationGate(event.getStargate())) {
                // On annule le GO OFF et on tue, hors période de grâce
                event.setCanceled(true);
                // Entities marked by markEntityTeleported are spared here while their grace period
                // lasts.
                if (!IPPortalBridge.isInGracePeriod(entity.m_20148_())) {
                    entity.m_6074_();
                }
                return;
            }

            // Sinon comportement normal SGJourney

        } catch (Exception e) {
            TaltaRoMod.LOGGER.error("TaltaRo: erreur dans onWormholeTravel", e);
        }
    }
}
