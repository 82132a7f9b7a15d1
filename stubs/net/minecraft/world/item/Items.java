// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): vanilla items (AIR, those the mod's market names, and some more) with English names; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    // AIR comes first: it is the item registry's default.
    public static final Item AIR = register("air");

    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item APPLE = register("apple");
    public static final Item BAKED_POTATO = register("baked_potato");
    public static final Item BEEF = register("beef");
    public static final Item BEETROOT = register("beetroot");
    public static final Item BEETROOT_SOUP = register("beetroot_soup");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BONE = register("bone");
    public static final Item BREAD = register("bread");
    public static final Item BUCKET = register("bucket");
    public static final Item CAKE = register("cake");
    public static final Item CARROT = register("carrot");
    public static final Item CHARCOAL = register("charcoal");
    public static final Item CHEST = register("chest");
    public static final Item CHICKEN = register("chicken");
    public static final Item CHORUS_FRUIT = register("chorus_fruit");
    public static final Item COAL = register("coal");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item COD = register("cod");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item COOKED_CHICKEN = register("cooked_chicken");
    public static final Item COOKED_COD = register("cooked_cod");
    public static final Item COOKED_MUTTON = register("cooked_mutton");
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop");
    public static final Item COOKED_RABBIT = register("cooked_rabbit");
    public static final Item COOKED_SALMON = register("cooked_salmon");
    public static final Item COOKIE = register("cookie");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_BLOCK = register("diamond_block");
    public static final Item DIRT = register("dirt");
    public static final Item DRAGON_BREATH = register("dragon_breath");
    public static final Item EMERALD = register("emerald");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item FEATHER = register("feather");
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye");
    public static final Item FURNACE = register("furnace");
    public static final Item GHAST_TEAR = register("ghast_tear");
    public static final Item GLASS = register("glass");
    public static final Item GLOW_BERRIES = register("glow_berries");
    public static final Item GLOW_INK_SAC = register("glow_ink_sac");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item GRAVEL = register("gravel");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item HONEY_BOTTLE = register("honey_bottle");
    public static final Item INK_SAC = register("ink_sac");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item LAVA_BUCKET = register("lava_bucket");
    public static final Item LEATHER = register("leather");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item MELON_SLICE = register("melon_slice");
    public static final Item MILK_BUCKET = register("milk_bucket");
    public static final Item MUSHROOM_STEW = register("mushroom_stew");
    public static final Item NAUTILUS_SHELL = register("nautilus_shell");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item OAK_DOOR = register("oak_door");
    public static final Item OAK_FENCE = register("oak_fence");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item OAK_SLAB = register("oak_slab");
    public static final Item OAK_STAIRS = register("oak_stairs");
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane");
    public static final Item POPPED_CHORUS_FRUIT = register("popped_chorus_fruit");
    public static final Item PORKCHOP = register("porkchop");
    public static final Item POTATO = register("potato");
    public static final Item POWDER_SNOW_BUCKET = register("powder_snow_bucket");
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = register("prismarine_shard");
    public static final Item PUMPKIN_PIE = register("pumpkin_pie");
    public static final Item QUARTZ = register("quartz");
    public static final Item RABBIT_FOOT = register("rabbit_foot");
    public static final Item RABBIT_HIDE = register("rabbit_hide");
    public static final Item RABBIT_STEW = register("rabbit_stew");
    public static final Item RAW_COPPER = register("raw_copper");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item SALMON = register("salmon");
    public static final Item SAND = register("sand");
    public static final Item SHULKER_SHELL = register("shulker_shell");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item SOUL_TORCH = register("soul_torch");
    public static final Item SPIDER_EYE = register("spider_eye");
    public static final Item STICK = register("stick");
    public static final Item STONE = register("stone");
    public static final Item STRING = register("string");
    public static final Item SWEET_BERRIES = register("sweet_berries");
    public static final Item TORCH = register("torch");
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final Item TURTLE_HELMET = register("turtle_helmet");
    public static final Item WATER_BUCKET = register("water_bucket");
    public static final Item WHEAT = register("wheat");
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull");

    // Further vanilla items that the market does not list.
    public static final Item TURTLE_SCUTE = register("turtle_scute");
    public static final Item MUTTON = register("mutton");
    public static final Item RABBIT = register("rabbit");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item IRON_PICKAXE = register("iron_pickaxe");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");
    public static final Item BOW = register("bow");
    public static final Item ARROW = register("arrow");
    public static final Item SHIELD = register("shield");
    public static final Item FLINT = register("flint");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel");
    public static final Item CLAY_BALL = register("clay_ball");
    public static final Item BRICK = register("brick");
    public static final Item PAPER = register("paper");
    public static final Item BOOK = register("book");
    public static final Item SUGAR = register("sugar");
    public static final Item SUGAR_CANE = register("sugar_cane");
    public static final Item EGG = register("egg");
    public static final Item SNOWBALL = register("snowball");
    public static final Item COMPASS = register("compass");
    public static final Item CLOCK = register("clock");
    public static final Item SADDLE = register("saddle");
    public static final Item NAME_TAG = register("name_tag");
    public static final Item LEAD = register("lead");
    public static final Item BOWL = register("bowl");
    public static final Item GLASS_BOTTLE = register("glass_bottle");
    public static final Item CACTUS = register("cactus");
    public static final Item PUMPKIN = register("pumpkin");
    public static final Item MELON = register("melon");
    public static final Item OBSIDIAN = register("obsidian");
    public static final Item TNT = register("tnt");
    public static final Item NETHERRACK = register("netherrack");
    public static final Item EMERALD_BLOCK = register("emerald_block");
    public static final Item WHITE_WOOL = register("white_wool");
    public static final Item OAK_SAPLING = register("oak_sapling");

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
