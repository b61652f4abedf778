/* Plain stand-in for the host (Minecraft), written from the mod's callers: the loaded recipes by id, read from the mods' data/<namespace>/recipe/*.json (shaped crafting only; host-internal add and load). */
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RecipeManager {
    private static final Pattern FILE = Pattern.compile("data/([a-z0-9_.-]+)/recipe/([a-z0-9_./-]+)\\.json");
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new HashMap<>();

    public void add(RecipeHolder<?> recipe) { byId.put(recipe.id(), recipe); }
    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }

    /** Reads every recipe file under data/ on the classpath (class folders and jars); a file that does not parse is skipped with a line on stderr. */
    public void load() {
        Items.AIR.asItem(); // the vanilla items the stand-in lists are registered before any recipe names one
        try {
            for (URL url : Collections.list(RecipeManager.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) { load(jar.getPath("/")); }
                } else {
                    load(Path.of(uri).getParent());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the recipes", e);
        }
    }

    private void load(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root.resolve("data"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Matcher m = FILE.matcher(root.relativize(file).toString().replace('\\', '/'));
                if (!m.matches()) continue;
                try (Reader reader = Files.newBufferedReader(file)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.get("type").getAsString().equals("minecraft:crafting_shaped"))
                        add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath(m.group(1), m.group(2)), shaped(json)));
                } catch (RuntimeException e) {
                    System.err.println("[RecipeManager] skipping " + m.group() + ": " + e.getMessage());
                }
            }
        }
    }

    private static ShapedRecipe shaped(JsonObject json) {
        List<String> pattern = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
        JsonObject key = json.getAsJsonObject("key");
        NonNullList<Ingredient> ingredients = NonNullList.create();
        for (String row : pattern)
            for (char c : row.toCharArray())
                ingredients.add(c == ' ' ? Ingredient.of() : Ingredient.of(item(key.getAsJsonObject(String.valueOf(c)).get("item").getAsString())));
        JsonObject result = json.getAsJsonObject("result");
        return new ShapedRecipe(pattern.get(0).length(), ingredients,
                new ItemStack(item(result.get("id").getAsString()), result.has("count") ? result.get("count").getAsInt() : 1));
    }

    /** A registered item by id; the game knows every vanilla item, so a vanilla one the stand-in does not list yet is made here. */
    private static Item item(String name) {
        ResourceLocation id = ResourceLocation.parse(name);
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null && id.getNamespace().equals("minecraft")) item = Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        if (item == null) throw new IllegalArgumentException("unknown item " + name);
        return item;
    }
}
