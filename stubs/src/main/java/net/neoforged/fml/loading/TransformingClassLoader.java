/* Plain stand-in for the host (NeoForge's launcher and the mixin runtime it runs), written from the mod's callers
 * (compat/CrimeMixinPlugin, mixin/locks/LockPickingMarker, mcacrime.mixins.json): the class loader of the other mods'
 * stand-ins that are mods of their own. When it loads a class that a mixin of a mixin config (named in a
 * neoforge.mods.toml) targets, it hands the class to the config's plugin (shouldApplyMixin, preApply, postApply) and
 * defines what comes back. The mixins' own members are not merged into the target. */
package net.neoforged.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

public final class TransformingClassLoader extends ClassLoader {
    /** The @Mod classes of the other mods' stand-ins loaded here, each started when its mod counts as installed. */
    public static final List<String> MODS = List.of("melonslise.locks.Locks");
    private static TransformingClassLoader instance;

    private record Mixin(String name, IMixinConfigPlugin plugin) {}
    private final Map<String, List<Mixin>> targets = new HashMap<>();

    private TransformingClassLoader(ClassLoader parent) {
        super("transforming", parent);
        try {
            for (URL url : Collections.list(parent.getResources("META-INF/neoforge.mods.toml")))
                try (InputStream in = url.openStream()) {
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R"))
                        if (line.strip().matches("config\\s*=\\s*\".*\"")) config(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read the mixin configs", e);
        }
    }

    /** The one loader, made on first use, as the launcher's is. */
    public static synchronized TransformingClassLoader get() {
        if (instance == null) instance = new TransformingClassLoader(ModLoader.class.getClassLoader());
        return instance;
    }

    private void config(String name) throws IOException, ReflectiveOperationException {
        JsonObject json;
        try (InputStream in = getParent().getResourceAsStream(name)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        IMixinConfigPlugin plugin = null;
        if (json.has("plugin")) {
            plugin = (IMixinConfigPlugin) Class.forName(json.get("plugin").getAsString(), true, getParent()).getConstructor().newInstance();
            plugin.onLoad(pkg);
        }
        for (String group : List.of("mixins", "client", "server"))
            if (json.has(group))
                for (JsonElement entry : json.getAsJsonArray(group)) {
                    String mixin = pkg + "." + entry.getAsString();
                    ClassNode node = new ClassNode();
                    new ClassReader(bytes(mixin)).accept(node, ClassReader.SKIP_CODE);
                    for (String target : targets(node)) targets.computeIfAbsent(target, t -> new ArrayList<>()).add(new Mixin(mixin, plugin));
                }
    }

    /** The classes a mixin names in its @Mixin, by class (value) or by name (targets). */
    private static List<String> targets(ClassNode mixin) {
        List<String> out = new ArrayList<>();
        List<AnnotationNode> annotations = new ArrayList<>();
        if (mixin.visibleAnnotations != null) annotations.addAll(mixin.visibleAnnotations);
        if (mixin.invisibleAnnotations != null) annotations.addAll(mixin.invisibleAnnotations);
        for (AnnotationNode annotation : annotations)
            if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") && annotation.values != null)
                for (int i = 0; i < annotation.values.size(); i += 2)
                    if (List.of("value", "targets").contains(annotation.values.get(i)))
                        for (Object value : (List<?>) annotation.values.get(i + 1))
                            out.add(value instanceof Type type ? type.getClassName() : value.toString());
        return out;
    }

    private byte[] bytes(String className) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IOException("no class " + className);
            return in.readAllBytes();
        }
    }

    /** The other mods' stand-in classes are this loader's own; everything else is the parent's. */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("melonslise.")) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : findClass(name);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = bytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        List<Mixin> mixins = targets.getOrDefault(name, List.of());
        if (!mixins.isEmpty()) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, 0);
            for (Mixin mixin : mixins) {
                IMixinConfigPlugin plugin = mixin.plugin();
                if (plugin == null || !plugin.shouldApplyMixin(name, mixin.name())) continue;
                plugin.preApply(name, node, mixin.name(), null);
                plugin.postApply(name, node, mixin.name(), null);
            }
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            bytes = writer.toByteArray();
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
