// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): vanilla items (AIR, those the mod's market names, and some more) with English names; not part of the mod.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    // AIR comes first: it is the item registry's default.
    public static final Item AIR = register("air");

    // The vanilla items the market lists, then further ones it does not; the mod reaches them by id.
    private static final List<String> VANILLA_IDS = List.of(
            "amethyst_shard", "apple", "baked_potato", "beef", "beetroot", "beetroot_soup", "blaze_powder", "blaze_rod",
            "bone", "bread", "bucket", "cake", "carrot", "charcoal", "chest", "chicken", "chorus_fruit", "coal",
            "cobblestone", "cod", "cooked_beef", "cooked_chicken", "cooked_cod", "cooked_mutton", "cooked_porkchop",
            "cooked_rabbit", "cooked_salmon", "cookie", "copper_ingot", "crafting_table", "diamond", "diamond_block",
            "dirt", "dragon_breath", "emerald", "ender_eye", "ender_pearl", "experience_bottle", "feather",
            "fermented_spider_eye", "furnace", "ghast_tear", "glass", "glow_berries", "glow_ink_sac", "glowstone_dust",
            "gold_ingot", "gold_nugget", "golden_apple", "gravel", "gunpowder", "honey_bottle", "ink_sac", "iron_ingot",
            "iron_nugget", "lapis_lazuli", "lava_bucket", "leather", "magma_cream", "melon_slice", "milk_bucket",
            "mushroom_stew", "nautilus_shell", "netherite_ingot", "oak_door", "oak_fence", "oak_log", "oak_planks",
            "oak_slab", "oak_stairs", "phantom_membrane", "popped_chorus_fruit", "porkchop", "potato",
            "powder_snow_bucket", "prismarine_crystals", "prismarine_shard", "pumpkin_pie", "quartz", "rabbit_foot",
            "rabbit_hide", "rabbit_stew", "raw_copper", "raw_gold", "raw_iron", "redstone", "redstone_torch", "salmon",
            "sand", "shulker_shell", "slime_ball", "soul_torch", "spider_eye", "stick", "stone", "string",
            "sweet_berries", "torch", "tropical_fish", "turtle_helmet", "water_bucket", "wheat",
            "wither_skeleton_skull",
            "turtle_scute", "mutton", "rabbit", "diamond_sword", "iron_sword", "iron_pickaxe", "diamond_pickaxe", "bow",
            "arrow", "shield", "flint", "flint_and_steel", "clay_ball", "brick", "paper", "book", "sugar", "sugar_cane",
            "egg", "snowball", "compass", "clock", "saddle", "name_tag", "lead", "bowl", "glass_bottle", "cactus",
            "pumpkin", "melon", "obsidian", "tnt", "netherrack", "emerald_block", "white_wool", "oak_sapling");

    static {
        VANILLA_IDS.forEach(Items::register);
    }

    private Items() {
    }

    /**
     * Registers a plain vanilla item and its English name, the title-cased path
     * ("raw_iron" becomes "Raw Iron").
     */
    private static Item register(String path) {
        Item item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new Item(new Item.Properties()));
        Language.getInstance().put("item.minecraft." + path, titleCase(path));
        return item;
    }

    private static String titleCase(String path) {
        StringBuilder sb = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
