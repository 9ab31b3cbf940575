// Stand-in for the Stargate mod's connection between two gates: a small working replacement, its open
// time advanced by the host's ticks.
package net.povstalec.sgjourney.common.sgjourney;

import java.util.UUID;

import net.povstalec.sgjourney.common.sgjourney.stargate.Stargate;

public class StargateConnection {
    private final UUID id = UUID.randomUUID();
    private final Stargate dialingStargate, dialedStargate;
    private int openTime;
    private boolean used;

    public StargateConnection(Stargate dialingStargate, Stargate dialedStargate) {
        this.dialingStargate = dialingStargate;
        this.dialedStargate = dialedStargate;
    }

    public UUID getID() {
        return id;
    }

    public Stargate getDialingStargate() {
        return dialingStargate;
    }

    public Stargate getDialedStargate() {
        return dialedStargate;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void tick() {
        openTime++;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
