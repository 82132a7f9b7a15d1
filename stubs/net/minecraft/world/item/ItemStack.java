// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a count of one item (no data components); not part of the mod.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    /** {id: "ns:path", count: 1..99}, as the game writes a stack; an empty stack or a count over 99 does not encode. */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Item must not be minecraft:air");
            }
            int count = stack.getCount();
            if (count > 99) {
                return DataResult.error(() -> "Value must be within range [1;99]: " + count);
            }
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            map.put(ops.createString("count"), ops.createInt(count));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            return ops.get(input, "id").flatMap(ops::getStringValue).flatMap(idString -> {
                ResourceLocation id = ResourceLocation.tryParse(idString);
                if (id == null) {
                    return DataResult.error(() -> "Not a valid resource location: " + idString);
                }
                if (!BuiltInRegistries.ITEM.containsKey(id)) {
                    return DataResult.error(() -> "Unknown registry key in ResourceKey[minecraft:root / minecraft:item]: " + id);
                }
                Item item = BuiltInRegistries.ITEM.get(id);
                if (item == Items.AIR) {
                    return DataResult.error(() -> "Item must not be minecraft:air");
                }
                // As the game's fieldOf("count").orElse(1): a missing or out-of-range count reads as 1.
                int count = ops.get(input, "count").flatMap(ops::getNumberValue)
                        .map(Number::intValue).result().filter(c -> c >= 1 && c <= 99).orElse(1);
                return DataResult.success(new ItemStack(item, count));
            });
        }
    };

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        Item asItem = item == null ? null : item.asItem();
        this.item = asItem == null ? Items.AIR : asItem;
        this.count = count;
    }

    /** True for EMPTY, for AIR and for a count of 0 or less. */
    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Takes up to amount off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** Every item here stacks to 64. */
    public int getMaxStackSize() {
        return 64;
    }

    public Component getHoverName() {
        return getItem().getDescription();
    }

    /** Same item: stacks here carry no components. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }
}
