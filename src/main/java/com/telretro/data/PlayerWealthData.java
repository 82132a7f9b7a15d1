/*
 * Keeps the server-wide economy state as world saved data: each player's balance, a capped
 * transaction history, a capped queue of item stacks waiting to be handed over, an uncapped queue
 * of collateral returns, and a counter of currency put into circulation. get fetches the single
 * instance from overworld storage, and that storage calls load when a save already exists. The
 * balance, history, queue and mint methods call setDirty when they change something, so the game
 * later calls save. All per-player state is keyed by UUID. A player with no stored balance is
 * treated as holding STARTING_BALANCE until the first write records it and counts it as minted.
 */
package com.telretro.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

public class PlayerWealthData extends SavedData {

    public static final String KEY = "telretro_player_wealth";
    /**
     * Balance reported for a UUID with no entry; setBalance adds it to the minted total the first
     * time it writes an entry for that UUID.
     */
    public static final long STARTING_BALANCE = 500L;

    /**
     * Per-player history cap: addTransaction drops the oldest entry once a list would go past it,
     * so at most 50 are kept.
     */
    private static final int MAX_TRANSACTIONS = 50;
    /**
     * Cap used by addPendingItem; the collateral queue has no such limit.
     */
    public static final int MAX_PENDING_ITEMS = 50;

    private final Map<UUID, Long> balances = new HashMap<>();
    private final Map<UUID, List<Transaction>> transactions = new HashMap<>();
    private final Map<UUID, List<ItemStack>> pendingItems = new HashMap<>();
    private final Map<UUID, List<ItemStack>> pendingCollateral = new HashMap<>();
    /**
     * Starting allocations counted by setBalance plus amounts passed to mintEmd; a save without
     * this key loads it as 0.
     */
    private long totalMintedEmd = 0L;

    /**
     * Each section is a compound keyed by UUID string. A missing section reads as an empty
     * compound, so that map simply stays empty, while a key that is not a valid UUID makes
     * UUID.fromString throw.
     */
    public static PlayerWealthData load(CompoundTag tag, HolderLookup.Provider provider) {
        PlayerWealthData data = new PlayerWealthData();

        // Load balances
        CompoundTag bals = tag.getCompound("balances");
        for (String key : bals.getAllKeys()) {
            data.balances.put(UUID.fromString(key), bals.getLong(key));
        }

        // Load transactions
        CompoundTag txMap = tag.getCompound("transactions");
        for (String key : txMap.getAllKeys()) {
            UUID uuid = UUID.fromString(key);
            // Read as a list of compounds; a list holding another tag type comes back empty.
            ListTag list = txMap.getList(key, Tag.TAG_COMPOUND);
            List<Transaction> txList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                txList.add(Transaction.load(list.getCompound(i)));
            }
            data.transactions.put(uuid, txList);
        }

