/*
 * Carries a guard's commission and current-task status from the server to the client as one
 * payload. The compact constructor normalizes every field: nulls become empty strings or the
 * default dimension, negative counters become zero, strings are cut to the lengths the codec
 * writes, and the waypoint and label lists are capped at eight. Because of that, encode can write
 * any instance, and decode reads the fields back in exactly the order encode writes them. Decoded
 * values go through the same constructor, and empty() supplies an all-default instance.
 */
package dev.selradex.mcacrime.network;

import dev.selradex.mcacrime.McaCrime;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record GuardStatusS2CPacket(
        boolean hasCommission,
        String commissionStatus,
        boolean onDuty,
        String villageName,
        String rankKey,
        int completedTasks,
        long unpaidEmeralds,
        boolean hasTask,
        String taskId,
        String taskKind,
        ResourceLocation taskDimension,
        String taskSummary,
        long ticksRemaining,
        int progress,
        List<BlockPos> waypoints,
        List<String> waypointLabels,
        int pingTicks,
        @Nullable BlockPos lastReachedPos
) implements CustomPacketPayload {
    /**
     * The constructor and decode both use this cap, in different ways: a sender holding 10
     * waypoints quietly keeps the first 8, but a received count of 9 throws.
     */
    public static final int MAX_WAYPOINTS = 8;
    /**
     * Used in place of a null taskDimension, because encode writes the dimension unconditionally.
     */
    public static final ResourceLocation DEFAULT_DIMENSION = ResourceLocation.fromNamespaceAndPath("minecraft", "overworld");

    public static final CustomPacketPayload.Type<GuardStatusS2CPacket> TYPE =
            new CustomPacketPayload.Type<>(McaCrime.id("guard_status"));

    /**
     * Both directions delegate to encode and decode, so the wire field order lives in one pair of
     * methods.
     */
    public static final StreamCodec<FriendlyByteBuf, GuardStatusS2CPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, msg) -> encode(buf, msg),
                    buf -> decode(buf)
            );

    public GuardStatusS2CPacket {
        // Identifier-like strings are cut to 128 characters and display strings to 256, matching
        // the maxLength passed to writeUtf in encode for the same field.
        commissionStatus = safeId(commissionStatus);
        villageName = safeDisplay(villageName);
        rankKey = safeId(rankKey);
        completedTasks = Math.max(0, completedTasks);
        unpaidEmeralds = Math.max(0L, unpaidEmeralds);
        taskId = safeId(taskId);
        taskKind = safeId(taskKind);
        taskDimension = taskDimension == null ? DEFAULT_DIMENSION : taskDimension;
        taskSummary = safeDisplay(taskSummary);
        ticksRemaining = Math.max(0L, ticksRemaining);
        progress = Math.max(0, progress);
        // Keeps at most the first 8 positions, so 12 become 8. List.copyOf makes the result
        // immutable and rejects null elements.
        waypoints = waypoints == null ? List.of() : List.copyOf(
                waypoints.size() > MAX_WAYPOINTS ? waypoints.subList(0, MAX_WAYPOINTS) : waypoints);
        // Labels are capped separately from waypoints, so the two lists may differ in length, and
        // each label is also cut to 256 characters.
        List<String> labels = new ArrayList<>();
        if (waypointLabels != null) {
            int cap = Math.min(MAX_WAYPOINTS, waypointLabels.size());
            for (int i = 0; i < cap; i++) {
                labels.add(safeDisplay(waypointLabels.get(i)));
            }
        }
        waypointLabels = List.copyOf(labels);
        pingTicks = Math.max(0, pingTicks);
    }

    /**
     * Sends no commission, no task, zeroed counters, empty lists and no last reached position.
     */
    public static GuardStatusS2CPacket empty() {
        return new GuardStatusS2CPacket(false, "", false, "", "", 0, 0L,
                false, "", "", DEFAULT_DIMENSION, "", 0L, 0, List.of(), List.of(), 0, null);
    }

    /** Null-safe, truncated to 128 characters. */
    private static String safeId(@Nullable String raw) {
        if (raw == null) {
            return "";
        }
        // Truncates by char count, so a 200-character id keeps its first 128.
        return raw.length() > 128 ? raw.substring(0, 128) : raw;
    }

    /** Null-safe, truncated to 256 characters. */
    private static String safeDisplay(@Nullable String raw) {
        if (raw == null) {
            return "";
        }
        return raw.length() > 256 ? raw.substring(0, 256) : raw;
    }

    /**
     * Every write here has a matching read at the same position in decode, so adding or reordering
     * a field means changing both.
     */
    public static void encode(FriendlyByteBuf buf, GuardStatusS2CPacket msg) {
        buf.writeBoolean(msg.hasCommission);
        buf.writeUtf(msg.commissionStatus, 128);
        buf.writeBoolean(msg.onDuty);
        buf.writeUtf(msg.villageName, 256);
        buf.writeUtf(msg.rankKey, 128);
        buf.writeVarInt(msg.completedTasks);
        buf.writeVarLong(msg.unpaidEmeralds);
        buf.writeBoolean(msg.hasTask);
        buf.writeUtf(msg.taskId, 128);
        buf.writeUtf(msg.taskKind, 128);
        buf.writeResourceLocation(msg.taskDimension);
        buf.writeUtf(msg.taskSummary, 256);
        buf.writeVarLong(msg.ticksRemaining);
        buf.writeVarInt(msg.progress);
        // Each list is prefixed with its size so decode knows how many entries follow; the
        // constructor keeps both sizes at 8 or below.
        buf.writeVarInt(msg.waypoints.size());
        for (BlockPos pos : msg.waypoints) buf.writeBlockPos(pos);
        buf.writeVarInt(msg.waypointLabels.size());
        for (String label : msg.waypointLabels) buf.writeUtf(label, 256);
        buf.writeVarInt(msg.pingTicks);
        // A presence flag precedes the optional position, because a null BlockPos cannot be
        // written.
        buf.writeBoolean(msg.lastReachedPos != null);
        if (msg.lastReachedPos != null) buf.writeBlockPos(msg.lastReachedPos);
    }

    public static GuardStatusS2CPacket decode(FriendlyByteBuf buf) {
        boolean hasCommission = buf.readBoolean();
        String commissionStatus = buf.readUtf(128);
        boolean onDuty = buf.readBoolean();
        String villageName = buf.readUtf(256);
        String rankKey = buf.readUtf(128);
        // Counters are clamped again on read because the wire may carry negative varints; the
        // constructor would clamp them too.
        int completedTasks = Math.max(0, buf.readVarInt());
        long unpaidEmeralds = Math.max(0L, buf.readVarLong());
        boolean hasTask = buf.readBoolean();
        String taskId = buf.readUtf(128);
        String taskKind = buf.readUtf(128);
        ResourceLocation taskDimension = PacketBounds.readResourceLocation(buf);
        String taskSummary = buf.readUtf(256);
        long ticksRemaining = Math.max(0L, buf.readVarLong());
        int progress = Math.max(0, buf.readVarInt());
        int wpCount = buf.readVarInt();
        // The count is checked before the list is allocated or filled, so a count of 9 or -1 fails
        // with DecoderException instead of reading on.
        if (wpCount < 0 || wpCount > MAX_WAYPOINTS) {
            throw new DecoderException("Invalid guard waypoint count: " + wpCount);
        }
        List<BlockPos> waypoints = new ArrayList<>(wpCount);
        for (int i = 0; i < wpCount; i++) waypoints.add(buf.readBlockPos());
        int labelCount = buf.readVarInt();
        if (labelCount < 0 || labelCount > MAX_WAYPOINTS) {
            throw new DecoderException("Invalid guard waypoint label count: " + labelCount);
        }
        List<String> labels = new ArrayList<>(labelCount);
        for (int i = 0; i < labelCount; i++) labels.add(buf.readUtf(256));
        int pingTicks = Math.max(0, buf.readVarInt());
        // The position is read only when the flag is true, mirroring the conditional write in
        // encode.
        @Nullable BlockPos lastReachedPos = buf.readBoolean() ? buf.readBlockPos() : null;
        // Going through the canonical constructor re-applies the normalization and makes both
        // lists immutable copies.
        return new GuardStatusS2CPacket(hasCommission, commissionStatus, onDuty, villageName, rankKey,
                completedTasks, unpaidEmeralds, hasTask, taskId, taskKind, taskDimension, taskSummary,
                ticksRemaining, progress, waypoints, labels, pingTicks, lastReachedPos);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
