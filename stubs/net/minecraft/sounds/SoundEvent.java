// Stand-in for Minecraft's SoundEvent (the host, not rebuilt).
package net.minecraft.sounds;

public record SoundEvent(String location) {
}
