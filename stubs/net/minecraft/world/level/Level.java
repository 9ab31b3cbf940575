// Stand-in for Minecraft's Level (the host, not rebuilt): its entities, and the sounds played in it,
// logged and kept for a caller to read.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.logging.LogUtils;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Level {
    public final List<Entity> entities = new ArrayList<>();
    public final List<String> playedSounds = new ArrayList<>();

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        // Matches each entity's position, while Minecraft tests the entity's bounding box against
        // the box.
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> box.contains(e.m_20182_()) && filter.test(e)).toList();
    }

    public void m_6263_(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        String played = sound.location() + " at " + new Vec3(x, y, z);
        LogUtils.getLogger().info("sound {}", played);
        playedSounds.add(played);
    }
}
