/*
 * Builds the help subcommand and answers it with chat lines. No argument gives the overview, a
 * topic name gives that topic's first page, and a topic plus a page gives that page. Page text
 * comes from CrimeHelpPages, while topic lookup and clickable links come from CrimeHelpTopic. Each
 * handler returns the number of lines or topics sent, and zero when the topic is unknown.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.selradex.mcacrime.help.CrimeHelpPages;
import dev.selradex.mcacrime.help.CrimeHelpTopic;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * {@code /crime help [topic] [page]} — the help topics as chat pages.
 */
public final class CrimeHelpCommand {
    private CrimeHelpCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        return Commands.literal("help")
                .executes(ctx -> overview(ctx.getSource()))
                .then(Commands.argument("topic", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(CrimeHelpTopic.allNames(), builder))
                        .executes(ctx -> topic(ctx.getSource(), StringArgumentType.getString(ctx, "topic"), 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> topic(ctx.getSource(), StringArgumentType.getString(ctx, "topic"),
                                        IntegerArgumentType.getInteger(ctx, "page")))));
    }

    /** Sends the overview of all topics. */
    public static int overview(CommandSourceStack source) {
        send(source, CrimeHelpPages.overview());
        // The command result is the number of topics, not the number of overview lines sent.
        return CrimeHelpTopic.values().length;
    }

    /** Sends one page of a topic, or the known topics if the name matches none. */
    static int topic(CommandSourceStack source, String topicName, int page) {
        CrimeHelpTopic topic = CrimeHelpTopic.byName(topicName).orElse(null);
        if (topic == null) {
            // Builds the unknown-topic reply by appending each known topic's link, each preceded
            // by a space, after the translated message.
            MutableComponent options = Component.empty();
            for (CrimeHelpTopic t : CrimeHelpTopic.values()) {
                options.append(Component.literal(" ")).append(t.link());
            }
            source.sendFailure(Component.translatable("mcacrime.help.unknown", topicName).append(options));
            return 0;
        }
        // The page number and the source are passed through unchanged; any clamping of pages out
        // of range is done by CrimeHelpPages.
        List<Component> lines = CrimeHelpPages.page(topic, page, source);
        send(source, lines);
        return lines.size();
    }

    private static void send(CommandSourceStack source, List<Component> lines) {
        for (Component line : lines) {
            // Each line goes only to this source; the false flag keeps it from being broadcast to
            // operators.
            source.sendSuccess(() -> line, false);
        }
    }
}
