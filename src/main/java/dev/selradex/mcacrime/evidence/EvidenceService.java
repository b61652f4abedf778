/*
 * Files descriptions of evidence (witness accounts, recovered goods, scenes, photographs, notes
 * and held items) against crime records, and decides which players may attach or read them. Every
 * attach method first resolves the case through CrimeWorldData and builds an ordered map of facts.
 * It then goes through add, which checks the config switch and the server mutation gate before
 * handing the attachment to the shared EvidenceStore with the configured caps. Reading goes
 * through access, which casesFor, resolve and caseLines all call, so one rule governs both listing
 * and display. prune removes old attachments from settled cases, and the config getters fall back
 * to fixed defaults when the config is not yet loaded.
 */
package dev.selradex.mcacrime.evidence;

import com.mojang.authlib.GameProfile;

import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.guard.GuardCommission;
import dev.selradex.mcacrime.guard.GuardService;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.ledger.Resolution;
import dev.selradex.mcacrime.memory.CrimeObservation;
import dev.selradex.mcacrime.state.world.CrimeWorldData;
import dev.selradex.mcacrime.state.world.ServerMutationGate;
import dev.selradex.mcacrime.state.world.StolenGoodsRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/**
 * Orchestration for the evidence subsystem: it resolves ids and enforces rules,
 * and nothing here decides anything about a case - that stays with the ledger.
 *
 * <p>Confidentiality is enforced here: a suspect may never attach an item, note
 * or scene to their own file, and attaching anything to a case requires standing
 * in it - an officer on duty in the community, the victim, or an operator.
 *
 * <p><b>Items are records, never vouchers.</b> The citizen keeps their item;
 * what is filed is a description.
 */
public final class EvidenceService {

    private EvidenceService() {
    }

    /** Why an attach call had the result it had. */
    public enum Outcome {
        /**
         * Only ADDED counts as success; every other value names why nothing was filed, and ADDED,
         * DUPLICATE, CASE_FULL, STORE_FULL and READ_ONLY mirror EvidenceStore.Added one to one.
         */
        ADDED, DUPLICATE, NO_CASE, DISABLED, CASE_FULL, STORE_FULL, READ_ONLY, NOT_PERMITTED, NOTHING_HELD, EMPTY;

        public boolean ok() {
            return this == ADDED;
        }

        /**
         * Builds a translation key from the lowercased constant name, so CASE_FULL becomes
         * "mcacrime.evidence.outcome.case_full"; renaming a constant changes its key.
         */
        public String key() {
            return "mcacrime.evidence.outcome." + name().toLowerCase(Locale.ROOT);
        }

        /**
         * The switch is exhaustive over EvidenceStore.Added with no default, so a new store result
         * will not compile until it is mapped here.
         */
        static Outcome of(EvidenceStore.Added added) {
            return switch (added) {
                case ADDED -> ADDED;
                case DUPLICATE -> DUPLICATE;
                case CASE_FULL -> CASE_FULL;
                case STORE_FULL -> STORE_FULL;
                case READ_ONLY -> READ_ONLY;
            };
        }
    }

    /** What a given viewer may do with a case's evidence. */
    public enum Access {
        /** An operator: everything, everywhere. */
        OPERATOR,
        /** On duty in the case's community: everything in that community. */
        OFFICER,
        /** The victim: may attach evidence; sees what they attached. */
        VICTIM,
        /** Everyone else: nothing. */
        NONE;

        /** True if the viewer sees every attachment on the case. */
        public boolean viewsAll() {
            return this == OPERATOR || this == OFFICER;
        }

        /**
         * Every level except NONE may attach, which includes VICTIM even though a victim only
         * views their own attachments.
         */
        public boolean attaches() {
            return this != NONE;
        }
    }

    /** Notes carry free text, so they are the one place a length limit is real. */
    public static final int MAX_NOTE = 160;

    /** Provider for attachments filed by this mod itself. */
    static final String NATIVE = "native";

    // --- attaching -----------------------------------------------------------------------

