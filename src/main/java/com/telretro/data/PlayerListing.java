package com.telretro.data;

import com.telretro.TelreTro;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.item.ItemStack;

/**
 * Represents one item listing in the player ↔ player exchange.
 * Serialized as a {@link CompoundTag}.
 */
public class PlayerListing {

    /**
     * All fields except failedChecks are final; a change of price or stack needs a new listing.
     */
    private final UUID   listingId;
    private final UUID   sellerUUID;
    private final String sellerName;
    private final String itemId;        // Minecraft registry name, e.g. "minecraft:diamond"
    private final ItemStack itemStack;  // full stack including quantity
    private final long   pricePerUnit;
    private final long   listedAtTick;
    /** Game tick at which the listing expires. */
    private final long   expiryTick;

    /**
     * Number of failed price checks for this listing.
     * Kept as a field so it survives server restarts.
     */
    private int failedChecks = 0;

    // ── Constructor ─────────────────────────────────────────────────────────────

    public PlayerListing(UUID listingId, UUID sellerUUID, String sellerName,
                         String itemId, ItemStack itemStack, long pricePerUnit, long listedAtTick, long expiryTick) {
        this.listingId    = listingId;
        this.sellerUUID   = sellerUUID;
        this.sellerName   = sellerName;
        this.itemId       = itemId;
        // Copies the stack, so later changes to the caller's stack don't alter the listing.
        this.itemStack    = itemStack.copy();
        this.pricePerUnit = pricePerUnit;
        this.listedAtTick = listedAtTick;
        this.expiryTick   = expiryTick;
    }

    // ── Getters ──────────────────────────────────────────────────────────────────

    public UUID      getListingId()    { return listingId; }
    public UUID      getSellerUUID()   { return sellerUUID; }
    public String    getSellerName()   { return sellerName; }
    public String    getItemId()       { return itemId; }
    /**
     * Returns a copy each time; changing it never changes the listed quantity.
     */
    public ItemStack getItemStack()    { return itemStack.copy(); }
    /**
     * Reads the held stack's count, so a stack that failed to load reports 0.
     */
    public int       getQuantity()     { return itemStack.getCount(); }
    public long      getPricePerUnit() { return pricePerUnit; }
    public long      getListedAtTick() { return listedAtTick; }
    public long      getExpiryTick()   { return expiryTick; }
    public int       getFailedChecks() { return failedChecks; }

    /** increments the failed-check count. */
    public void incrementFailedChecks() { failedChecks++; }

    /** Ticks until expiry. Negative means already expired. */
    public long ticksRemaining(long currentTick) { return expiryTick - currentTick; }

    /** True if the listing has reached its expiry tick. */
    public boolean isExpired(long currentTick) { return currentTick >= expiryTick; }


    // ── NBT serialization ────────────────────────────────────────────────────────

    /**
     * Serializes this listing to a {@link CompoundTag}.
     * The raw price is saved as a {@code long}; the ItemStack is serialized via its codec.
     *
     * @return A fully populated {@link CompoundTag} representing this listing.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("listingId", listingId.toString());
        tag.putString("sellerUUID", sellerUUID.toString());
        tag.putString("sellerName", sellerName);
        tag.putString("itemId", itemId);
        // An encoding error is discarded and an empty compound is written instead; load turns that
        // into ItemStack.EMPTY.
        tag.put("itemStack", ItemStack.CODEC
                .encodeStart(NbtOps.INSTANCE, itemStack)
                .resultOrPartial(e -> {})
                .orElse(new CompoundTag()));
        tag.putLong("pricePerUnit", pricePerUnit);
        tag.putLong("listedAtTick", listedAtTick);
        tag.putLong("expiryTick",   expiryTick);
        // Saving the counter keeps it across restarts.
        tag.putInt("failedChecks",  failedChecks);
        return tag;
    }

    // ── Reconstruction ──────────────────────────────────────────────────────────

    /** Reconstructs a {@link PlayerListing} from a {@link CompoundTag}.
     *  @param tag  CompoundTag previously produced by {@link #save()}.
     *  @return A {@link PlayerListing} with all fields restored.
     *  @see #save() */
    public static PlayerListing load(CompoundTag tag) {
        // A value that is not a valid UUID string makes fromString throw IllegalArgumentException,
        // so load fails instead of returning a listing.
        UUID listingId  = UUID.fromString(tag.getString("listingId"));
        UUID sellerUUID = UUID.fromString(tag.getString("sellerUUID"));
        String sellerName = tag.getString("sellerName");
        String itemId = tag.getString("itemId");
        // A parse error is logged and the listing holds ItemStack.EMPTY.
        ItemStack itemStack = ItemStack.CODEC
                .parse(NbtOps.INSTANCE, tag.getCompound("itemStack"))
                .resultOrPartial(e -> TelreTro.LOGGER.error("Listing {} of {}: item not loaded: {}", listingId, sellerName, e))
                .orElse(ItemStack.EMPTY);
        long pricePerUnit = tag.getLong("pricePerUnit");
        long listedAtTick = tag.getLong("listedAtTick");
        long expiryTick   = tag.getLong("expiryTick");
        PlayerListing pl = new PlayerListing(
                listingId, sellerUUID, sellerName, itemId, itemStack, pricePerUnit, listedAtTick, expiryTick);
        // Set after construction because the constructor always starts the count at 0. An absent
        // key loads as 0.
        pl.failedChecks = tag.getInt("failedChecks");
        return pl;
    }
}
