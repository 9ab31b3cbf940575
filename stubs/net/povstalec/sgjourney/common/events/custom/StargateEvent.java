// Stand-in for the Stargate mod's gate events: a small working replacement.
package net.povstalec.sgjourney.common.events.custom;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;
import net.povstalec.sgjourney.common.sgjourney.stargate.Stargate;

public class StargateEvent extends Event {
    private final Stargate stargate;

    public StargateEvent(Stargate stargate) {
        this.stargate = stargate;
    }

    public Stargate getStargate() {
        return stargate;
    }

    /** Posted when an entity goes into a gate's wormhole; cancelling it stops the Stargate mod's travel. */
    public static class WormholeTravel extends StargateEvent {
        private final Entity traveler;

        public WormholeTravel(Stargate stargate, Entity traveler) {
            super(stargate);
            this.traveler = traveler;
        }

        public Entity getTraveler() {
            return traveler;
        }
    }
}
