// Stand-in for Minecraft's ResourceKey (the host, not rebuilt): a key by its location, equal by value.
package net.minecraft.resources;

/**
 * The location is a plain string with no registry kept, unlike Minecraft's ResourceKey.
 */
public record ResourceKey<T>(String location) {
}
