// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): DataFixerUpper's DynamicOps, the few operations ItemStack.CODEC needs; not part of the mod.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createMap(Map<T, T> map);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The value at key of a map, or an error when input is no map or lacks the key. */
    DataResult<T> get(T input, String key);
}