    /**
     * File the account a witness gave. The attachment carries the witness's own
     * certainty and a flag when the witness named the offender.
     */
    public static Outcome attachWitnessAccount(ServerLevel level, CrimeObservation statement, UUID collector) {
        // A missing level or statement is reported the same way as an unknown case.
        if (level == null || statement == null) {
            return Outcome.NO_CASE;
        }
        // The witness statement's incidentId is used directly as the case id to look up.
        CrimeRecord record = record(level.getServer(), statement.incidentId());
        if (record == null) {
            return Outcome.NO_CASE;
        }
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("witness", name(level.getServer(), statement.observerId()));
        facts.put("role", statement.role().name().toLowerCase(Locale.ROOT));
        facts.put("saw_act", Boolean.toString(statement.sawAct()));
        facts.put("heard_act", Boolean.toString(statement.heardAct()));
        facts.put("saw_actor", Boolean.toString(statement.sawActor()));
        // Confidence is scaled to a whole percentage, e.g. 0.734 rounds to 73 and is filed as
        // "73%".
        facts.put("confidence", Math.round(statement.confidence() * 100f) + "%");
        // The witness counts as naming the offender only when their suspect matches the record's
        // offender; naming someone else is not recorded as a subject.
        boolean named = statement.suspectedActorId() != null
                && statement.suspectedActorId().equals(record.offender());
        facts.put("named_offender", Boolean.toString(named));
        // The statement's own observation id is the reference, so the store can recognise the same
        // statement filed twice on one case; the account is admissible and carries the offender
        // only when named.
        return add(level.getServer(), new EvidenceAttachment(
                UUID.randomUUID(), record.id(), EvidenceAttachment.Kind.WITNESS_ACCOUNT, NATIVE,
                statement.observationId().toString(), collector, level.getGameTime(),
                statement.dimension(), statement.location(),
                true,
                named ? record.offender() : null, facts));
    }

    /**
     * File recovered goods against the case of the theft they came from. What is
     * filed is a description - the item itself is not touched.
     */
    public static Outcome attachRecoveredGoods(ServerLevel level, StolenGoodsRecord goods, @Nullable UUID collector) {
        if (level == null || goods == null) {
            return Outcome.NO_CASE;
        }
        // The case is found by matching the goods to a theft rather than by a case id supplied by
        // the caller.
        CrimeRecord record = theftCaseFor(CrimeWorldData.get(level.getServer()), goods);
        if (record == null) {
            return Outcome.NO_CASE;
        }
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("owner", name(level.getServer(), goods.owner()));
        // The goods line is written only when the saved stack parses to a non-empty stack; a
        // currency-only record gets just the owner and the currency.
        if (goods.stackTag() != null) {
            ItemStack stack = ItemStack.parseOptional(level.registryAccess(), goods.stackTag());
            if (!stack.isEmpty()) {
                facts.put("goods", stack.getCount() + " x " + stack.getHoverName().getString());
            }
        }
        if (goods.currency() > 0) {
            facts.put("currency", Long.toString(goods.currency()));
        }
        // The transaction id is the reference; there is no scene position for goods, so
        // BlockPos.ZERO in the current dimension is filed.
        return add(level.getServer(), new EvidenceAttachment(
                UUID.randomUUID(), record.id(), EvidenceAttachment.Kind.RECOVERED_GOODS, NATIVE,
                goods.transactionId().toString(), collector, level.getGameTime(),
                level.dimension().location(), BlockPos.ZERO,
                true, record.offender(), facts));
    }

    /**
     * How far apart the case's commit time and the goods' theft time may be for
     * the two to be linked as the same theft.
     */
    static final long THEFT_LINK_TICKS = 200L;

