package dev.selradex.mcacrime.compat.exposure;

import dev.selradex.mcacrime.McaCrime;
import dev.selradex.mcacrime.compat.ExposureBridge;
import dev.selradex.mcacrime.evidence.EvidenceService;
import dev.selradex.mcacrime.ledger.CrimeRecord;
import dev.selradex.mcacrime.mask.Masks;
import dev.selradex.mcacrime.state.world.CrimeWorldData;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Feeds server-verified Exposure captures into the generic evidence lifecycle.
 *
 * <p>A capture becomes evidence only when the frame is the photographer's own
 * non-projected capture, the subject is a recorded offender, the crime is
 * still recent, the subject is still near the act, and the subject was
 * verifiably in the photographer's view at capture time. The image pixels are
 * never inspected.</p>
 */
public final class ExposureCaptureAdapter {

    static final String EVENT = "io.github.mortuusars.exposure.forge.api.event.ModifyFrameDataEvent";
    static final double MAX_RANGE = 48.0D;
    /**
     * The look direction and the direction to the subject are both unit vectors, so their dot
     * product is the cosine of the angle between them. A subject passes only within 50 degrees of
     * the look direction (cos 50° ≈ 0.643).
     */
    static final double VIEW_COS = Math.cos(Math.toRadians(50.0D));
    /**
     * This is 60 seconds at 20 ticks per second, or 1200 ticks after the crime.
     */
    static final long ACT_WINDOW_TICKS = 60L * 20L;
    static final double ACT_RADIUS = 48.0D;
    /** Bounds the work an adversarial claimed-entity list can make us do. */
    static final int MAX_SUBJECTS = 16;
    /** Most case-files one subject of a capture may be attached to. */
    static final int MAX_CASES_PER_SUBJECT = 4;

    /**
     * These are set only by register, after every shape check passes. The listener is added after
     * they are set, so onEvent never reads them as null.
     */
    private static Field playerField;
    private static Field frameField;
    private static Field entitiesField;

    /**
     * The first failure is logged and later failures stay silent, however many captures fail.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean();
    /** The one listener register adds, so unregister can take the same one off. */
    private static final Consumer<Event> LISTENER = ExposureCaptureAdapter::onEvent;

    private ExposureCaptureAdapter() {
    }

    public static String register() throws ReflectiveOperationException {
        Class<?> eventType = Class.forName(EVENT);
        if (!Event.class.isAssignableFrom(eventType)) {
            return "unsupported:ModifyFrameDataEvent is not a Forge event";
        }
        Field player = eventType.getField("player");
        Field frame = eventType.getField("frame");
        Field entities = eventType.getField("entitiesInFrame");
        if (!ServerPlayer.class.isAssignableFrom(player.getType())
                || !CompoundTag.class.isAssignableFrom(frame.getType())
                || !List.class.isAssignableFrom(entities.getType())) {
            return "unsupported:ModifyFrameDataEvent no longer carries a server player, a frame and its entities";
        }
        playerField = player;
        frameField = frame;
        entitiesField = entities;
        // At LOWEST priority this runs after listeners of higher priority have had the event.
        // Cancelled events are not received.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, eventType, LISTENER);
        return "ready (server-verified subjects only; image content never used)";
    }

    /** Takes the listener that register added off the bus. */
    public static void unregister() {
        MinecraftForge.EVENT_BUS.unregister(LISTENER);
    }

    private static void onEvent(Event event) {
        try {
            Object player = playerField.get(event);
            Object frame = frameField.get(event);
            Object entities = entitiesField.get(event);
            if (player instanceof ServerPlayer photographer && frame instanceof CompoundTag frameData
                    && entities instanceof List<?> claimed) {
                ExposureBridge.captured(onCapture(photographer, frameData, claimed));
            }
        } catch (Throwable t) {
            if (WARNED.compareAndSet(false, true)) {
                McaCrime.LOGGER.warn("MCA: Crime - the Exposure capture adapter failed once and is "
                        + "now silent; Exposure itself is unaffected.", t);
            }
        }
    }

