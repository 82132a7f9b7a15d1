/*
 * Registers one sound event, sale_ding, in the telretro namespace.
 */
package com.telretro.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "telretro");

    public static final DeferredHolder<SoundEvent, SoundEvent> SALE_DING =
            SOUNDS.register("sale_ding",
                    () -> SoundEvent.createVariableRangeEvent(
                            ResourceLocation.fromNamespaceAndPath("telretro", "sale_ding")));
}
