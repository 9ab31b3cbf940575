// Stand-in for the Stargate mod's gate: a small working replacement holding its dimension, position,
// orientation, inner radius and nine-chevron address.
package net.povstalec.sgjourney.common.sgjourney.stargate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.povstalec.sgjourney.common.sgjourney.Address;

public class Stargate {
    private final ResourceKey<Level> dimension;
    private final Vec3 position, forward, up;
    private final double innerRadius;
    private final Address address;

    public Stargate(ResourceKey<Level> dimension, Vec3 position, Vec3 forward, Vec3 up, double innerRadius,
                    Address address) {
        this.dimension = dimension;
        this.position = position;
        this.forward = forward;
        this.up = up;
        this.innerRadius = innerRadius;
        this.address = address;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public ServerLevel getLevel(MinecraftServer server) {
        return server.m_129880_(dimension);
    }

    public Vec3 getPosition(MinecraftServer server) {
        return position;
    }

    public Vec3 getForward(MinecraftServer server) {
        return forward;
    }

    public Vec3 getUp(MinecraftServer server) {
        return up;
    }

    /** The gate's own right hand, facing forward. */
    public Vec3 getRight(MinecraftServer server) {
        return forward.cross(up);
    }

    public double getInnerRadius() {
        return innerRadius;
    }

    public Address get9ChevronAddress() {
        return address;
    }
}