    /**
     * The theft case for stolen goods: a case the thief committed against the
     * goods' owner, closest in time and within {@link #THEFT_LINK_TICKS}.
     */
    @Nullable
    static CrimeRecord theftCaseFor(CrimeWorldData data, StolenGoodsRecord goods) {
        // Starts with no match and the largest possible gap, so the first record inside the window
        // always replaces it.
        CrimeRecord best = null;
        long bestGap = Long.MAX_VALUE;
        for (CrimeRecord record : data.recordsForOffender(goods.thief())) {
            // Only records whose victim is the goods' owner qualify; other crimes by the same
            // thief are ignored.
            if (!goods.owner().equals(record.victim())) {
                continue;
            }
            // Example: goods stolen at tick 1000 against records committed at 950 (gap 50) and
            // 1120 (gap 120) picks 950, while one at 1300 (gap 300) exceeds the 200-tick window
            // and is skipped.
            long gap = Math.abs(record.timeCommitted() - goods.stolenAt());
            // The strict comparison means that on an equal gap the record met first in iteration
            // order is kept.
            if (gap <= THEFT_LINK_TICKS && gap < bestGap) {
                best = record;
                bestGap = gap;
            }
        }
        return best;
    }

    /** File a scene observation, optionally naming a subject. */
    public static Outcome attachScene(ServerLevel level, UUID caseId, String scene, BlockPos at,
            UUID collector, @Nullable Entity subject) {
        if (level == null || caseId == null) {
            return Outcome.NO_CASE;
        }
        CrimeRecord record = record(level.getServer(), caseId);
        if (record == null) {
            return Outcome.NO_CASE;
        }
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("scene", scene);
        facts.put("officer", name(level.getServer(), collector));
        if (subject != null) {
            facts.put("subject", subject.getDisplayName().getString());
        }
        facts.put("at", at.getX() + ", " + at.getY() + ", " + at.getZ());
        // The reference joins scene text, subject UUID or "none", and the game tick, so the same
        // scene observed at a different tick is a new reference.
        String reference = scene + ":" + (subject == null ? "none" : subject.getUUID()) + ":" + level.getGameTime();
        return add(level.getServer(), new EvidenceAttachment(
                UUID.randomUUID(), record.id(), EvidenceAttachment.Kind.SCENE, NATIVE, reference,
                collector, level.getGameTime(), level.dimension().location(), at,
                true, subject == null ? null : subject.getUUID(), facts));
    }

    /** File a photograph by reference to its exposure. */
    public static Outcome attachVerifiedCapture(ServerLevel level, UUID caseId, String reference,
            UUID photographer, Entity subject, BlockPos at, Map<String, String> facts) {
        if (level == null || caseId == null) {
            return Outcome.NO_CASE;
        }
        CrimeRecord record = record(level.getServer(), caseId);
        if (record == null) {
            return Outcome.NO_CASE;
        }
        // Photographs use the "exposure" provider rather than NATIVE, and the caller's facts map
        // is filed as given.
        return add(level.getServer(), new EvidenceAttachment(
                UUID.randomUUID(), record.id(), EvidenceAttachment.Kind.PHOTOGRAPH, "exposure", reference,
                photographer, level.getGameTime(), level.dimension().location(), at,
                true, subject.getUUID(), facts));
    }

    /** A player's own written note, clipped to {@link #MAX_NOTE}. */
    public static Outcome attachNote(ServerPlayer author, CrimeRecord record, String text) {
        // Clipping happens before the emptiness check, so a null or empty text returns EMPTY
        // without checking permission.
        String note = text == null ? "" : EvidenceAttachment.clip(text, MAX_NOTE);
        if (note.isEmpty()) {
            return Outcome.EMPTY;
        }
        // The access rule decides here, so the offender can never file a note on their own case.
        if (!access(author, record).attaches()) {
            return Outcome.NOT_PERMITTED;
        }
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("author", author.getGameProfile().getName());
        facts.put("text", note);
        // The reference is the author's UUID plus the hex hash of the lowercased note, so two
        // notes differing only in letter case give the same reference.
        String reference = author.getUUID() + ":" + Integer.toHexString(note.toLowerCase(Locale.ROOT).hashCode());
        // Notes are filed as not admissible and name no subject, and they are placed at the
        // author's current position.
        return add(author.getServer(), new EvidenceAttachment(
                UUID.randomUUID(), record.id(), EvidenceAttachment.Kind.NOTE, NATIVE, reference,
                author.getUUID(), author.serverLevel().getGameTime(), author.level().dimension().location(),
                author.blockPosition(), false, null, facts));
    }

