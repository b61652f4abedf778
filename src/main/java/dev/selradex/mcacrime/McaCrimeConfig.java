/*
 * The mod's settings as NeoForge config specs: a COMMON part that the server-side systems read and a
 * CLIENT part for the screens and the waypoint renderer. Every value is read through get(), which
 * throws IllegalStateException until the spec is loaded; most callers catch that and use a fallback.
 */
package dev.selradex.mcacrime;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * {@code mcacrime-common.toml} and {@code mcacrime-client.toml}.
 */
public final class McaCrimeConfig {

    /**
     * Built once in the static block below, before any caller can read them; McaCrime registers
     * COMMON_SPEC as the COMMON config and CLIENT_SPEC as the CLIENT config.
     */
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;
    public static final Client CLIENT;
    public static final ModConfigSpec CLIENT_SPEC;

    static {
        // Each part gets its own builder, so common and client values end up in two separate specs
        // and two separate files.
        ModConfigSpec.Builder common = new ModConfigSpec.Builder();
        COMMON = new Common(common);
        // The spec is built only after the Common constructor has defined every value on the
        // builder, so each value it holds belongs to this spec.
        COMMON_SPEC = common.build();
        ModConfigSpec.Builder client = new ModConfigSpec.Builder();
        CLIENT = new Client(client);
        // A CLIENT-type config is loaded only on the physical client, so on a dedicated server
        // CLIENT_SPEC stays unloaded and reading its values fails.
        CLIENT_SPEC = client.build();
    }

    /**
     * Only a holder of static specs; it is never instantiated.
     */
    private McaCrimeConfig() {
    }

    /** Whether the client spec is loaded, so its values can be read. */
    public static boolean clientLoaded() {
        // Client code can check this before calling get() and so avoid the exception thrown while
        // the spec is unloaded.
        return CLIENT_SPEC.isLoaded();
    }

    /** How a villager's profession is compared with a configured profession id. */
    public enum ProfessionMatchingMode { STRICT, NORMALIZED, LOOSE }

    /** Where the crime button sits on the villager interaction screen. */
    public enum CrimeButtonAnchor { TOP_RIGHT, BELOW_INTERACT }

    /** How much of a guard's patrol route is drawn. */
    public enum PatrolWaypointStyle { OFF, HUD_ONLY, CURRENT, FULL }