    /**
     * Decides what one capture may contribute; returns the number of
     * case-files it attached to (always zero while the evidence gate is off).
     */
    static int onCapture(ServerPlayer photographer, CompoundTag frame, List<?> claimed) {
        // The cheapest rejections come first. A claimed list that is empty, a frame tagged
        // Projected, or the evidence gate being off all give zero.
        if (claimed.isEmpty() || frame.m_128471_("Projected") || !EvidenceService.enabled()) {
            return 0;
        }
        String reference = EvidenceService.frameReference(frame);
        // The frame must have a reference, and its PhotographerId must match the capturing player.
        // Otherwise it is not the photographer's own capture.
        if (reference == null || !photographer.m_20148_().equals(frame.m_128342_("PhotographerId"))) {
            return 0;
        }
        ServerLevel level = photographer.m_284548_();
        long now = level.m_46467_();
        CrimeWorldData data = CrimeWorldData.get(level.m_7654_());
        int attached = 0;
        int seen = 0;
        for (Object entry : claimed) {
            // Every claimed entry counts here, valid or not, so at most 16 entries are examined
            // even when most are filtered out.
            if (seen++ >= MAX_SUBJECTS) {
                break;
            }
            // This skips non-living entries, the photographer, and subjects in another level.
            if (!(entry instanceof LivingEntity subject) || subject == photographer
                    || !subject.m_6084_() || subject.m_9236_() != level) {
                continue;
            }
            // Our own check that the claimed subject was really in view.
            OptionalDouble distance = confirmed(photographer, subject);
            // A masked subject contributes nothing, even when confirmed in view.
            if (distance.isEmpty() || Masks.isMasked(subject)) {
                continue;
            }
            int cases = 0;
            for (CrimeRecord record : data.recordsForOffender(subject.m_20148_())) {
                // Only records that pass the time window and distance checks count toward the cap
                // of 4.
                if (cases >= MAX_CASES_PER_SUBJECT) {
                    break;
                }
                long after = now - record.timeCommitted();
                // A record timed after now gives a negative gap and is rejected. For example, a
                // crime at tick 1000 seen at tick 2300 has after = 1300, which is over 1200, so it
                // is dropped.
                if (after < 0L || after > ACT_WINDOW_TICKS || !nearAct(record, level, subject)) {
                    continue;
                }
                cases++;
                Map<String, String> facts = new LinkedHashMap<>();
                facts.put("photographer", photographer.m_36316_().getName());
                facts.put("subject", subject.m_5446_().getString());
                facts.put("distance", String.format(Locale.ROOT, "%.0f blocks", distance.getAsDouble()));
                // Whole seconds, truncated, so 1199 ticks reads as "59s".
                facts.put("after_act", (after / 20L) + "s");
                // The image content is never inspected.
                facts.put("content", "not verified");
                // Only a successful attachment counts toward the returned total.
                if (EvidenceService.attachVerifiedCapture(level, record.id(), reference,
                        photographer.m_20148_(), subject, subject.m_20183_(), facts).ok()) {
                    attached++;
                }
            }
        }
        return attached;
    }

    /** Near, inside the photographer's view cone, and in line of sight. */
    static OptionalDouble confirmed(ServerPlayer photographer, LivingEntity subject) {
        Vec3 eye = photographer.m_146892_();
        Vec3 target = subject.m_20191_().m_82399_();
        double distance = eye.m_82554_(target);
        // A distance near zero is rejected because the direction to the target could not be
        // normalised.
        if (distance > MAX_RANGE || distance < 0.001D) {
            return OptionalDouble.empty();
        }
        Vec3 look = photographer.m_20252_(1.0F).m_82541_();
        if (look.m_82526_(target.m_82546_(eye).m_82541_()) < VIEW_COS) {
            return OptionalDouble.empty();
        }
        // A wall between the camera and the subject rules the capture out.
        if (!photographer.m_142582_(subject)) {
            return OptionalDouble.empty();
        }
        return OptionalDouble.of(distance);
    }

    /** The subject must still be near where the crime happened, in the same dimension. */
    static boolean nearAct(CrimeRecord record, ServerLevel level, LivingEntity subject) {
        String dimension = record.context().get("incident_dim");
        BlockPos at = EvidenceService.incidentPosition(record);
        // A record with no incident position, or with an incident_dim other than this level, is
        // never near its act.
        return at != null
                && level.m_46472_().m_135782_().toString().equals(dimension)
                && at.m_252807_().m_82554_(subject.m_20182_()) <= ACT_RADIUS;
    }

    /**
     * These are the same frame checks onCapture makes, without the photographer, gate or subject
     * checks.
     */
    static boolean isCapture(@Nullable CompoundTag frame) {
        return frame != null && !frame.m_128471_("Projected")
                && EvidenceService.frameReference(frame) != null;
    }
}