    /**
     * Describe the citizen's held item. The reference is hashed from the stack's
     * own serialization, so two different items with the same hover name are not
     * mistaken for one another and refused as a duplicate.
     */
    public static Outcome attachHeldItem(ServerPlayer submitter, CrimeRecord record) {
        // Only the main hand is read; an empty hand returns NOTHING_HELD before permission is
        // checked.
        ItemStack stack = submitter.getMainHandItem();
        if (stack.isEmpty()) {
            return Outcome.NOTHING_HELD;
        }
        if (!access(submitter, record).attaches()) {
            return Outcome.NOT_PERMITTED;
        }
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String itemId = item == null ? "unknown" : item.toString();
        Map<String, String> facts = new LinkedHashMap<>();
        facts.put("submitted_by", submitter.getGameProfile().getName());
        facts.put("item", stack.getHoverName().getString());
        facts.put("item_id", itemId);
        // The stack is serialized at count one, so holding 1 or 64 of an otherwise identical item
        // produces the same reference.
        String contents = stack.copyWithCount(1).save(submitter.registryAccess()).toString();
        // nameUUIDFromBytes gives a name-based UUID from the serialized contents, so identical
        // contents always map to the same reference.
        String reference = itemId + "#" + UUID.nameUUIDFromBytes(contents.getBytes(StandardCharsets.UTF_8));
        // The provider is the item's registry namespace, with NATIVE when the item has no registry
        // key.
        String provider = item == null ? NATIVE : item.getNamespace();
        return add(submitter.getServer(), new EvidenceAttachment(
                UUID.randomUUID(), record.id(), EvidenceAttachment.Kind.ITEM, provider,
                reference, submitter.getUUID(), submitter.serverLevel().getGameTime(),
                submitter.level().dimension().location(), submitter.blockPosition(),
                false, null, facts));
    }

    // --- who may see --------------------------------------------------------------------

    /**
     * The photograph's key, derived from the frame alone - so never a player
     * name. Two different photographs of the same subject differ here.
     */
    @Nullable
    public static String frameReference(CompoundTag frame) {
        // A frame without an Id string or a PhotographerId UUID yields null, and only the first 48
        // characters of the Id are kept.
        String id = frame.getString("Id");
        if (id.isEmpty() || !frame.hasUUID("PhotographerId")) {
            return null;
        }
        return "frame:" + frame.getUUID("PhotographerId") + "/" + EvidenceAttachment.clip(id, 48);
    }

    /**
     * What this viewer may do with this case. The rule is the whole secret of
     * the subsystem, so it is written flat and readable.
     */
    public static Access access(@Nullable ServerPlayer player, @Nullable CrimeRecord record) {
        if (player == null || record == null) {
            return Access.NONE;
        }
        // Permission level 2 is checked first, so an operator gets OPERATOR even on a case where
        // they are the offender.
        if (player.hasPermissions(2)) {
            return Access.OPERATOR;
        }
        // The offender check comes before the duty and victim checks, so an on-duty guard who is
        // the suspect still gets NONE.
        if (player.getUUID().equals(record.offender())) {
            return Access.NONE; // the suspect files nothing concerning their own case - ever
        }
        GuardCommission commission = GuardService.onDuty(player);
        Optional<CrimeCommunityKey> community = record.communityKey();
        // Officer standing needs an active commission whose village id and dimension both match
        // the case's community; a case with no community key never grants it.
        if (commission != null && community.isPresent()
                && community.get().villageId() == commission.villageId()
                && community.get().dimension().equals(commission.dimension())) {
            return Access.OFFICER; // a constable on duty in that village can see that file
        }
        // The victim check runs last, so a victim who is also on duty in that community gets the
        // wider OFFICER view.
        if (player.getUUID().equals(record.victim())) {
            return Access.VICTIM; // the complainant sees the evidence they brought
        }
        return Access.NONE;
    }

    /** Cases this player may see evidence on. */
    public static List<CrimeRecord> casesFor(ServerPlayer player, int limit) {
        CrimeWorldData data = CrimeWorldData.get(player.getServer());
        // The same access rule filters the listing, so a case appears here exactly when caseLines
        // would show it.
        return data.recordsMatching(record -> access(player, record) != Access.NONE, limit);
    }

