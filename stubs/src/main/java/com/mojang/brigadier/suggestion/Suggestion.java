/* Plain stand-in for the host, written from the mod's callers: one completion text and where it starts in the input. */
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public String getText() { return text; }
}
