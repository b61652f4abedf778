/*
 * Builds the guide command, which opens the help guide on a player's client through CrimeNetwork
 * or prints it as chat text for other sources. open decides between the two paths, and chat
 * paginates one chapter's rendered lines through GuideText.page. render gathers what
 * GuideText.lines needs to fill in a chapter: server rules from ServerRules, the help lines the
 * source may see for each of the chapter's topics, a permission check, and a recipe formatter.
 * recipe turns a recipe id into a "result from inputs" line using the server's recipe manager.
 */
package dev.selradex.mcacrime.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.selradex.mcacrime.help.CrimeHelpPages;
import dev.selradex.mcacrime.help.CrimeHelpTopic;
import dev.selradex.mcacrime.help.GuideChapter;
import dev.selradex.mcacrime.help.GuideText;
import dev.selradex.mcacrime.network.CrimeNetwork;
import dev.selradex.mcacrime.network.ServerRules;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * {@code guide [chapter]} — the help guide, opened on a player's client. From a
 * non-player source it prints the contents page, or one chapter (paginated via
 * {@code chat [page]}).
 */
public final class GuideCommand {
    private GuideCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> tree() {
        // A bare guide opens the contents, and a chapter argument suggests the known chapter
        // names. The chat literal forces paginated text output even for players, defaulting to
        // page 1, and the page argument rejects values below 1.
        return Commands.literal("guide")
                .executes(ctx -> open(ctx.getSource(), null))
                .then(Commands.argument("chapter", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(GuideChapter.allNames(), builder))
                        .executes(ctx -> open(ctx.getSource(), StringArgumentType.getString(ctx, "chapter")))
                        .then(Commands.literal("chat")
                                .executes(ctx -> chat(ctx.getSource(), StringArgumentType.getString(ctx, "chapter"), 1))
                                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> chat(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "chapter"),
                                                IntegerArgumentType.getInteger(ctx, "page"))))));
    }

    static int open(CommandSourceStack source, String name) {
        // A null name means no chapter was asked for and shows the contents. A non-null name that
        // does not resolve goes to unknown instead.
        GuideChapter chapter = name == null ? null
                : GuideChapter.byName(name).orElse(null);
        if (name != null && chapter == null) {
            return unknown(source, name);
        }
        if (source.getEntity() instanceof ServerPlayer player) {
            // An empty id tells the client to open the guide without a specific chapter.
            CrimeNetwork.openGuide(player, chapter == null ? "" : chapter.id());
            return 1;
        }
        if (chapter == null) {
            GuideText.contents().forEach(line -> source.sendSuccess(() -> line, false));
            // Returns the chapter count, not the number of contents lines printed.
            return GuideChapter.values().length;
        }
        // A non-player source asking for a chapter gets its first chat page.
        return chat(source, chapter.id(), 1);
    }

    static int chat(CommandSourceStack source, String name, int page) {
        // The name is resolved again here because the chat subcommands call this method directly
        // with the raw argument.
        GuideChapter chapter = GuideChapter.byName(name).orElse(null);
        if (chapter == null) {
            return unknown(source, name);
        }
        List<Component> lines = render(source, chapter);
        List<Component> shown = GuideText.page(chapter, lines, page);
        shown.forEach(line -> source.sendSuccess(() -> line, false));
        // The result is the number of lines on the requested page, as decided by GuideText.page.
        return shown.size();
    }

    /**
     * Renders a chapter for the given source, including the live help lines the source
     * is allowed to see.
     */
    public static List<Component> render(CommandSourceStack source,
                                         GuideChapter chapter) {
        // The server rules map is rebuilt on every render and exposed to GuideText through
        // rules::get. Permission checks use source::hasPermission, and recipe lookups capture this
        // server.
        MinecraftServer server = source.getServer();
        Map<String, String> rules = ServerRules.build(server);
        List<Component> live = new ArrayList<>();
        // Live help lines are added in the order of the chapter's topics, and each topic
        // contributes only the lines visible to this source.
        for (CrimeHelpTopic topic : chapter.helpTopics()) {
            live.addAll(CrimeHelpPages.visibleLines(topic, source));
        }
        return GuideText.lines(chapter, rules::get, source::hasPermission,
                name -> recipe(server, name), live);
    }

    /**
     * Resolves a recipe id to a short "result from inputs" line using the server's
     * {@code RegistryAccess}. Missing recipes and recipes with no item result get their
     * own placeholder lines.
     */
    static Component recipe(MinecraftServer server, String name) {
        // A malformed id, or a null server, yields the missing-recipe line rather than an
        // exception.
        ResourceLocation id = ResourceLocation.tryParse(name);
        Recipe<?> recipe = id == null || server == null ? null
                : server.getRecipeManager().byKey(id)
                        .map(RecipeHolder::value)
                        .orElse(null);
        if (recipe == null) {
            return Component.translatable("mcacrime.guide.recipe.missing", name);
        }
        ItemStack out = recipe.getResultItem(server.registryAccess());
        if (out.isEmpty()) {
            // Special recipes yield an empty result and cannot be rendered as "make this".
            return Component.translatable("mcacrime.guide.recipe.special");
        }
        // Each ingredient contributes only its first matching item, and empty ingredients such as
        // blank shaped slots are skipped. The LinkedHashSet drops repeated names but keeps
        // first-seen order, so planks, planks, stick becomes "Oak Planks, Stick".
        Set<String> seen = new LinkedHashSet<>();
        for (Ingredient ing : recipe.getIngredients()) {
            ItemStack[] options = ing.getItems();
            if (options.length > 0) {
                seen.add(options[0].getHoverName().getString());
            }
        }
        return Component.translatable("mcacrime.guide.recipe.text",
                out.getHoverName(), String.join(", ", seen));
    }

    private static int unknown(CommandSourceStack source, String name) {
        // The failure message is followed by the contents page so the source can see valid chapter
        // names, and the command result is 0.
        source.sendFailure(Component.translatable("mcacrime.guide.unknown", name));
        GuideText.contents().forEach(line -> source.sendSuccess(() -> line, false));
        return 0;
    }
}
