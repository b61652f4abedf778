/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: a capability group the stand-in offers no reads for. */
package com.aetherianartificer.townstead.api.v1;

public final class SocialApi {
}
