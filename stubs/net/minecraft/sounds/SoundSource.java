// Stand-in for Minecraft's SoundSource (the host, not rebuilt).
package net.minecraft.sounds;

/**
 * Only PLAYERS is here, while Minecraft's SoundSource has more categories.
 */
public enum SoundSource { PLAYERS }
