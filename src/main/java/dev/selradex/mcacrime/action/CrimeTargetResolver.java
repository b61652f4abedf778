/*
 * Works out which entity a player means for an action and explains the answer when there is none.
 * resolve gathers facts from the world in a fixed order: an open-air crosshair ray first, then a
 * ray that ignores blocks and is limited to the need, and only if both miss, a nearest-first scan
 * of the area. It turns those facts into Candidate records, hands them to the pure decide method,
 * and maps the returned Decision back to an entity inside a Resolution. explicit handles named
 * targets, and implicit sends non-player command sources away. explain turns a failed Resolution
 * into a translated sentence, and describeNearby lists candidates for diagnostics.
 */
package dev.selradex.mcacrime.action;

import dev.selradex.mcacrime.compat.McaCompat;
import dev.selradex.mcacrime.detect.EntitySelectors;
import dev.selradex.mcacrime.help.CrimeHelpTopic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One implicit-target policy for every "hit the entity you're looking at" action.
 *
 * <p>A target is found in this order:</p>
 *
 * <ol>
 *   <li><b>Crosshair</b> — the entity the player is looking at, first in open air and then, if
 *       nothing is hit, through blocks (such a target counts as not visible).</li>
 *   <li><b>Sole candidate</b> — otherwise, if the policy allows it, the only engageable entity
 *       inside the policy range. More than one is {@code AMBIGUOUS}.</li>
 * </ol>
 *
 * <p>When the need depends on MCA villager recognition and it is unavailable, nothing is
 * resolved.</p>
 */
public final class CrimeTargetResolver {
    /**
     * Entities are picked up to this far beyond the policy range; the engagement check itself
     * uses the policy range.
     */
    public static final double AIM_MARGIN = 1.0D;

    //region who can be engaged

    /** What kind of entity an implicit-target action is willing to resolve. */
    public enum Need {
        /** Anything MCA recognises as one of its villagers. */
        MCA_VILLAGER,
        /** Anything {@link EntitySelectors#isResponder} accepts. */
        RESPONDER
    }

    /**
     * Whether {@code to} satisfies {@code need}.
     */
    public static boolean supports(Need need, Entity to) {
        // The switch expression must cover every Need constant, so adding a constant does not
        // compile until it is handled here.
        return switch (need) {
            case MCA_VILLAGER -> McaCompat.isMcaVillager(to);
            case RESPONDER -> EntitySelectors.isResponder(to);
        };
    }

    //endregion

    //region policy

    /** A range, with whether an un-looked-at entity may still be picked up by itself this far. */
    public record Policy(String id, double range, boolean soleCandidateFallback, boolean requireSight) {
        /**
         * Operator commands: eight blocks, sole-candidate fallback, line of sight required.
         */
        public static final Policy OPERATOR = new Policy("operator", 8.0D, true, true);

        /**
         * Diagnostic commands: ten blocks, sole-candidate fallback, line of sight required.
         */
        public static final Policy DIAGNOSTIC = new Policy("diagnostic", 10.0D, true, true);

        /**
         * Gameplay actions: four blocks, line of sight required and no radius fallback.
         */
        public static final Policy GAMEPLAY = new Policy("gameplay", 4.0D, false, true);

        /**
         * Squared so it can be compared directly with squared distances without square roots;
         * OPERATOR gives 8 * 8 = 64.
         */
        public double rangeSqr() {
            return range * range;
        }

        /** The range as a player reads it: {@code "8"}, or {@code "6.5"} if someone set that. */
        public String rangeText() {
            // A whole value passes the rint test and prints with no decimals (8.0 becomes "8");
            // any other value prints with one decimal (6.5 becomes "6.5"). Locale.ROOT keeps the
            // separator a dot whatever the server locale is.
            return range == Math.rint(range)
                    ? Integer.toString((int) range)
                    : String.format(Locale.ROOT, "%.1f", range);
        }
    }

    /**
     * What a caller needs in order to ask, and words to put in an error if the answer is no.
     *
     * @param usage the invocation itself, shown in failure messages
     */
    public record Request(Policy policy, Need need, String usage) {
        public static Request of(Policy policy, Need need, String usage) {
            return new Request(policy, need, usage);
        }
    }

