/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: a building was put up in a village. */
package com.aetherianartificer.townstead.api.v1.event;

import com.aetherianartificer.townstead.api.v1.model.VillageId;
import net.minecraft.server.level.ServerLevel;

public record BuildingEstablishedEvent(ServerLevel level, VillageId village, Integer buildingId) {}