    /**
     * Resolve a displayed case id (at least six leading characters). Access is
     * part of the resolution: a case the viewer has no standing in is simply
     * not found, exactly as a file that does not exist.
     */
    public static Optional<CrimeRecord> resolve(ServerPlayer player, String prefix) {
        // Input is trimmed and lowercased to match the lowercase hex of UUID.toString; fewer than
        // six characters matches nothing.
        String wanted = prefix == null ? "" : prefix.trim().toLowerCase(Locale.ROOT);
        if (wanted.length() < 6) {
            return Optional.empty();
        }
        CrimeWorldData data = CrimeWorldData.get(player.getServer());
        // Asking for at most two matches is enough to detect ambiguity: one match resolves, while
        // zero or two both come back empty.
        List<CrimeRecord> found = data.recordsMatching(
                record -> record.id().toString().startsWith(wanted) && access(player, record) != Access.NONE, 2);
        return found.size() == 1 ? Optional.of(found.get(0)) : Optional.empty();
    }

    // --- viewing ------------------------------------------------------------------------

    /** Render one case's evidence for this viewer. */
    public static List<Component> caseLines(ServerPlayer viewer, CrimeRecord record) {
        Access access = access(viewer, record);
        List<Component> lines = new ArrayList<>();
        // With no standing, only the not-permitted line is returned and the store is never read.
        if (access == Access.NONE) {
            lines.add(Component.translatable("mcacrime.evidence.outcome.not_permitted", shortId(record.id())));
            return lines;
        }
        // The header count is the full number of attachments on the case, including any this
        // viewer will not see.
        List<EvidenceAttachment> all = store(viewer.getServer()).forCase(record.id());
        lines.add(Component.translatable("mcacrime.evidence.case.header",
                shortId(record.id()), record.type().getPath(), all.size()).withStyle(ChatFormatting.GOLD));
        int hidden = 0;
        for (EvidenceAttachment attachment : all) {
            // A victim sees only attachments they collected themselves; operators and officers see
            // all of them.
            if (!access.viewsAll() && !viewer.getUUID().equals(attachment.collector())) {
                hidden++; // say so, rather than silently omitting - a complainant should not think they see everything
                continue;
            }
            lines.add(Component.translatable("mcacrime.evidence.line",
                    Component.translatable("mcacrime.evidence.kind." + attachment.kind().id()),
                    Component.translatable(attachment.admissible()
                            ? "mcacrime.evidence.admissible" : "mcacrime.evidence.claim")
                            .withStyle(attachment.admissible() ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
                    describe(attachment)));
        }
        if (hidden > 0) {
            lines.add(Component.translatable("mcacrime.evidence.case.hidden", hidden).withStyle(ChatFormatting.GRAY));
        }
        // The empty message appears only when the case has no attachments at all, not when every
        // one was hidden.
        if (all.isEmpty()) {
            lines.add(Component.translatable("mcacrime.evidence.case.empty").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** One attachment's facts as plain text. */
    static String describe(EvidenceAttachment attachment) {
        StringBuilder out = new StringBuilder();
        // Facts come out in insertion order; underscores in keys become spaces, so
        // "named_offender" prints as "named offender: true", and entries are joined with "; ".
        attachment.facts().forEach((key, value) -> {
            if (out.length() > 0) {
                out.append("; ");
            }
            out.append(key.replace('_', ' ')).append(": ").append(value);
        });
        return out.toString();
    }

    /** The display form of a case id - unambiguous in practice, shorter than a wall. */
    public static String shortId(UUID id) {
        // The first eight characters of a UUID string are the hex digits before the first hyphen.
        return id.toString().substring(0, 8);
    }

    // --- maintenance --------------------------------------------------------------------

    /**
     * Drop attachments on settled cases past the retention window. Evidence on
     * a live investigation is never dropped on age. Returns the count removed.
     */
    public static int prune(MinecraftServer server) {
        // Nothing is pruned without a server or while the mutation gate refuses writes.
        if (server == null || !ServerMutationGate.allows(server)) {
            return 0;
        }
        CrimeWorldData data = CrimeWorldData.get(server);
        long now = server.overworld().getGameTime();
        // A day is 24,000 ticks, so the default 60 days is 1,440,000 ticks, compared against
        // overworld game time.
        long retention = retentionDays() * 24_000L;
        return data.store(EvidenceStore.class).prune(attachment -> {
            Optional<CrimeRecord> record = data.recordById(attachment.caseId());
            // An attachment whose case no longer exists counts as settled, so it can age out like
            // one on a resolved case.
            boolean settled = record.isEmpty() || record.get().resolution() != Resolution.UNRESOLVED;
            return settled && now - attachment.createdAt() > retention;
        });
    }

    // --- internals ----------------------------------------------------------------------

    private static Outcome add(MinecraftServer server, EvidenceAttachment attachment) {
        // The config switch is checked before the mutation gate, so a disabled subsystem reports
        // DISABLED even when writes are also blocked.
        if (!enabled()) {
            return Outcome.DISABLED;
        }
        if (server == null || !ServerMutationGate.allows(server)) {
            return Outcome.READ_ONLY;
        }
        // The caps are read from config on every call, so a config change takes effect on the next
        // attachment.
        return Outcome.of(store(server).add(attachment, maxPerCase(), maxTotal()));
    }

    public static EvidenceStore store(MinecraftServer server) {
        return CrimeWorldData.get(server).store(EvidenceStore.class);
    }

    @Nullable
    private static CrimeRecord record(MinecraftServer server, UUID id) {
        // A null server or id, or an unknown case id, yields null instead of throwing.
        return server == null || id == null ? null : CrimeWorldData.get(server).recordById(id).orElse(null);
    }

    /**
     * A name for a citizen: the online player, a loaded entity, the profile
     * cache, failing that the short id.
     */
    static String name(MinecraftServer server, @Nullable UUID id) {
        if (id == null) {
            return "unknown";
        }
        // Lookup order is online player, then any loaded entity in any level, then the profile
        // cache, then the eight-character short id.
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            return player.getGameProfile().getName();
        }
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity.getDisplayName().getString();
            }
        }
        if (server.getProfileCache() != null) {
            Optional<GameProfile> profile = server.getProfileCache().get(id);
            if (profile.isPresent()) {
                return profile.get().getName();
            }
        }
        return shortId(id);
    }

    /**
     * The incident spot, kept in the record's context as "x,y,z"; null if
     * absent or malformed.
     */
    @Nullable
    public static BlockPos incidentPosition(CrimeRecord record) {
        // Example: "10, 64,-3" splits into three parts, is trimmed, and becomes BlockPos(10, 64,
        // -3); "1,2" has two parts and returns null.
        String raw = record.context().get("incident_pos");
        if (raw == null) {
            return null;
        }
        String[] parts = raw.split(",");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new BlockPos(Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
        } catch (NumberFormatException malformed) {
            return null;
        }
    }

    public static boolean enabled() {
        // Reading the config value before it is loaded throws IllegalStateException, and the catch
        // returns the built-in default; the same pattern applies to every getter below.
        try {
            return McaCrimeConfig.COMMON.evidenceEnabled.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    static int maxPerCase() {
        try {
            return McaCrimeConfig.COMMON.evidenceMaxPerCase.get();
        } catch (IllegalStateException notLoaded) {
            // Fallback cap of 16 attachments per case.
            return 16;
        }
    }

    static int maxTotal() {
        try {
            return McaCrimeConfig.COMMON.evidenceMaxTotal.get();
        } catch (IllegalStateException notLoaded) {
            // Fallback overall cap of 2,048 attachments, still subject to EvidenceStore.HARD_MAX.
            return 2_048;
        }
    }

    static long retentionDays() {
        try {
            return McaCrimeConfig.COMMON.evidenceRetentionDays.get();
        } catch (IllegalStateException notLoaded) {
            // Fallback retention of 60 in-game days, converted to ticks in prune.
            return 60;
        }
    }
}