    //endregion

    //region the decision, as a fact on the table

    /** Not which entity — whether any honest answer exists at all. */
    public enum Outcome {
        /** {@link Resolution#entity()} is the answer. */
        SELECTED,
        /** Nothing inside the fallback range. */
        NO_ENTITY,
        /** There is something here, and it is not something this verb can engage. */
        NOT_SUPPORTED,
        /** The need depends on MCA villager recognition, and it is not available. */
        RECOGNITION_UNAVAILABLE,
        /** Looked at, supportable, and further away than this verb reaches. */
        OUT_OF_REACH,
        /** Supportable and in range, but not in line of sight. */
        OBSTRUCTED,
        /** The entity is dead or removed. */
        GONE,
        /** Nothing aimed at, and more than one candidate with no way to say which one was meant. */
        AMBIGUOUS,
        /** The command source is not a player, so there is no one to trace from. */
        NEEDS_EXPLICIT_TARGET;

        /**
         * Lowercases the constant name, so OUT_OF_REACH becomes "out_of_reach"; Locale.ROOT avoids
         * locale-specific case mapping such as the Turkish dotless i.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** What picked the entity. */
    public enum Mode {
        EXPLICIT,
        CROSSHAIR,
        /** One engageable candidate in range, found by broad phase. */
        SOLE_CANDIDATE,
        NONE;

        /**
         * Same lowercase id scheme as Outcome.id, for example SOLE_CANDIDATE becomes
         * "sole_candidate".
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** What kind of entity was hit, with the translation key used to describe it. */
    public enum Kind {
        MCA_VILLAGER("mcacrime.target.kind.mca_villager"),
        MCA_ZOMBIE_VILLAGER("mcacrime.target.kind.mca_zombie_villager"),
        VANILLA_VILLAGER("mcacrime.target.kind.vanilla_villager"),
        ZOMBIE_VILLAGER("mcacrime.target.kind.zombie_villager"),
        WANDERING_TRADER("mcacrime.target.kind.wandering_trader"),
        PLAYER("mcacrime.target.kind.player"),
        OTHER("mcacrime.target.kind.other");

        /**
         * Passed to Component.translatable by describe; only OTHER and PLAYER are given a name
         * argument.
         */
        private final String key;

