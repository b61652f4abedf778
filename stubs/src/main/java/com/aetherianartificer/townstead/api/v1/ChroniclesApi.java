/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: the chronicles, which take an emitted entry, keep it under a new id and print it. */
package com.aetherianartificer.townstead.api.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public final class ChroniclesApi {
    /** Host-internal: the entries recorded, oldest first. */
    public final List<String> entries = new ArrayList<>();

    public OptionalLong emit(ServerLevel level, LivingEntity subject, LivingEntity object, String verb, float magnitude, Map<String, String> params) {
        String entry = subject.getName().getString() + " " + verb + (object == null ? "" : " " + object.getName().getString())
                + " (" + magnitude + ") " + params;
        entries.add(entry);
        MinecraftServer.output.accept("[chronicle #" + entries.size() + "] " + entry);
        return OptionalLong.of(entries.size());
    }
}
