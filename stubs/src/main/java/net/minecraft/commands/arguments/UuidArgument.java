/* Plain stand-in for the host, written from the mod's callers: a UUID argument in its dashed text form. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;

import java.util.UUID;
import java.util.regex.Pattern;

public class UuidArgument implements ArgumentType<UUID> {
    private static final Pattern UUID_TEXT = Pattern.compile("^([-A-Fa-f0-9]+)");

    public static UuidArgument uuid() { return new UuidArgument(); }

    public static UUID getUuid(CommandContext<CommandSourceStack> context, String name) { return context.getArgument(name, UUID.class); }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        var m = UUID_TEXT.matcher(reader.getRemaining());
        if (m.find()) {
            try {
                UUID id = UUID.fromString(m.group(1));
                reader.setCursor(reader.getCursor() + m.end());
                return id;
            } catch (IllegalArgumentException ignored) {
            }
        }
        throw CommandSyntaxException.at(reader, "Invalid UUID");
    }
}
