package com.telretro.data;

import com.telretro.market.MarketItem;
import com.telretro.market.MarketRegistry;
import com.telretro.market.PriceManager;
import com.telretro.network.packet.SyncLoansPacket;
import com.telretro.network.packet.SyncPendingCollateralPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-wide loan management. Stored in overworld DataStorage under "telretro_loans".
 */
public class LoanData extends SavedData {

    /**
     * This is the name of the saved data file. Renaming it leaves existing saves unread.
     */
    public static final String KEY = "telretro_loans";

    // ── Tunable constants ───────────────────────────────────────────────

    /** Baseline daily rate — the economy rate scales upward from here with wealth inflation */
    public static final double BASE_RATE               = 0.03;
    public static final double OVERDUE_MULTIPLIER      = 1.50;

    /** PENDING → ACTIVE/DENIED processing delay in ticks (20 = 1 second real-time) */
    public static final long APPROVAL_DELAY_LOW    = 20L;
    /**
     * All three delays are equal, so the risk tier does not change how long an application waits.
     */
    public static final long APPROVAL_DELAY_MED    = 20L;
    public static final long APPROVAL_DELAY_HIGH   = 20L;

    /** Maximum simultaneous active loans per player */
    public static final int MAX_LOANS = 3;

    // ── Loan amount limits ──────────────────────────────────────────────

    /** Uncollateralized loan cap: up to 2× current balance */
    public static final double BASE_LIMIT_MULT  = 2.0;
    /** Collateralized loan cap: up to 4× current balance. Collateral is returned on full repayment. */
    public static final double COLLATERAL_LIMIT_MULT = 4.0;

    /** Length of one loan day in ticks */
    public static final long TICKS_PER_DAY = 200L;

    /** Risk score above this gets PENDING → DENIED */
    public static final double DENY_THRESHOLD = 0.75;

    /** Debt risk added per loan application */
    public static final double DEBT_PER_LOAN = 0.08;
    /** Maximum accumulated debt risk */
    public static final double DEBT_CAP = 0.2;

    /** Accumulated debt decays linearly to zero over this many ticks (7 loan days) */
    public static final long DEBT_DECAY_PERIOD = 1400L;

    /** After full repayment, player cannot apply for a new loan for this many ticks */
    public static final long REPAY_COOLDOWN_TICKS = 200L;

    // ── Internal state ──────────────────────────────────────────────────

    /** playerUUID → double[2]: [0] debt risk, [1] tick applied */
    private final Map<UUID, double[]> loanDebt       = new HashMap<>();
    /** playerUUID → tick of last full repayment */
    private final Map<UUID, Long>     lastRepaidTick = new HashMap<>();
    /**
     * Loans keep their final status, such as DENIED or REPAID. Nothing in this class removes
     * entries.
     */
    private final List<LoanApplication> loans        = new ArrayList<>();
    private long lastInterestTick                   = 0L;

    // ── Persistence ─────────────────────────────────────────────────────

