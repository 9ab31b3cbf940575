// Stand-in for Minecraft's server (the host, not rebuilt): its levels by dimension key.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        // Minecraft's server has no such method; it creates its own levels.
        return levels.computeIfAbsent(dimension, key -> new ServerLevel());
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }
}
