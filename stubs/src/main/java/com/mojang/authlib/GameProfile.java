/* Plain stand-in for the host, written from the mod's callers: a player's account identity (UUID and name). */
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }

    @Override public boolean equals(Object o) { return o instanceof GameProfile p && id.equals(p.id) && name.equals(p.name); }
    @Override public int hashCode() { return id.hashCode() * 31 + name.hashCode(); }
    @Override public String toString() { return "GameProfile[" + id + ", " + name + "]"; }
}
