/*
 * The values a crime dialogue line was rendered with (placeholder name to text), handed to
 * dialogue resolvers beside the rendered line.
 */
package dev.selradex.mcacrime.dialogue;

import java.util.Map;

/**
 * The placeholders of one dialogue line.
 */
public record DialogueContext(Map<String, String> values) {

    public DialogueContext {
        values = Map.copyOf(values);
    }
}