        Kind(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    //endregion

    //region the pure core

    /**
     * Facts about one candidate, with every Minecraft type already stripped away.
     *
     * @param supported   {@link CrimeTargetResolver#supports(Need, Entity)} for the caller's need
     * @param distanceSqr squared distance from the player to the entity
     * @param visible     whether the player has line of sight to the entity
     * @param alive       alive and not removed
     */
    public record Candidate(boolean supported, Kind kind, double distanceSqr, boolean visible, boolean alive) {}

    /**
     * The verdict, with no entity in it, so it can be tested with constructed {@link Candidate}s.
     *
     * @param index position in the candidate list, or {@code -1}
     */
    public record Decision(Outcome outcome, Mode mode, int index, int candidates) {
        static Decision of(Outcome outcome, Mode mode, int index, int candidates) {
            return new Decision(outcome, mode, index, candidates);
        }
    }

    /**
     * Static members only; never instantiated.
     */
    private CrimeTargetResolver() {
    }

    /**
     * The whole policy, as arithmetic.
     *
     * <p>{@code nearby} may be empty; that yields {@code NO_ENTITY}.</p>
     */
    public static Decision decide(Policy policy, boolean recognitionAvailable, @Nullable Candidate aimed,
                                  List<Candidate> nearby) {
        // Checked before any candidate is looked at, so no aimed or nearby fact can override it;
        // the candidate count is 0.
        if (!recognitionAvailable) {
            return Decision.of(Outcome.RECOGNITION_UNAVAILABLE, Mode.NONE, -1, 0);
        }
        double rangeSqr = policy.rangeSqr();
        // Once something is aimed at, the fallback is never consulted, even if the aimed entity is
        // rejected. The checks run in a fixed order (alive, supported, reach, sight) and the first
        // one that fails names the outcome, so a dead entity that is also unsupported reports
        // GONE. The count is always 1 and the index is -1, because the caller holds the aimed
        // entity itself.
        if (aimed != null) {
            if (!aimed.alive()) {
                return Decision.of(Outcome.GONE, Mode.CROSSHAIR, -1, 1);
            }
            if (!aimed.supported()) {
                return Decision.of(Outcome.NOT_SUPPORTED, Mode.CROSSHAIR, -1, 1);
            }
            // The crosshair reaches range + AIM_MARGIN, so this case does occur. For example,
            // GAMEPLAY gives rangeSqr 16, and an entity 4.5 blocks away (20.25) is OUT_OF_REACH
            // rather than NO_ENTITY.
            if (aimed.distanceSqr() > rangeSqr) {
                return Decision.of(Outcome.OUT_OF_REACH, Mode.CROSSHAIR, -1, 1);
            }
            if (policy.requireSight() && !aimed.visible()) {
                return Decision.of(Outcome.OBSTRUCTED, Mode.CROSSHAIR, -1, 1);
            }
            return Decision.of(Outcome.SELECTED, Mode.CROSSHAIR, -1, 1);
        }
        // Without the fallback, an empty crosshair is NO_ENTITY even when supported entities stand
        // nearby.
        if (!policy.soleCandidateFallback()) {
            return Decision.of(Outcome.NO_ENTITY, Mode.NONE, -1, 0);
        }
        // Only supported, living candidates within range count. Hidden ones are counted apart so
        // that one visible candidate plus a hidden one is still a selection, not an ambiguity.
        int inRange = 0;
        int chosen = -1;
        int inRangeButHidden = 0;
        // chosen keeps the last index that passed every filter; it is only used when exactly one
        // passed.
        for (int i = 0; i < nearby.size(); i++) {
            Candidate candidate = nearby.get(i);
            // Null entries are tolerated and skipped.
            if (candidate == null || !candidate.supported() || !candidate.alive()) {
                continue;
            }
            // Same reach the aimed branch already applied.
            if (candidate.distanceSqr() > rangeSqr) {
                continue;
            }
            if (policy.requireSight() && !candidate.visible()) {
                inRangeButHidden++;
                continue;
            }
            inRange++;
            chosen = i;
        }
        // Worked cases: two visible in range gives AMBIGUOUS with count 2. One visible and one
        // hidden gives SELECTED at the visible one's index. No visible and two hidden gives
        // OBSTRUCTED with count 2 and mode NONE, which explain words as the nearby variant.
        if (inRange == 1) {
            return Decision.of(Outcome.SELECTED, Mode.SOLE_CANDIDATE, chosen, 1);
        }
        if (inRange > 1) {
            return Decision.of(Outcome.AMBIGUOUS, Mode.NONE, -1, inRange);
        }
        if (inRangeButHidden > 0) {
            return Decision.of(Outcome.OBSTRUCTED, Mode.NONE, -1, inRangeButHidden);
        }
        return Decision.of(Outcome.NO_ENTITY, Mode.NONE, -1, 0);
    }

    //endregion

    //region the answer, as callers receive it

    /**
     * Everything a caller needs to act, decide and explain, in one immutable value.
     */
    public record Resolution(
            Outcome outcome,
            Mode mode,
            @Nullable Entity entity,
            Kind kind,
            double distance,
            int candidates,
            Request request
    ) {
        /**
         * Also requires an entity, so a SELECTED outcome with no entity still counts as a failure.
         */
        public boolean selected() {
            return outcome == Outcome.SELECTED && entity != null;
        }

        /**
         * {@code null} when {@link #selected()}: silence is what success looks like.
         *
         * @return the failure sentence, ending in a link to {@link CrimeHelpTopic#TARGETING}
         */
        public @Nullable Component explain() {
            return CrimeTargetResolver.explain(this);
        }
    }

    /**
     * The implicit-target path for a command: a source that is not a player must name the entity.
     */
    public static Resolution implicit(CommandSourceStack source, Request request) {
        // Console and command-block sources, and non-player entities, fail the pattern and get
        // NEEDS_EXPLICIT_TARGET with distance -1 and no candidates.
        if (source.getEntity() instanceof ServerPlayer player) {
            return resolve(player, request);
        }
        return new Resolution(Outcome.NEEDS_EXPLICIT_TARGET, Mode.NONE, null, Kind.OTHER, -1.0D, 0, request);
    }

    /**
     * Find what {@code player} means.
     *
     * @see Policy#soleCandidateFallback()
     */
    public static Resolution resolve(ServerPlayer player, Request request) {
        // Only MCA_VILLAGER asks McaCompat; for RESPONDER recognition counts as available here.
        boolean recognitionAvailable = recognitionMatters(request.need()) ? McaCompat.villagerRecognitionAvailable() : true;
        Policy policy = request.policy();
        // The extra AIM_MARGIN lets an entity just past the range be hit and reported as
        // OUT_OF_REACH; for OPERATOR the ray is 9 blocks long.
        Entity aimed = crosshair(player, policy.range() + AIM_MARGIN);
        // Facts are taken for whatever was hit, supported or not, so decide can report
        // NOT_SUPPORTED for it.
        Candidate aimedFacts = aimed == null ? null : facts(player, aimed, request.need());
        // The blocks-ignoring search only runs when the open-air ray found nothing. It is skipped
        // when recognition is unavailable, because decide would return RECOGNITION_UNAVAILABLE
        // before looking at it.
        if (aimed == null && recognitionAvailable) {
            Entity occluded = crosshairThroughBlocks(player, policy.range() + AIM_MARGIN, request.need());
            // A target found through blocks is supported by construction and never visible.
            if (occluded != null) {
                aimed = occluded;
                // Because visible is false, decide reports OBSTRUCTED in CROSSHAIR mode whenever
                // the policy requires sight, and explain then names the hidden entity.
                aimedFacts = new Candidate(true, kindOf(occluded), player.distanceToSqr(occluded), false,
                        occluded.isAlive() && !occluded.isRemoved());
            }
        }

        List<Entity> nearby = List.of();
        List<Candidate> nearbyFacts = List.of();
        // When this block is skipped, the lists stay empty, which decide accepts. The scan uses
        // the bare policy range; decide's distance check trims entities in the box corners.
        if (aimed == null && policy.soleCandidateFallback() && recognitionAvailable) {
            nearby = broadPhase(player, policy.range(), request.need());
            // nearbyFacts follows the order of nearby, so decision.index() can be used directly as
            // an index into nearby.
            nearbyFacts = new ArrayList<>(nearby.size());
            for (Entity entity : nearby) {
                nearbyFacts.add(facts(player, entity, request.need()));
            }
        }

        Decision decision = decide(policy, recognitionAvailable, aimedFacts, nearbyFacts);
        // CROSSHAIR maps to the aimed entity, SOLE_CANDIDATE maps to its index in nearby, and
        // every other mode leaves no entity.
        Entity entity = decision.mode() == Mode.CROSSHAIR
                ? aimed
                : decision.index() >= 0 ? nearby.get(decision.index()) : null;
        // A dead or removed aimed entity is never handed to the caller.
        if (decision.outcome() == Outcome.GONE) {
            entity = null;
        }

        Outcome outcome = decision.outcome();
        // Only the aimed branch produces NOT_SUPPORTED, so aimed is non-null here. When the need
        // is RESPONDER and MCA recognition is down, a non-player rejection is reported as
        // RECOGNITION_UNAVAILABLE; players keep NOT_SUPPORTED.
        if (outcome == Outcome.NOT_SUPPORTED
                && request.need() == Need.RESPONDER
                && !McaCompat.villagerRecognitionAvailable()
                && !(aimed instanceof Player)) {
            outcome = Outcome.RECOGNITION_UNAVAILABLE;
        }

        // The distance is in blocks, taken from the square root of the squared distance, and is -1
        // when there is no entity; the kind falls back to OTHER in that case.
        return new Resolution(
                outcome,
                decision.mode(),
                entity,
                entity == null ? Kind.OTHER : kindOf(entity),
                entity == null ? -1.0D : Math.sqrt(player.distanceToSqr(entity)),
                decision.candidates(),
                request
        );
    }

    /**
     * A named target: range-free, and it can only fail at existing and being supported.
     */
    public static Resolution explicit(@Nullable Entity named, @Nullable Entity viewer, Request request) {
        boolean recognitionAvailable = recognitionMatters(request.need()) ? McaCompat.villagerRecognitionAvailable() : true;
        // The distance is only measured when both entities exist and share a level; otherwise it
        // is -1. It is computed before the checks so that a RECOGNITION_UNAVAILABLE result still
        // carries it.
        double distance = named != null && viewer != null && named.level() == viewer.level()
                ? Math.sqrt(viewer.distanceToSqr(named))
                : -1.0D;
        // The named entity is kept in the result, but selected() stays false because the outcome
        // is not SELECTED.
        if (!recognitionAvailable) {
            return new Resolution(Outcome.RECOGNITION_UNAVAILABLE, Mode.EXPLICIT, named,
                    named == null ? Kind.OTHER : kindOf(named), distance, 1, request);
        }
        // A dead or removed entity is treated the same as a missing one.
        if (named == null || !named.isAlive() || named.isRemoved()) {
            return new Resolution(Outcome.GONE, Mode.EXPLICIT, null, Kind.OTHER, -1.0D, 1, request);
        }
        // No range or sight check applies to a named target; only the need does.
        Outcome outcome = supports(request.need(), named) ? Outcome.SELECTED : Outcome.NOT_SUPPORTED;
        return new Resolution(outcome, Mode.EXPLICIT, named, kindOf(named), distance, 1, request);
    }

    /**
     * Decides whether resolve and explicit must ask McaCompat for recognition at all.
     */
    private static boolean recognitionMatters(Need need) {
        // Only recognising an MCA villager requires MCA's API.
        return need == Need.MCA_VILLAGER;
    }

    //endregion

    //region the world, as facts

    private static Candidate facts(ServerPlayer player, Entity entity, Need need) {
        // hasLineOfSight costs one ray per candidate; the other fields are cheap reads.
        return new Candidate(
                supports(need, entity),
                kindOf(entity),
                player.distanceToSqr(entity),
                player.hasLineOfSight(entity),
                entity.isAlive() && !entity.isRemoved()
        );
    }

    /**
     * The single crosshair pick: the first pickable entity along the view vector, stopping at the
     * first block hit. The player's own vehicle is skipped.
     *
     * @param length how far the eye may reach, in blocks
     */
    public static @Nullable Entity crosshair(ServerPlayer player, double length) {
        // Blocks are clipped by collider shape and fluids are ignored. If a block is hit, the tip
        // is pulled back to the hit point, so entities behind the block are out of reach; a
        // 9-block ray meeting a wall at 3 blocks gives reachSqr 9.
        Vec3 eye = player.getEyePosition();
        Vec3 direction = player.getViewVector(1.0F);
        Vec3 tip = eye.add(direction.scale(length));
        BlockHitResult block = player.level()
                .clip(new ClipContext(eye, tip, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.getType() != HitResult.Type.MISS) {
            tip = block.getLocation();
        }
        double reachSqr = eye.distanceToSqr(tip);
        // The sweep box is the player's box stretched along the view and grown by one block, so
        // entities whose boxes cross the ray are tested. getEntityHitResult returns the nearest
        // hit along eye-to-tip within reachSqr.
        AABB sweep = player.getBoundingBox().expandTowards(direction.scale(length)).inflate(1.0D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, tip, sweep,
                candidate -> candidate != player
                        && !candidate.isSpectator()
                        && candidate.isPickable()
                        && candidate.getRootVehicle() != player.getRootVehicle(),
                reachSqr);
        return hit == null ? null : hit.getEntity();
    }

    /**
     * Crosshair that ignores blocks, limited to entities that satisfy {@code need}.
     */
    private static @Nullable Entity crosshairThroughBlocks(ServerPlayer player, double length, Need need) {
        // There is no block clip, so the ray always runs its full length. Unlike crosshair, this
        // does not skip entities on the player's own vehicle, and only entities supporting the
        // need can be hit.
        Vec3 eye = player.getEyePosition();
        Vec3 direction = player.getViewVector(1.0F);
        Vec3 tip = eye.add(direction.scale(length));
        AABB sweep = player.getBoundingBox().expandTowards(direction.scale(length)).inflate(1.0D);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, tip, sweep,
                entity -> entity != player
                        && !entity.isSpectator()
                        && entity.isPickable()
                        && supports(need, entity),
                length * length);
        return hit == null ? null : hit.getEntity();
    }

    /**
     * Broad phase: every entity within {@code range} of the player that satisfies {@code need}.
     */
    private static List<Entity> broadPhase(ServerPlayer player, double range, Need need) {
        // An axis-aligned box around the player's own box, so entities in its corners can be
        // further away than range; resolve filters them in decide, but describeNearby lists them
        // as found.
        AABB box = player.getBoundingBox().inflate(range);
        Predicate<Entity> filter = entity -> entity != player && supports(need, entity);
        // Copied into an ArrayList so it can be sorted in place; the player is excluded both by
        // getEntities and by the filter.
        List<Entity> found = new ArrayList<>(player.level().getEntities(player, box, filter));
        // Nearest first.
        found.sort(Comparator.comparingDouble(player::distanceToSqr));
        return found;
    }

    //endregion

    //region kinds, and the words they are in

    /** How many candidates a diagnostic listing will enumerate before summarising the rest. */
    public static final int DIAGNOSTIC_LIST_LIMIT = 5;

    /**
     * MCA checks run first, so an entity that matches an MCA check and a vanilla type takes the
     * MCA kind. ZombieVillager is tested before Villager, and AbstractVillager after Villager, so
     * only non-Villager traders become WANDERING_TRADER.
     */
    public static Kind kindOf(Entity entity) {
        if (McaCompat.isMcaVillager(entity)) {
            return Kind.MCA_VILLAGER;
        }
        if (McaCompat.isMcaVillagerLike(entity)) {
            return Kind.MCA_ZOMBIE_VILLAGER;
        }
        if (entity instanceof ZombieVillager) {
            return Kind.ZOMBIE_VILLAGER;
        }
        if (entity instanceof Villager) {
            return Kind.VANILLA_VILLAGER;
        }
        if (entity instanceof AbstractVillager) {
            return Kind.WANDERING_TRADER;
        }
        if (entity instanceof Player) {
            return Kind.PLAYER;
        }
        return Kind.OTHER;
    }

    /**
     * A kind as it may appear in a sentence.
     *
     * <p>{@link Kind#OTHER} and {@link Kind#PLAYER} include the entity's name, or the unknown
     * placeholder if there is no entity.</p>
     */
    public static Component describe(Kind kind, @Nullable Entity entity) {
        // Only these two keys take an argument, the display name; the other keys are complete
        // sentences on their own.
        if (kind == Kind.OTHER || kind == Kind.PLAYER) {
            Component name = entity == null
                    ? Component.translatable("mcacrime.target.kind.unknown")
                    : entity.getDisplayName();
            return Component.translatable(kind.key(), name);
        }
        return Component.translatable(kind.key());
    }

    /**
     * The failure sentence, or {@code null} when the resolution selected a target.
     *
     * <p>The sentence ends with a link to the targeting help topic.</p>
     */
    public static @Nullable Component explain(Resolution resolution) {
        if (resolution.selected()) {
            return null;
        }
        Request request = resolution.request();
        Policy policy = request.policy();
        Entity entity = resolution.entity();
        // An unknown placeholder stands in when there is no entity, for example after GONE or for
        // NO_ENTITY.
        Component name = entity == null
                ? Component.translatable("mcacrime.target.kind.unknown")
                : entity.getDisplayName();

        // The switch must cover every Outcome. SELECTED only reaches here when there is no entity,
        // and its empty body leaves just the help link.
        MutableComponent body = switch (resolution.outcome()) {
            case RECOGNITION_UNAVAILABLE -> Component.translatable("mcacrime.target.unavailable");
            case SELECTED -> Component.empty();
            // Fallback policies word the message with the range and usage, pointing to the
            // explicit form; other policies choose the responder or gameplay key by need and give
            // only the range.
            case NO_ENTITY -> policy.soleCandidateFallback()
                    ? Component.translatable("mcacrime.target.none.operator",
                    policy.rangeText(), request.usage())
                    : Component.translatable(
                    request.need() == Need.RESPONDER
                            ? "mcacrime.target.none.responder"
                            : "mcacrime.target.none.gameplay",
                    policy.rangeText());
            // For a RESPONDER need, an MCA villager gets the not_responder sentence with its name,
            // and any other kind gets a description of that kind. Other needs always use the
            // generic wrong_kind sentence.
            case NOT_SUPPORTED -> request.need() == Need.RESPONDER
                    ? resolution.kind() == Kind.MCA_VILLAGER
                    ? Component.translatable("mcacrime.target.not_responder", name)
                    : Component.translatable("mcacrime.target.wrong_kind.responder",
                    describe(resolution.kind(), entity))
                    : Component.translatable("mcacrime.target.wrong_kind",
                    describe(resolution.kind(), entity));
            // The distance is clamped at 0 so the -1 sentinel never prints as negative, and is
            // shown with one decimal against the policy range text.
            case OUT_OF_REACH ->
                Component.translatable("mcacrime.target.out_of_reach", name,
                    String.format(Locale.ROOT, "%.1f", Math.max(0.0D, resolution.distance())),
                    policy.rangeText());
            // A CROSSHAIR obstruction names the hidden entity; the fallback case, where every
            // in-range candidate is hidden, gives the range and usage instead.
            case OBSTRUCTED -> resolution.mode() == Mode.CROSSHAIR
                    ? Component.translatable("mcacrime.target.obstructed", name)
                    : Component.translatable("mcacrime.target.obstructed.nearby",
                    policy.rangeText(), request.usage());
            case GONE -> Component.translatable("mcacrime.target.gone");
            case AMBIGUOUS -> Component.translatable("mcacrime.target.ambiguous",
                    resolution.candidates(), policy.rangeText(), request.usage());
            case NEEDS_EXPLICIT_TARGET ->
                Component.translatable("mcacrime.target.needs_explicit", request.usage());
        };

        // Every failure sentence, including the empty SELECTED body, ends with a space and the
        // targeting help link.
        return body.append(Component.literal(" "))
                .append(CrimeHelpTopic.TARGETING.link());
    }

    /**
     * Every supportable candidate in the broad-phase range, up to {@link #DIAGNOSTIC_LIST_LIMIT},
     * with its distance and whether it is in line of sight.
     */
    public static List<Component> describeNearby(ServerPlayer player, Request request) {
        List<Component> lines = new ArrayList<>();
        // Scans range + AIM_MARGIN, wider than the fallback in decide, and applies no alive, range
        // or sight filter beyond the support check in broadPhase.
        List<Entity> nearby = broadPhase(player, request.policy().range() + AIM_MARGIN, request.need());
        for (Entity entity : nearby) {
            // After five candidate lines, one summary line carries the remainder: eight found
            // gives five lines plus "3 more".
            if (lines.size() >= DIAGNOSTIC_LIST_LIMIT) {
                lines.add(Component.translatable("mcacrime.target.debug.more", nearby.size() - lines.size())
                        .withStyle(ChatFormatting.DARK_GRAY));
                break;
            }
            lines.add(Component.translatable("mcacrime.target.debug.candidate",
                    entity.getDisplayName(),
                    String.format(Locale.ROOT, "%.1f", Math.sqrt(player.distanceToSqr(entity))),
                    Component.translatable(player.hasLineOfSight(entity)
                            ? "mcacrime.target.debug.visible"
                            : "mcacrime.target.debug.hidden")).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    //endregion
}
