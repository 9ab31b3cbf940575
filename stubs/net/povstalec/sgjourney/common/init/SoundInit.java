// Stand-in for the Stargate mod's sound registry: a small working replacement.
package net.povstalec.sgjourney.common.init;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public class SoundInit {
    private static final SoundEvent WORMHOLE_ENTER_SOUND = new SoundEvent("sgjourney:wormhole_enter");

    public static final Supplier<SoundEvent> WORMHOLE_ENTER = () -> WORMHOLE_ENTER_SOUND;
}
