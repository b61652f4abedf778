/* Plain stand-in for Townstead, written from the names TownsteadV1Binding looks up: an event subscription, closed to stop it. */
package com.aetherianartificer.townstead.api.v1.event;

public interface Subscription extends AutoCloseable {
    @Override void close();
}