    public static LoanData load(CompoundTag tag, HolderLookup.Provider provider) {
        LoanData data = new LoanData();
        // Entries that fail to load are skipped one at a time, so one bad loan does not drop
        // the rest.
        ListTag list  = tag.getList("loans", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            try { data.loans.add(LoanApplication.load(list.getCompound(i))); }
            catch (Exception ignored) {}
        }
        // A missing key reads as 0, which makes interest accrue on the first eligible tick.
        data.lastInterestTick = tag.getLong("lastInterestTick");

        // Load debt map: { uuid → { debt: double, tick: double } }
        CompoundTag debtTag = tag.getCompound("loanDebt");
        for (String key : debtTag.getAllKeys()) {
            CompoundTag e = debtTag.getCompound(key);
            try {
                // Keys that are not valid UUIDs are skipped.
                UUID id = UUID.fromString(key);
                data.loanDebt.put(id, new double[]{ e.getDouble("debt"), e.getDouble("tick") });
            } catch (Exception ignored) {}
        }

        // Load repayment cooldown map: { uuid → long tick }
        CompoundTag cooldownTag = tag.getCompound("repayCooldowns");
        for (String key : cooldownTag.getAllKeys()) {
            try { data.lastRepaidTick.put(UUID.fromString(key), cooldownTag.getLong(key)); }
            catch (Exception ignored) {}
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (LoanApplication l : loans) list.add(l.save());
        tag.put("loans", list);
        tag.putLong("lastInterestTick", lastInterestTick);

        // Save debt map
        CompoundTag debtTag = new CompoundTag();
        loanDebt.forEach((id, vals) -> {
            CompoundTag e = new CompoundTag();
            e.putDouble("debt", vals[0]);
            e.putDouble("tick", vals[1]);
            debtTag.put(id.toString(), e);
        });
        tag.put("loanDebt", debtTag);

        // Save repayment cooldown map
        CompoundTag cooldownTag = new CompoundTag();
        lastRepaidTick.forEach((id, t) -> cooldownTag.putLong(id.toString(), t));
        tag.put("repayCooldowns", cooldownTag);

        return tag;
    }

    public static LoanData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LoanData::new, LoanData::load, null), KEY);
    }

    // ── Query ───────────────────────────────────────────────────────────

    public List<LoanApplication> getAll() { return Collections.unmodifiableList(loans); }

    public Optional<LoanApplication> getById(UUID id) {
        return loans.stream().filter(l -> l.getLoanId().equals(id)).findFirst();
    }

    public List<LoanApplication> getByPlayer(UUID uuid) {
        return loans.stream().filter(l -> l.getBorrowerUUID().equals(uuid)).collect(Collectors.toList());
    }

    public List<LoanApplication> getActiveByPlayer(UUID uuid) {
        return loans.stream()
                .filter(l -> l.getBorrowerUUID().equals(uuid)
                        && (l.getStatus() == LoanApplication.Status.ACTIVE
                        || l.getStatus() == LoanApplication.Status.OVERDUE
                        || l.getStatus() == LoanApplication.Status.PENDING))
                .collect(Collectors.toList());
    }

    /**
     * Only OVERDUE loans lock a player out. PENDING and ACTIVE loans do not.
     */
    public boolean isLockedOut(UUID uuid) {
        return loans.stream().anyMatch(l -> l.getBorrowerUUID().equals(uuid)
                && l.getStatus() == LoanApplication.Status.OVERDUE);
    }

    // ── Debt / cooldown helpers ──────────────────────────────────────────

    /**
     * Returns the effective accumulated debt for a player at the given tick,
     * accounting for linear decay over DEBT_DECAY_PERIOD.
     * Effective debt = storedDebt × (1 − min(1, elapsed/DEBT_DECAY_PERIOD)).
     */
    public double getDecayedDebt(UUID uuid, long currentTick) {
        double[] entry = loanDebt.get(uuid);
        if (entry == null) return 0.0;
        double debt   = entry[0];
        double appliedTick = entry[1];
        double elapsed     = currentTick - appliedTick;
        // Past DEBT_DECAY_PERIOD the fraction caps at 1, so the debt reads as 0. For example, 0.16
        // stored at tick 1000 reads 0.08 at tick 1700 and 0 from tick 2400 on.
        double decayFrac   = Math.min(1.0, elapsed / DEBT_DECAY_PERIOD);
        return debt * (1.0 - decayFrac);
    }

    /** Increments the player's debt score, capped at DEBT_CAP. */
    private void incrementDebt(UUID uuid, long currentTick) {
        double current = getDecayedDebt(uuid, currentTick);
        double newDebt = Math.min(DEBT_CAP,
                current + DEBT_PER_LOAN);
        // The stored tick moves to the current tick, so decay restarts from the latest
        // application. For example, 0.08 decayed halfway to 0.04, plus 0.08, becomes 0.12 and then
        // decays over a fresh 1400 ticks.
        loanDebt.put(uuid, new double[]{ newDebt, currentTick });
        setDirty();
    }

    /**
     * Returns true while the player is still within the repayment cooldown window.
     * Cooldown starts on full repayment and lasts REPAY_COOLDOWN_TICKS.
     */
    public boolean isInCooldown(UUID uuid, long currentTick) {
        Long lastRepaid = lastRepaidTick.get(uuid);
        if (lastRepaid == null) return false;
        // Cooldown ends once REPAY_COOLDOWN_TICKS have passed since the last full repayment.
        return (currentTick - lastRepaid) < REPAY_COOLDOWN_TICKS;
    }

    /** Returns ticks remaining in the player's repayment cooldown, or 0 if not in cooldown. */
    public long cooldownTicksRemaining(UUID uuid, long currentTick) {
        Long lastRepaid = lastRepaidTick.get(uuid);
        if (lastRepaid == null) return 0L;
        long remaining = REPAY_COOLDOWN_TICKS - (currentTick - lastRepaid);
        // After the cooldown the raw difference goes negative, so it is clamped to 0.
        return Math.max(0L, remaining);
    }

    // ── Rate calculations ────────────────────────────────────────────────

    /** Economy-wide daily rate: BASE_RATE plus an inflation adjustment from the wealth scale factor. */
    public static double currentEconomyRate(MinecraftServer server) {
        double wealthScale  = PriceManager.getWealthScaleFactor(server);
        // A wealth scale of 1 or below adds nothing. A scale of 3.0 adds 0.10, giving a rate of
        // 0.13.
        double inflationAdj = Math.max(0.0, (wealthScale - 1.0) * 0.05);
        return Math.max(BASE_RATE, BASE_RATE + inflationAdj);
    }

    /**
     * Collateral bonus: the more the collateral covers the loan principal,
     * the larger the reduction. Returns a negative delta to add to the risk
     * score, or 0 when there is no collateral value or principal.
     */
    public static double calcCollateralBonus(long collateralValue, long principal) {
        if (collateralValue <= 0 || principal <= 0) return 0.0;
        // Ratio of collateral value to principal — higher is better for the bank
        double ratio = (double) collateralValue / principal;
        if (ratio >= 2.0)  return -0.50;  // 2× or more
        if (ratio >= 1.0)  return -0.40;  // 1–2×
        if (ratio >= 0.5)  return -0.25;  // 50–100%
        if (ratio >= 0.25) return -0.12;  // 25–50%
        return -0.04;                     // <25% → token reduction for having collateral
    }

    /**
     * Total market value of the collateral at current buy prices.
     * Items not listed in the market registry count as zero.
     */
    public static long calcCollateralValue(MinecraftServer server, List<ItemStack> collateral) {
        long total = 0L;
        for (ItemStack stack : collateral) {
            ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (rl == null) continue;
            Optional<MarketItem> opt = MarketRegistry.getById(rl.toString());
            if (opt.isEmpty()) continue;
            total += PriceManager.getBuyPrice(server, opt.get()) * stack.getCount();
        }
        return total;
    }

    /**
     * Client-safe variant of {@link #calcCollateralValue} that fetches prices
     * one at a time using the provided {@code priceProvider} function.
     */
    public static long calcCollateralValueClient(List<ItemStack> collateral,
            BiFunction<String, Integer, Long> priceProvider) {
        long total = 0L;
        for (ItemStack stack : collateral) {
            ResourceLocation rl = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (rl == null) continue;
            String itemId = rl.toString();
            long pricePerUnit = priceProvider.apply(itemId, stack.getCount());
            total += pricePerUnit * stack.getCount();
        }
        return total;
    }

    // ── Auto risk scoring ───────────────────────────────────────────────

    /**
     * Full automatic risk score (0.0–1.0). Higher = riskier for the player.
     * Collateral is valued via the server's price manager; with a null server it counts as zero.
     *
     * @param debtRisk  Current decayed accumulated debt for the player (0–DEBT_CAP).
     */
    public static double calcRiskScore(long principal, long balance, int existingLoans,
                                       List<ItemStack> collateral, double econRate, double debtRisk,
                                       MinecraftServer server) {
        long collateralValue = server != null ? calcCollateralValue(server, collateral) : 0L;
        // Empty collateral gives no bonus. Non-empty collateral that is unpriced, or valued with a
        // null server, also gives 0, because calcCollateralBonus returns 0 for a value of 0.
        double collBonus     = collateral.isEmpty() ? 0.0 : calcCollateralBonus(collateralValue, principal);
        return calcRiskScoreRaw(principal, balance, existingLoans, collBonus, econRate, debtRisk);
    }

    /**
     * Raw risk score using a pre-computed collateral bonus.
     *
     * @param debtRisk  Current decayed accumulated debt for the player (0–DEBT_CAP).
     */
    public static double calcRiskScore(long principal, long balance, int existingLoans,
                                       double collateralBonus, double econRate, double debtRisk) {
        return calcRiskScoreRaw(principal, balance, existingLoans, collateralBonus, econRate, debtRisk);
    }

    private static double calcRiskScoreRaw(long principal, long balance, int existingLoans,
                                           double collBonus, double econRate, double debtRisk) {
        // A principal of 4× the balance, or any principal with a zero or negative balance, gives
        // the maximum 1.0. For example, 1000 against 1000 gives 0.25.
        double ltvRisk       = Math.min(1.0, balance > 0L ? (double) principal / balance / 4.0 : 1.0);
        // Each existing loan adds 0.20, so two loans add 0.40 before any other term.
        double loanCountRisk = existingLoans * 0.20;
        // High economy rates make lending riskier
        double econRisk      = Math.max(0.0, (econRate - BASE_RATE) / BASE_RATE) * 0.10;
        // The sum is clamped to 0–1, so a large collateral bonus cannot push the score below zero.
        return Math.max(0.0, Math.min(1.0, ltvRisk + loanCountRisk + collBonus + econRisk + debtRisk));
    }

    /** Boolean-discount overload for commands. debtRisk = 0. */
    public static double calcRiskScore(long principal, long balance, int existingLoans,
                                       boolean hasCollateral, double econRate) {
        // The boolean overloads always use −0.40, the same as the 1–2× collateral band, whatever
        // the collateral is worth.
        double collBonus = hasCollateral ? -0.40 : 0.0;
        return calcRiskScoreRaw(principal, balance, existingLoans, collBonus, econRate, 0.0);
    }

    /** Boolean-discount overload with explicit debtRisk. */
    public static double calcRiskScore(long principal, long balance, int existingLoans,
                                       boolean hasCollateral, double econRate, double debtRisk) {
        double collBonus = hasCollateral ? -0.40 : 0.0;
        return calcRiskScoreRaw(principal, balance, existingLoans, collBonus, econRate, debtRisk);
    }

    /**
     * The 0.35 cutoff matches the low-risk tier boundary in approvalDelay.
     */
    public static boolean canOfferVariable(double riskScore) { return riskScore < 0.35; }

    /**
     * Returns the daily compound rate offered to a player based on their risk score.
     * Safe players (low risk) still pay the full economy rate; high-risk borrowers pay a premium.
     */
    public static double calcOfferedRate(double riskScore, double econRate) {
        // Low risk (risk=0) pays only the economy baseline; risk=1 pays +3% above baseline
        return Math.max(BASE_RATE, econRate + riskScore * 0.03);
    }

    /**
     * Projects the total repayment amount for a loan held to full term, accounting for
     * compound daily interest. Returns the full amount due at maturity (principal + all interest).
     */
    public static long projectedTotalRepayment(long principal, double dailyRate, int termDays) {
        // Compounds once per day. For example, 1000 at 0.03 for 3 days gives 1092.727, rounded to
        // 1093. A term of zero or less returns the principal.
        double balance = principal;
        for (int i = 0; i < termDays; i++) {
            balance *= (1.0 + dailyRate);
        }
        return Math.round(balance);
    }

    public static long approvalDelay(double riskScore) {
        if (riskScore < 0.35) return APPROVAL_DELAY_LOW;
        if (riskScore < 0.65) return APPROVAL_DELAY_MED;
        return APPROVAL_DELAY_HIGH;
    }

    /** Maximum loan amount: 2× balance, or 4× with collateral, never below $100. */
    public static long maxLoanAmount(long balance, boolean hasCollateral) {
        double mult = hasCollateral ? COLLATERAL_LIMIT_MULT : BASE_LIMIT_MULT;
        // A zero balance still allows 100. For example, a balance of 500 allows 1000, or 2000 with
        // collateral.
        return Math.max(100L, Math.round(balance * mult));
    }

    // ── Loan result type ────────────────────────────────────────────────

    public record LoanResult(LoanApplication loan, String errorMessage) {
        /**
         * Success is defined by a non-null loan, so ok() must never be given null.
         */
        public boolean success() { return loan != null; }
        public static LoanResult fail(String msg) { return new LoanResult(null, msg); }
        public static LoanResult ok(LoanApplication loan) { return new LoanResult(loan, null); }
    }

    // ── Loan operations (loan submission, tick, disbursement) ───────────

    /**
     * Validates, creates, and queues a new loan application.
     */
    public LoanResult submitApplication(MinecraftServer server,
                                        UUID borrowerUUID, String borrowerName,
                                        long principal,
                                        LoanApplication.RateType rateType,
                                        int termDays,
                                        List<ItemStack> collateral,
                                        long currentTick) {
        PlayerWealthData wealth = PlayerWealthData.get(server);
        long balance = wealth.getBalance(borrowerUUID);
        boolean hasColl = !collateral.isEmpty();

        // Loan count limit (3 max)
        int activeCount = getActiveByPlayer(borrowerUUID).size();
        // PENDING loans count toward the limit because getActiveByPlayer includes them.
        if (activeCount >= MAX_LOANS)
            return LoanResult.fail("§c[Treasury] You already have " + MAX_LOANS + " active loans.");

        // Loan amount limit (2× / 4× balance)
        long maxAmount = maxLoanAmount(balance, hasColl);
        if (principal < 100)
            return LoanResult.fail("§c[Treasury] Minimum loan amount is $100.");
        if (principal > maxAmount)
            return LoanResult.fail("§c[Treasury] Amount exceeds your limit of $" + maxAmount + ".");

        // Repayment cooldown
        if (isInCooldown(borrowerUUID, currentTick)) {
            // Shown in seconds: the 200-tick cooldown is shorter than a minute.
            long secsLeft = cooldownTicksRemaining(borrowerUUID, currentTick) / 20;
            return LoanResult.fail("§c[Treasury] Repayment cooldown active. Try again in ~"
                    + secsLeft + " s.");
        }

        // Risk scoring — includes decayed accumulated debt and collateral value-scaled bonus
        double econRate  = currentEconomyRate(server);
        double debtRisk  = getDecayedDebt(borrowerUUID, currentTick);
        double riskScore = calcRiskScore(principal, balance, activeCount, collateral, econRate, debtRisk, server);
        // A VARIABLE request is switched to FIXED without any message when the risk is 0.35 or
        // higher.
        if (rateType == LoanApplication.RateType.VARIABLE && !canOfferVariable(riskScore))
            rateType = LoanApplication.RateType.FIXED;

        // Offered rate scales with risk: low-risk players get close to the economy baseline
        double rate = calcOfferedRate(riskScore, econRate);

        LoanApplication loan = new LoanApplication(
                UUID.randomUUID(), borrowerUUID, borrowerName,
                principal, rateType, rate, termDays, currentTick, riskScore, collateral);

        loans.add(loan);
        // Debt risk is raised after the risk score is computed, so this application's own
        // increment only affects later ones. It is raised on submission, so it still applies if
        // the loan is later denied.
        incrementDebt(borrowerUUID, currentTick);
        setDirty();
        return LoanResult.ok(loan);
    }

    /**
     * Server-tick handler: processes loan approval queue and interest accrual.
     */
    public static void tick(MinecraftServer server) {
        long currentTick = server.overworld().getGameTime();
        LoanData data = get(server);

        // Process PENDING → ACTIVE / DENIED
        for (LoanApplication loan : data.loans) {
            if (loan.getStatus() != LoanApplication.Status.PENDING) continue;
            if (currentTick - loan.getAppliedAtTick() < approvalDelay(loan.getRiskScore())) continue;

            PlayerWealthData wealth = PlayerWealthData.get(server);
            long balance   = wealth.getBalance(loan.getBorrowerUUID());
            double econRate = currentEconomyRate(server);
            double debtRisk = data.getDecayedDebt(loan.getBorrowerUUID(), currentTick);
            // PENDING loans are left out so the loan being judged does not count against itself.
            // Other pending loans of the same player are not counted either, unlike the MAX_LOANS
            // check at submission.
            int activeCount = (int) data.loans.stream()
                    .filter(l -> l.getBorrowerUUID().equals(loan.getBorrowerUUID())
                            && (l.getStatus() == LoanApplication.Status.ACTIVE
                            || l.getStatus() == LoanApplication.Status.OVERDUE))
                    .count();
            // Risk is scored again at decision time, using the current balance, the current
            // economy rate and current collateral prices. A loan that passed at submission can
            // still be denied here if any of these moved.
            double currentRisk = calcRiskScore(loan.getPrincipal(), balance,
                    activeCount, loan.getCollateral(), econRate, debtRisk, server);

            if (currentRisk > DENY_THRESHOLD) {
                denyLoan(server, loan, data);
            } else {
                approveLoan(server, loan, currentTick);
            }
            data.setDirty();
        }

        // Accrue compound interest every TICKS_PER_DAY ticks (one loan day)
        if (currentTick - data.lastInterestTick >= TICKS_PER_DAY) {
            // lastInterestTick is set before accruing, and it is persisted. Because it starts at
            // 0, the first pass runs once game time reaches 200.
            data.lastInterestTick = currentTick;
            accrueAllInterest(server, data, currentTick);
            data.setDirty();
        }
    }

    // ── Internal helpers ────────────────────────────────────────────────

    private static void denyLoan(MinecraftServer server, LoanApplication loan, LoanData data) {
        loan.setStatus(LoanApplication.Status.DENIED);
        // Collateral is returned to pending collateral whether or not the player is online. Only
        // the message and sync need the player to be online.
        if (!loan.getCollateral().isEmpty()) {
            PlayerWealthData wealth = PlayerWealthData.get(server);
            for (ItemStack stack : loan.getCollateral())
                wealth.addPendingCollateral(loan.getBorrowerUUID(), stack);
        }
        ServerPlayer player = server.getPlayerList().getPlayer(loan.getBorrowerUUID());
        if (player != null) {
            player.sendSystemMessage(Component.literal(
                    "§c[Treasury] Loan application DENIED. Risk too high."
                    + (loan.getCollateral().isEmpty() ? "" : " Collateral returned — collect from the Treasury.")));
            syncToPlayer(server, player);
        }
    }

    private static void approveLoan(MinecraftServer server, LoanApplication loan, long currentTick) {
        PlayerWealthData wealth = PlayerWealthData.get(server);
        loan.setStatus(LoanApplication.Status.ACTIVE);
        loan.setApprovalTick(currentTick);
        // Due tick is the approval tick plus termDays loan days. For example, a 7-day term
        // approved at tick 1000 is due at tick 2400.
        loan.setDueTick(currentTick + loan.getTermDays() * TICKS_PER_DAY);

        // Mint fiat money directly into the borrower's account
        wealth.mintEmd(loan.getPrincipal());
        wealth.addBalance(loan.getBorrowerUUID(), loan.getPrincipal());
        wealth.addTransaction(loan.getBorrowerUUID(), new Transaction(
                System.currentTimeMillis(), Transaction.Type.LOAN_RECEIVED,
                "Loan approved: $" + loan.getPrincipal()
                + " (" + (loan.getRateType() == LoanApplication.RateType.FIXED ? "Fixed" : "Variable")
                + ", " + loan.getTermDays() + "d)",
                loan.getPrincipal(), wealth.getBalance(loan.getBorrowerUUID())));

        ServerPlayer player = server.getPlayerList().getPlayer(loan.getBorrowerUUID());
        if (player != null) {
            player.sendSystemMessage(Component.literal(
                    "§a[Treasury] Loan of $" + loan.getPrincipal()
                    + " approved and disbursed. Due in " + loan.getTermDays() + " days."));
            syncToPlayer(server, player);
        }
    }

    private static void accrueAllInterest(MinecraftServer server, LoanData data, long currentTick) {
        double econRate = currentEconomyRate(server);
        for (LoanApplication loan : data.loans) {
            if (loan.getStatus() != LoanApplication.Status.ACTIVE
                    && loan.getStatus() != LoanApplication.Status.OVERDUE) continue;

            // The overdue check runs only inside the interest pass, so a loan turns OVERDUE on the
            // first loan-day pass after its due tick, not at the due tick itself. That same pass
            // already charges the overdue rate.
            if (loan.getStatus() == LoanApplication.Status.ACTIVE && currentTick > loan.getDueTick()) {
                loan.setStatus(LoanApplication.Status.OVERDUE);
                ServerPlayer p = server.getPlayerList().getPlayer(loan.getBorrowerUUID());
                if (p != null) p.sendSystemMessage(Component.literal(
                        "§c[Treasury] Loan OVERDUE! Market access locked. Overdue rates apply."));
            }

            // The rate passed in is the current economy rate, scaled for overdue loans, not the
            // rate stored on the loan. For example, an economy rate of 0.03 gives 0.045 when
            // overdue.
            double rate = loan.getStatus() == LoanApplication.Status.OVERDUE
                    ? econRate * OVERDUE_MULTIPLIER : econRate;
            long interest = loan.accrueInterest(rate);

            ServerPlayer p = server.getPlayerList().getPlayer(loan.getBorrowerUUID());
            if (p != null) {
                p.sendSystemMessage(Component.literal(
                        "§e[Treasury] Interest $" + interest + " accrued. Outstanding: $"
                        + loan.getOutstandingBalance()));
                syncToPlayer(server, p);
            }
        }
    }

    /**
     * Repays from the player's account balance. Returns amount actually repaid,
     * 0 if nothing could be repaid, or -1 if the loan is unknown, not the player's or not repayable.
     * Automatically restores collateral when a loan reaches REPAID status.
     * Prevents new loan applications for REPAY_COOLDOWN_TICKS after full repayment.
     */
    public long repay(MinecraftServer server, UUID borrowerUUID, UUID loanId, long amount) {
        Optional<LoanApplication> opt = getById(loanId);
        if (opt.isEmpty()) return -1;
        LoanApplication loan = opt.get();
        if (!loan.getBorrowerUUID().equals(borrowerUUID)) return -1;
        if (loan.getStatus() != LoanApplication.Status.ACTIVE
                && loan.getStatus() != LoanApplication.Status.OVERDUE) return -1;

        PlayerWealthData wealth = PlayerWealthData.get(server);
        long balance     = wealth.getBalance(borrowerUUID);
        // The amount repaid is the smallest of the request, the account balance and the amount
        // outstanding. A zero or negative request, or an empty account, returns 0 without changing
        // anything.
        long actualRepay = Math.min(amount, Math.min(balance, loan.getOutstandingBalance()));
        if (actualRepay <= 0) return 0;

        // Deduct repayment from fiat account
        wealth.deductBalance(borrowerUUID, actualRepay);
        long repaid = loan.repay(actualRepay);

        wealth.addTransaction(borrowerUUID, new Transaction(System.currentTimeMillis(),
                Transaction.Type.LOAN_REPAYMENT,
                "Loan repayment: $" + repaid + " (remaining $" + loan.getOutstandingBalance() + ")",
                -repaid, wealth.getBalance(borrowerUUID)));

        if (loan.isFullyRepaid()) {
            loan.setStatus(LoanApplication.Status.REPAID);
            long currentTick = server.overworld().getGameTime();
            // The cooldown uses overworld game time, the same clock as tick() and
            // submitApplication, so the comparisons in isInCooldown line up.
            lastRepaidTick.put(borrowerUUID, currentTick);
            // Collateral goes to the player's pending collateral, not to the inventory. The player
            // collects it from the Treasury.
            for (ItemStack stack : loan.getCollateral())
                wealth.addPendingCollateral(borrowerUUID, stack);
            ServerPlayer p = server.getPlayerList().getPlayer(borrowerUUID);
            if (p != null) p.sendSystemMessage(Component.literal(
                    "§a[Treasury] Loan fully repaid!"
                    + (loan.getCollateral().isEmpty() ? "" : " Collateral returned — collect from the Treasury.")
                    + " §7(New applications available in 1 in-game day.)"));
        }
        setDirty();
        return repaid;
    }

    public void liquidateCollateral(MinecraftServer server, LoanApplication loan) {
        if (loan.getCollateral().isEmpty()) return;
        PlayerWealthData.get(server);
        long proceeds = calcCollateralValue(server, loan.getCollateral());
        // The collateral list is cleared before the proceeds are applied, so a second call returns
        // early at the empty check. The proceeds only reduce the loan. No balance is credited, no
        // transaction is recorded and no repayment cooldown starts.
        loan.getCollateral().clear();
        loan.repay(proceeds);
        if (loan.isFullyRepaid()) loan.setStatus(LoanApplication.Status.REPAID);
        setDirty();
    }

    // ── Admin helpers ────────────────────────────────────────────────────

    /** Clears debt state for a player (admin command). */
    public void clearDebt(UUID uuid) { loanDebt.remove(uuid); setDirty(); }

    /** Clears repayment cooldown for a player (admin command). */
    public void clearCooldown(UUID uuid) { lastRepaidTick.remove(uuid); setDirty(); }

    /**
     * Approves all PENDING loans for a player immediately, bypassing the normal
     * tick-based delay and risk score check. Admin command use only.
     */
    public void forceApprovePending(MinecraftServer server, UUID uuid) {
        long currentTick = server.overworld().getGameTime();
        for (LoanApplication loan : loans) {
            if (!loan.getBorrowerUUID().equals(uuid)) continue;
            if (loan.getStatus() != LoanApplication.Status.PENDING) continue;
            // This approves with no risk check and no delay check, and it does not add debt risk.
            approveLoan(server, loan, currentTick);
        }
        setDirty();
    }

    /**
     * Denies all PENDING loans for a player immediately.
     * Returns collateral to pendingCollateral. Admin command use only.
     */
    public void forceDenyPending(MinecraftServer server, UUID uuid) {
        for (LoanApplication loan : loans) {
            if (!loan.getBorrowerUUID().equals(uuid)) continue;
            if (loan.getStatus() != LoanApplication.Status.PENDING) continue;
            denyLoan(server, loan, this);
        }
        setDirty();
    }

    // ── Sync ─────────────────────────────────────────────────────────────

    public static void syncToPlayer(MinecraftServer server, ServerPlayer player) {
        List<LoanApplication> playerLoans = get(server).getByPlayer(player.getUUID());
        // Sends all of the player's loans, whatever their status.
        PacketDistributor.sendToPlayer(player, new SyncLoansPacket(playerLoans));
        // Send pending collateral so the GUI can show the collect button
        PlayerWealthData wealth = PlayerWealthData.get(server);
        PacketDistributor.sendToPlayer(player,
                new SyncPendingCollateralPacket(wealth.getPendingCollateral(player.getUUID())));
    }
}
