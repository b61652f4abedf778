/* Plain stand-in for the host (Forge, older API), written from the mod's callers: base of the older-style events. */
package net.minecraftforge.eventbus.api;

public class Event {
}