        // Load pending items
        CompoundTag pendMap = tag.getCompound("pending");
        for (String key : pendMap.getAllKeys()) {
            UUID uuid = UUID.fromString(key);
            ListTag list = pendMap.getList(key, Tag.TAG_COMPOUND);
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // A stack that fails to decode becomes ItemStack.EMPTY, so list positions and
                // indices are kept. Registry-aware ops read components such as enchantments.
                items.add(ItemStack.CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), list.getCompound(i))
                        .resultOrPartial(e -> {}).orElse(ItemStack.EMPTY));
            }
            data.pendingItems.put(uuid, items);
        }

        // Load pending collateral returns
        CompoundTag collMap = tag.getCompound("pendingCollateral");
        for (String key : collMap.getAllKeys()) {
            UUID uuid = UUID.fromString(key);
            ListTag list = collMap.getList(key, Tag.TAG_COMPOUND);
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Same decoding as the pending items, so stacks that fail to parse become EMPTY in
                // place.
                items.add(ItemStack.CODEC.parse(provider.createSerializationContext(NbtOps.INSTANCE), list.getCompound(i))
                        .resultOrPartial(e -> {}).orElse(ItemStack.EMPTY));
            }
            data.pendingCollateral.put(uuid, items);
        }

        // Load minted supply counter
        data.totalMintedEmd = tag.getLong("totalMintedEmd");

        return data;
    }

    /**
     * Writes the same five keys that load reads, with UUIDs as string keys; players missing from a
     * map are simply absent from its section.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Save balances
        CompoundTag bals = new CompoundTag();
        balances.forEach((uuid, bal) -> bals.putLong(uuid.toString(), bal));
        tag.put("balances", bals);

        // Save transactions
        CompoundTag txMap = new CompoundTag();
        transactions.forEach((uuid, txList) -> {
            ListTag list = new ListTag();
            txList.forEach(tx -> list.add(tx.save()));
            txMap.put(uuid.toString(), list);
        });
        tag.put("transactions", txMap);

        // Save pending items
        CompoundTag pendMap = new CompoundTag();
        pendingItems.forEach((uuid, items) -> {
            ListTag list = new ListTag();
            // A stack that fails to encode is written as an empty compound, which load turns back
            // into EMPTY. Registry-aware ops encode components such as enchantments.
            items.forEach(stack -> list.add(ItemStack.CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), stack)
                    .resultOrPartial(e -> {}).orElse(new CompoundTag())));
            pendMap.put(uuid.toString(), list);
        });
        tag.put("pending", pendMap);

        // Save pending collateral returns
        CompoundTag collMap = new CompoundTag();
        pendingCollateral.forEach((uuid, items) -> {
            ListTag list = new ListTag();
            items.forEach(stack -> list.add(ItemStack.CODEC.encodeStart(provider.createSerializationContext(NbtOps.INSTANCE), stack)
                    .resultOrPartial(e -> {}).orElse(new CompoundTag())));
            collMap.put(uuid.toString(), list);
        });
        tag.put("pendingCollateral", collMap);

        // Save minted supply counter
        tag.putLong("totalMintedEmd", totalMintedEmd);

        return tag;
    }

    /**
     * Returns the instance kept under KEY in the overworld's data storage, loading it through load
     * on first access or creating an empty one when nothing is saved; the null argument means no
     * data-fixer type is applied.
     */
    public static PlayerWealthData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(PlayerWealthData::new, PlayerWealthData::load, null), KEY);
    }

    // Balance management

    public long getBalance(UUID uuid) {
        // No entry means the player was never written, so the starting balance is shown without
        // being stored.
        return balances.getOrDefault(uuid, STARTING_BALANCE);
    }

    public void setBalance(UUID uuid, long amount) {
        // The first write for this UUID turns the implicit starting balance into a stored one and
        // counts it as minted once; e.g. a new player deducting 200 stores 300 and raises the
        // minted total by 500.
        if (!balances.containsKey(uuid)) {
            totalMintedEmd += STARTING_BALANCE;
        }
        // Results below zero are clamped to zero.
        balances.put(uuid, Math.max(0L, amount));
        setDirty();
    }

    /**
     * Deducts the amount and returns true if successful, false if insufficient funds.
     */
    public boolean deductBalance(UUID uuid, long amount) {
        // Example: with balance 500, an amount of 600 returns false and changes nothing, while 200
        // stores 300.
        long current = getBalance(uuid);
        if (current < amount) return false;
        setBalance(uuid, current - amount);
        return true;
    }

    public void addBalance(UUID uuid, long amount) {
        // Goes through setBalance, so a first credit to a new player starts from 500 and also
        // records that starting mint.
        setBalance(uuid, getBalance(uuid) + amount);
    }

    public Map<UUID, Long> getAllBalances() {
        return Collections.unmodifiableMap(balances);
    }

    /**
     * Amounts of zero or less are ignored and leave the data unmarked.
     */
    public void mintEmd(long amount) {
        if (amount > 0) {
            totalMintedEmd += amount;
            setDirty();
        }
    }

    public long getTotalMintedEmd() {
        // Initialize from the sum of balances if the counter is 0
        if (totalMintedEmd == 0L && !balances.isEmpty()) {
            totalMintedEmd = balances.values().stream().mapToLong(Long::longValue).sum();
        }
        // Never reports less than the starting balance; a world with no balances and a zero
        // counter reports 500.
        return Math.max(totalMintedEmd, STARTING_BALANCE);
    }

    // Transaction history

    public List<Transaction> getTransactions(UUID uuid) {
        return Collections.unmodifiableList(transactions.getOrDefault(uuid, Collections.emptyList()));
    }

    public void addTransaction(UUID uuid, Transaction tx) {
        List<Transaction> list = transactions.computeIfAbsent(uuid, k -> new ArrayList<>());
        list.add(tx);
        if (list.size() > MAX_TRANSACTIONS) {
            // The oldest entry sits at index 0, so removing it keeps the newest 50 in order.
            list.remove(0);
        }
        setDirty();
    }

    // Pending item management

    public List<ItemStack> getPendingItems(UUID uuid) {
        return Collections.unmodifiableList(pendingItems.getOrDefault(uuid, Collections.emptyList()));
    }

    /**
     * Adds an item to the pending items. Returns true if added, false if at max capacity.
     */
    public boolean addPendingItem(UUID uuid, ItemStack stack) {
        // An empty stack counts as accepted but is not stored.
        if (stack.isEmpty()) return true;
        List<ItemStack> list = pendingItems.computeIfAbsent(uuid, k -> new ArrayList<>());
        if (list.size() >= MAX_PENDING_ITEMS) return false;
        // A copy is stored so later changes to the caller's stack don't alter the queue.
        list.add(stack.copy());
        setDirty();
        return true;
    }

    public ItemStack removePendingItem(UUID uuid, int index) {
        List<ItemStack> list = pendingItems.get(uuid);
        // An unknown player or an out-of-range index yields EMPTY with no change; a removal shifts
        // later indices down by one.
        if (list == null || index < 0 || index >= list.size()) return ItemStack.EMPTY;
        ItemStack stack = list.remove(index);
        // Empty lists are dropped so save writes no empty entries.
        if (list.isEmpty()) pendingItems.remove(uuid);
        setDirty();
        return stack;
    }

    // Pending collateral return management

    public List<ItemStack> getPendingCollateral(UUID uuid) {
        return Collections.unmodifiableList(pendingCollateral.getOrDefault(uuid, Collections.emptyList()));
    }

    public void addPendingCollateral(UUID uuid, ItemStack stack) {
        // Null, empty or air stacks are ignored silently; there is no capacity check and no
        // success flag.
        if (stack == null || stack.isEmpty() || stack.getItem() == Items.AIR) return;
        List<ItemStack> list = pendingCollateral.computeIfAbsent(uuid, k -> new ArrayList<>());
        list.add(stack.copy());
        setDirty();
    }

    public ItemStack removePendingCollateral(UUID uuid, int index) {
        List<ItemStack> list = pendingCollateral.get(uuid);
        if (list == null || index < 0 || index >= list.size()) return ItemStack.EMPTY;
        ItemStack stack = list.remove(index);
        if (list.isEmpty()) pendingCollateral.remove(uuid);
        setDirty();
        return stack;
    }

    public long getTotalMoneySupply() {
        // Sums stored balances only, so players still on the implicit starting balance add nothing
        // and the result can differ from getTotalMintedEmd.
        return balances.values().stream().mapToLong(Long::longValue).sum();
    }
}