    /** Server-side settings. */
    public static final class Common {
        // jail and arrest
        public final ModConfigSpec.IntValue adminReleaseRecoveryTicks;
        /**
         * The default equals the minimum, so the timeout can only be raised: 6000 ticks is five
         * minutes at 20 ticks a second, and the ceiling of 1,728,000 is 72 in-game days of 24,000
         * ticks.
         */
        public final ModConfigSpec.LongValue arrestEscortTimeoutTicks;
        public final ModConfigSpec.BooleanValue autoCommissionVillageJails;
        public final ModConfigSpec.BooleanValue buildHoldingCell;
        public final ModConfigSpec.IntValue commissionSearchRadius;
        public final ModConfigSpec.BooleanValue emergencyTemporaryFallback;
        public final ModConfigSpec.DoubleValue jailAssignedMaxDistance;
        public final ModConfigSpec.IntValue permanentCellsPerJail;
        // restraints and transport
        public final ModConfigSpec.BooleanValue allowSelfApplication;
        public final ModConfigSpec.IntValue applicationChannelTicks;
        /**
         * A list of plain string tags; the spec checks only that each element is a String, and
         * what a tag means is left to its readers.
         */
        public final ModConfigSpec.ConfigValue<List<? extends String>> vulnerabilityGates;
        public final ModConfigSpec.DoubleValue maxChainLength;
        public final ModConfigSpec.DoubleValue overextensionLength;
        public final ModConfigSpec.BooleanValue allowFenceAnchors;
        public final ModConfigSpec.BooleanValue allowTripwireHookAnchors;
        // detention devices
        public final ModConfigSpec.DoubleValue deviceLoadRadiusBlocks;
        public final ModConfigSpec.IntValue deviceLoadTimeoutTicks;
        public final ModConfigSpec.IntValue pilloryBreakoutTransitions;
        public final ModConfigSpec.BooleanValue capitalPunishmentEnabled;
        public final ModConfigSpec.BooleanValue guillotineEnabled;
        public final ModConfigSpec.BooleanValue gallowsEnabled;
        public final ModConfigSpec.IntValue gallowsWindupTicks;
        public final ModConfigSpec.BooleanValue snareEnabled;
        public final ModConfigSpec.BooleanValue allowUnlawfulDeviceUse;
        public final ModConfigSpec.IntValue unlawfulDeviceConfirmTicks;
        public final ModConfigSpec.BooleanValue npcOffendersEligible;
        // commands
        public final ModConfigSpec.BooleanValue allowGameplayCommandFallback;
        // capitals and decrees
        public final ModConfigSpec.BooleanValue capitalsEnabled;
        public final ModConfigSpec.BooleanValue capitalsReadPlayerWarrants;
        public final ModConfigSpec.IntValue communitySearchRadius;
        public final ModConfigSpec.BooleanValue decreesEnabled;
        public final ModConfigSpec.LongValue decreesDurationTicks;
        public final ModConfigSpec.LongValue decreesCooldownTicks;
        public final ModConfigSpec.IntValue decreesMaxOpenPerCapital;
        public final ModConfigSpec.LongValue decreesSentenceTicks;
        public final ModConfigSpec.LongValue decreesFineAmount;
        public final ModConfigSpec.BooleanValue enableFines;
        public final ModConfigSpec.BooleanValue decreesChronicle;
        public final ModConfigSpec.BooleanValue decreesChronicleHerald;
        public final ModConfigSpec.BooleanValue externalWarrantsEnabled;
        // evidence
        public final ModConfigSpec.BooleanValue evidenceEnabled;
        public final ModConfigSpec.IntValue evidenceMaxPerCase;
        public final ModConfigSpec.IntValue evidenceMaxTotal;
        public final ModConfigSpec.LongValue evidenceRetentionDays;
        public final ModConfigSpec.BooleanValue exposureAdapter;
        // guards
        public final ModConfigSpec.BooleanValue guardServiceEnabled;
        public final ModConfigSpec.ConfigValue<String> guardRequiredStanding;
        public final ModConfigSpec.BooleanValue guardDutyEndsOnLogout;
        public final ModConfigSpec.BooleanValue guardKillingIsCapital;
        public final ModConfigSpec.BooleanValue guardMayExecute;
        public final ModConfigSpec.IntValue guardMaxOpenTasksPerVillage;
        public final ModConfigSpec.LongValue guardPatrolCooldownTicks;
        public final ModConfigSpec.IntValue guardPatrolWaypoints;
        public final ModConfigSpec.LongValue guardTaskExpiryTicks;
        public final ModConfigSpec.IntValue guardRewardPatrol;
        public final ModConfigSpec.IntValue guardRewardHandover;
        public final ModConfigSpec.IntValue guardRewardRecovery;
        public final ModConfigSpec.IntValue guardRewardRescue;
        public final ModConfigSpec.IntValue guardRewardInvestigation;
        public final ModConfigSpec.DoubleValue guardThiefResponseRadius;
        // locks and lockpicking
        public final ModConfigSpec.ConfigValue<String> foreignLockPolicy;
        public final ModConfigSpec.BooleanValue lockTamperingLaw;
        public final ModConfigSpec.BooleanValue villageOwnsUnownedLocks;
        public final ModConfigSpec.BooleanValue wildernessTamperingIsCrime;
        public final ModConfigSpec.BooleanValue enableLockpicking;
        public final ModConfigSpec.BooleanValue lockpickDestructiveOutcome;
        // masks
        public final ModConfigSpec.BooleanValue maskEnabled;
        public final ModConfigSpec.BooleanValue maskDefersHeat;
        public final ModConfigSpec.DoubleValue maskRemovalWitnessRadius;
        public final ModConfigSpec.BooleanValue enableMaskStationCrafting;
        public final ModConfigSpec.BooleanValue enableMaskRestyling;
        // villager crime
        public final ModConfigSpec.BooleanValue npcCrimeTheft;
        public final ModConfigSpec.BooleanValue npcCrimeViolence;
        public final ModConfigSpec.BooleanValue npcCrimeKidnapping;
        public final ModConfigSpec.BooleanValue npcLethalAttacks;
        public final ModConfigSpec.BooleanValue npcKidnapPlayers;
        public final ModConfigSpec.IntValue maxActiveNpcCrimesPerVillage;
        public final ModConfigSpec.IntValue minTimeBetweenNpcCrimes;
        public final ModConfigSpec.IntValue npcCrimeDirectorIntervalTicks;
        public final ModConfigSpec.IntValue npcCrimeActorCooldownTicks;
        public final ModConfigSpec.IntValue npcCrimeVictimCooldownTicks;
        public final ModConfigSpec.IntValue npcCrimeMaxCasualtiesPerDay;
        public final ModConfigSpec.IntValue npcPlayerCaptivityMaxTicks;
        public final ModConfigSpec.IntValue npcVillagerCaptivityMaxTicks;
        public final ModConfigSpec.ConfigValue<ProfessionMatchingMode> professionMatchingMode;
        // thieves
        public final ModConfigSpec.BooleanValue outlawCombatLegal;
        public final ModConfigSpec.LongValue thiefDefenseGraceTicks;
        public final ModConfigSpec.IntValue thiefMaxCurrencySteal;
        public final ModConfigSpec.IntValue thiefMugDurationTicks;
        public final ModConfigSpec.IntValue thiefScanIntervalTicks;
        public final ModConfigSpec.DoubleValue thiefTargetSearchRadius;
        public final ModConfigSpec.DoubleValue thiefGuardAvoidRadius;
        public final ModConfigSpec.DoubleValue thiefGuardHardAbortRadius;
        public final ModConfigSpec.DoubleValue thiefGuardRiskAbortThreshold;
        // a first light hit on a villager
        public final ModConfigSpec.BooleanValue minorHarmEnabled;
        public final ModConfigSpec.DoubleValue minorHarmMaxDamage;
        public final ModConfigSpec.LongValue minorHarmWindowTicks;
        public final ModConfigSpec.IntValue minorHarmMaxVictimsPerWindow;
        // weapon policy
        public final ModConfigSpec.BooleanValue weaponsAllowOffHand;
        public final ModConfigSpec.BooleanValue crimeMenuRequiresWeapon;
        public final ModConfigSpec.ConfigValue<List<? extends String>> meleeWeapons;
        public final ModConfigSpec.ConfigValue<List<? extends String>> rangedWeapons;
        public final ModConfigSpec.ConfigValue<List<? extends String>> gunWeapons;
        // Townstead
        public final ModConfigSpec.BooleanValue townsteadChronicleConsequences;

