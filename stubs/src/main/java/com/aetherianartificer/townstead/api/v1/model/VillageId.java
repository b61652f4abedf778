/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: which village, in which dimension. */
package com.aetherianartificer.townstead.api.v1.model;

import net.minecraft.resources.ResourceLocation;

public record VillageId(ResourceLocation dimension, int villageId) {}
