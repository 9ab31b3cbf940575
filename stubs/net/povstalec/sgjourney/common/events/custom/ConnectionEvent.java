// Stand-in for the Stargate mod's connection events: a small working replacement.
package net.povstalec.sgjourney.common.events.custom;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;
import net.povstalec.sgjourney.common.sgjourney.StargateConnection;

public class ConnectionEvent extends Event {
    private final MinecraftServer server;
    private final StargateConnection connection;

    public ConnectionEvent(MinecraftServer server, StargateConnection connection) {
        this.server = server;
        this.connection = connection;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public StargateConnection getStargateConnection() {
        return connection;
    }

    public static class Establish extends ConnectionEvent {
        public Establish(MinecraftServer server, StargateConnection connection) {
            super(server, connection);
        }
    }

    public static class Terminate extends ConnectionEvent {
        public Terminate(MinecraftServer server, StargateConnection connection) {
            super(server, connection);
        }
    }
}