        /**
         * Each push opens a TOML table and each pop closes it, so keys are local to their section;
         * the two keys named "enabled", under capitals and minor_harm, do not collide. A push
         * without its matching pop would nest every later section inside the previous one.
         */
        Common(ModConfigSpec.Builder b) {
            b.push("jail");
            // comment() applies to the next value defined, so this text is written above
            // adminReleaseRecoveryTicks in the file; the range runs from 0 to 72000 ticks, one
            // hour at 20 ticks a second.
            adminReleaseRecoveryTicks = b.comment("Ticks of recovery after an admin release that unbinds the prisoner.")
                    .defineInRange("adminReleaseRecoveryTicks", 100, 0, 72000);
            // Long bounds make this a LongValue rather than an IntValue; a value outside the range
            // in the file is corrected to a valid one when the spec loads.
            arrestEscortTimeoutTicks = b.defineInRange("arrestEscortTimeoutTicks", 6000L, 6000L, 1_728_000L);
            autoCommissionVillageJails = b.define("autoCommissionVillageJails", false);
            buildHoldingCell = b.define("buildHoldingCell", false);
            commissionSearchRadius = b.defineInRange("commissionSearchRadius", 40, 8, 256);
            emergencyTemporaryFallback = b.define("emergencyTemporaryFallback", true);
            jailAssignedMaxDistance = b.comment("0 or below: no ceiling.")
                    .defineInRange("jailAssignedMaxDistance", 256.0, 0.0, 100_000.0);
            // Between 1 and 16 cells per jail, two by default.
            permanentCellsPerJail = b.defineInRange("permanentCellsPerJail", 2, 1, 16);
            // pop() returns the builder, so closing "jail" and opening "restraints" chain in one
            // statement.
            b.pop().push("restraints");
            allowSelfApplication = b.define("allowSelfApplication", false);
            applicationChannelTicks = b.defineInRange("applicationChannelTicks", 40, 0, 1200);
            // The validator accepts only String elements, so a number or a table in the list is
            // rejected and the list falls back to its default.
            vulnerabilityGates = b.defineList("vulnerabilityGates", List.of("restrained", "sleeping", "stunned"),
                    o -> o instanceof String);
            // The default chain length of 6 blocks lies below the default overextension length of
            // 10; the two ranges are checked separately, so the spec itself does not keep one
            // below the other.
            maxChainLength = b.defineInRange("maxChainLength", 6.0, 1.0, 32.0);
            overextensionLength = b.defineInRange("overextensionLength", 10.0, 1.0, 64.0);
            allowFenceAnchors = b.define("allowFenceAnchors", true);
            allowTripwireHookAnchors = b.define("allowTripwireHookAnchors", true);
            b.pop().push("detention");
            deviceLoadRadiusBlocks = b.defineInRange("deviceLoadRadiusBlocks", 4.0, 1.0, 16.0);
            // Between 1 and 60 seconds; the default of 100 ticks is five seconds at 20 ticks a
            // second.
            deviceLoadTimeoutTicks = b.defineInRange("deviceLoadTimeoutTicks", 100, 20, 1200);
            pilloryBreakoutTransitions = b.defineInRange("pilloryBreakoutTransitions", 20, 1, 200);
            capitalPunishmentEnabled = b.define("capitalPunishmentEnabled", true);
            guillotineEnabled = b.define("guillotineEnabled", true);
            gallowsEnabled = b.define("gallowsEnabled", true);
            gallowsWindupTicks = b.defineInRange("gallowsWindupTicks", 40, 0, 1200);
            snareEnabled = b.define("snareEnabled", true);
            allowUnlawfulDeviceUse = b.define("allowUnlawfulDeviceUse", false);
            unlawfulDeviceConfirmTicks = b.defineInRange("unlawfulDeviceConfirmTicks", 60, 0, 1200);
            npcOffendersEligible = b.define("npcOffendersEligible", false);
            b.pop().push("commands");
            allowGameplayCommandFallback = b.define("allowGameplayCommandFallback", true);
            b.pop().push("capitals");
            // The key is "enabled", so the file path is capitals.enabled, while the field keeps
            // the longer name.
            capitalsEnabled = b.define("enabled", false);
            capitalsReadPlayerWarrants = b.define("readPlayerWarrants", false);
            communitySearchRadius = b.defineInRange("communitySearchRadius", 0, 0, 1024);
            b.pop().push("decrees");
            decreesEnabled = b.define("decreesEnabled", false);
            // 72,000 ticks is three in-game days of 24,000 ticks; the lower bound of 1200 ticks is
            // one minute, and Long.MAX_VALUE leaves no practical ceiling.
            decreesDurationTicks = b.defineInRange("decreesDurationTicks", 72000L, 1200L, Long.MAX_VALUE);
            decreesCooldownTicks = b.defineInRange("decreesCooldownTicks", 24000L, 0L, Long.MAX_VALUE);
            decreesMaxOpenPerCapital = b.defineInRange("decreesMaxOpenPerCapital", 8, 1, 64);
            decreesSentenceTicks = b.defineInRange("decreesSentenceTicks", 6000L, 0L, Long.MAX_VALUE);
            // The default of 0, which is also the lowest value allowed, means a decree sets no
            // fine unless this is raised.
            decreesFineAmount = b.defineInRange("decreesFineAmount", 0L, 0L, Long.MAX_VALUE);
            enableFines = b.define("enableFines", false);
            decreesChronicle = b.define("decreesChronicle", false);
            decreesChronicleHerald = b.define("decreesChronicleHerald", false);
            externalWarrantsEnabled = b.define("externalWarrantsEnabled", false);
            b.pop().push("evidence");
            evidenceEnabled = b.define("evidenceEnabled", true);
            evidenceMaxPerCase = b.defineInRange("evidenceMaxPerCase", 16, 1, 256);
            // The total cap starts at 16, which is also the smallest possible per-case cap above
            // it at its own floor of 1.
            evidenceMaxTotal = b.defineInRange("evidenceMaxTotal", 2048, 16, 65536);
            // Counted in days, from 1 up to 3650, that is up to about ten years of real days.
            evidenceRetentionDays = b.defineInRange("evidenceRetentionDays", 60L, 1L, 3650L);
            exposureAdapter = b.define("exposureAdapter", true);
            b.pop().push("guards");
            guardServiceEnabled = b.define("guardServiceEnabled", false);
            // A plain string value: define() with a String default checks only that the stored
            // value is a string, so reading it as one of the listed words falls to the code that
            // reads it.
            guardRequiredStanding = b.comment("NEUTRAL or LAWFUL.").define("guardRequiredStanding", "NEUTRAL");
            guardDutyEndsOnLogout = b.define("guardDutyEndsOnLogout", true);
            guardKillingIsCapital = b.define("guardKillingIsCapital", true);
            guardMayExecute = b.define("guardMayExecute", true);
            guardMaxOpenTasksPerVillage = b.defineInRange("guardMaxOpenTasksPerVillage", 8, 1, 64);
            guardPatrolCooldownTicks = b.defineInRange("guardPatrolCooldownTicks", 12000L, 0L, Long.MAX_VALUE);
            guardPatrolWaypoints = b.defineInRange("guardPatrolWaypoints", 4, 1, 16);
            // 48,000 ticks is two in-game days; the floor of 1200 ticks is one minute.
            guardTaskExpiryTicks = b.defineInRange("guardTaskExpiryTicks", 48000L, 1200L, Long.MAX_VALUE);
            // The five rewards share a range of 0 to 64, so any reward can be set to nothing.
            guardRewardPatrol = b.defineInRange("guardRewardPatrol", 2, 0, 64);
            guardRewardHandover = b.defineInRange("guardRewardHandover", 8, 0, 64);
            guardRewardRecovery = b.defineInRange("guardRewardRecovery", 4, 0, 64);
            guardRewardRescue = b.defineInRange("guardRewardRescue", 6, 0, 64);
            guardRewardInvestigation = b.defineInRange("guardRewardInvestigation", 3, 0, 64);
            guardThiefResponseRadius = b.defineInRange("guardThiefResponseRadius", 16.0, 1.0, 64.0);
            b.pop().push("locks");
            // Also a free string; only its type is checked when the spec loads.
            foreignLockPolicy = b.comment("REFUSE or ALLOW.").define("foreignLockPolicy", "REFUSE");
            lockTamperingLaw = b.define("lockTamperingLaw", true);
            villageOwnsUnownedLocks = b.define("villageOwnsUnownedLocks", true);
            wildernessTamperingIsCrime = b.define("wildernessTamperingIsCrime", false);
            enableLockpicking = b.define("enableLockpicking", true);
            lockpickDestructiveOutcome = b.define("lockpickDestructiveOutcome", false);
            b.pop().push("masks");
            maskEnabled = b.define("maskEnabled", true);
            maskDefersHeat = b.define("maskDefersHeat", true);
            // Range 0 to 64 blocks with a default of 8.
            maskRemovalWitnessRadius = b.comment("0 or below: off.").defineInRange("maskRemovalWitnessRadius", 8.0, 0.0, 64.0);
            enableMaskStationCrafting = b.define("enableMaskStationCrafting", true);
            enableMaskRestyling = b.define("enableMaskRestyling", true);
            b.pop().push("npc_crime");
            npcCrimeTheft = b.define("npcCrimeTheft", true);
            npcCrimeViolence = b.define("npcCrimeViolence", true);
            npcCrimeKidnapping = b.define("npcCrimeKidnapping", true);
            npcLethalAttacks = b.define("npcLethalAttacks", false);
            npcKidnapPlayers = b.define("npcKidnapPlayers", false);
            maxActiveNpcCrimesPerVillage = b.defineInRange("maxActiveNpcCrimesPerVillage", 2, 0, 16);
            // 6000 ticks is five minutes at 20 ticks a second; the ceiling of 240,000 ticks is ten
            // in-game days.
            minTimeBetweenNpcCrimes = b.defineInRange("minTimeBetweenNpcCrimes", 6000, 0, 240000);
            // At least 20 ticks, one second, and at most one in-game day of 24,000 ticks; the
            // default of 200 ticks is ten seconds.
            npcCrimeDirectorIntervalTicks = b.defineInRange("npcCrimeDirectorIntervalTicks", 200, 20, 24000);
            npcCrimeActorCooldownTicks = b.defineInRange("npcCrimeActorCooldownTicks", 12000, 0, 240000);
            // The victim cooldown defaults to one in-game day, twice the actor's 12,000 ticks.
            npcCrimeVictimCooldownTicks = b.defineInRange("npcCrimeVictimCooldownTicks", 24000, 0, 240000);
            npcCrimeMaxCasualtiesPerDay = b.defineInRange("npcCrimeMaxCasualtiesPerDay", 1, 0, 64);
            // Both captivity limits have a floor of 200 ticks, ten seconds; players default to
            // 6000 ticks, five minutes, and villagers to 24,000, a whole in-game day.
            npcPlayerCaptivityMaxTicks = b.defineInRange("npcPlayerCaptivityMaxTicks", 6000, 200, 240000);
            npcVillagerCaptivityMaxTicks = b.defineInRange("npcVillagerCaptivityMaxTicks", 24000, 200, 240000);
            // defineEnum stores the constant's name in the file; a name that matches no constant
            // is corrected to NORMALIZED.
            professionMatchingMode = b.defineEnum("professionMatchingMode", ProfessionMatchingMode.NORMALIZED);
            b.pop().push("thieves");
            outlawCombatLegal = b.define("outlawCombatLegal", true);
            // McaCrime passes this value to MuggingThreats.expire every 200 server ticks together
            // with the overworld game time; the default of 200 ticks is ten seconds.
            thiefDefenseGraceTicks = b.defineInRange("thiefDefenseGraceTicks", 200L, 0L, 24000L);
            thiefMaxCurrencySteal = b.defineInRange("thiefMaxCurrencySteal", 16, 1, 4096);
            thiefMugDurationTicks = b.defineInRange("thiefMugDurationTicks", 60, 10, 1200);
            thiefScanIntervalTicks = b.defineInRange("thiefScanIntervalTicks", 100, 20, 2400);
            thiefTargetSearchRadius = b.defineInRange("thiefTargetSearchRadius", 24.0, 4.0, 128.0);
            thiefGuardAvoidRadius = b.defineInRange("thiefGuardAvoidRadius", 16.0, 0.0, 128.0);
            thiefGuardHardAbortRadius = b.defineInRange("thiefGuardHardAbortRadius", 6.0, 0.0, 64.0);
            // A fraction between 0 and 1, with a default of 0.75.
            thiefGuardRiskAbortThreshold = b.defineInRange("thiefGuardRiskAbortThreshold", 0.75, 0.0, 1.0);
            b.pop().push("minor_harm");
            // Stored as minor_harm.enabled, separate from capitals.enabled.
            minorHarmEnabled = b.define("enabled", true);
            // Health counts two points per heart, so the default of 1.0 is half a heart.
            minorHarmMaxDamage = b.comment("Inclusive.").defineInRange("maxDamage", 1.0, 0.0, 20.0);
            // With the defaults, at most two victims count within a window of 6000 ticks, five
            // minutes.
            minorHarmWindowTicks = b.defineInRange("windowTicks", 6000L, 0L, 240_000L);
            minorHarmMaxVictimsPerWindow = b.defineInRange("maxVictimsPerWindow", 2, 0, 16);
            b.pop().push("weapons");
            weaponsAllowOffHand = b.define("allowOffHand", false);
            crimeMenuRequiresWeapon = b.define("crimeMenuRequiresWeapon", true);
            meleeWeapons = b.comment("Item ids; ids the game has no item for are left out.").defineList("melee", List.of(
                    "minecraft:wooden_sword", "minecraft:stone_sword", "minecraft:iron_sword", "minecraft:golden_sword",
                    "minecraft:diamond_sword", "minecraft:netherite_sword", "minecraft:wooden_axe", "minecraft:stone_axe",
                    "minecraft:iron_axe", "minecraft:golden_axe", "minecraft:diamond_axe", "minecraft:netherite_axe",
                    "minecraft:trident", "minecraft:mace"), o -> o instanceof String);
            // Like the melee list, the ranged list is read through defineList with a String-only
            // validator.
            rangedWeapons = b.defineList("ranged", List.of("minecraft:bow", "minecraft:crossbow"), o -> o instanceof String);
            // The AllowEmpty form accepts an empty list, which this list's empty default needs.
            gunWeapons = b.defineListAllowEmpty("guns", List.of(), o -> o instanceof String);
            b.pop().push("townstead");
            // Its key in the file is townstead.chronicleConsequences, shorter than the field name.
            townsteadChronicleConsequences = b.comment("Files the consequences no other bridge covers in Townstead's chronicles.")
                    .define("chronicleConsequences", false);
            // The last pop returns the builder to the root table, so build() in the static block
            // runs on a builder with no section still open.
            b.pop();
        }
    }

    /** Client-side settings. */
    public static final class Client {
        public final ModConfigSpec.BooleanValue showButtonOnMcaScreen;
        public final ModConfigSpec.ConfigValue<CrimeButtonAnchor> crimeButtonAnchor;
        public final ModConfigSpec.ConfigValue<PatrolWaypointStyle> patrolWaypointStyle;

        /**
         * No section is pushed, so the three client values sit at the top level of the client
         * file.
         */
        Client(ModConfigSpec.Builder b) {
            showButtonOnMcaScreen = b.define("showButtonOnMcaScreen", true);
            // The default places the button below the interact button rather than in the top
            // right.
            crimeButtonAnchor = b.defineEnum("crimeButtonAnchor", CrimeButtonAnchor.BELOW_INTERACT);
            // The default draws the whole patrol route; OFF draws none of it.
            patrolWaypointStyle = b.defineEnum("patrolWaypointStyle", PatrolWaypointStyle.FULL);
        }
    }
}
