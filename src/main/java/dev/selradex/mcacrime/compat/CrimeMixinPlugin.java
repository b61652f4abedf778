/*
 * The mod's mixin config plugin; it lives outside the mixin package, which may hold only mixins.
 * The Locks mod's lock-picking menu is only marked by an empty mixin; when that class is about to
 * be mixed, the plugin probes its bytecode, and if the layout is one it knows, injects the pick
 * hooks and records the layout - otherwise records why not.
 */
package dev.selradex.mcacrime.compat;

import dev.selradex.mcacrime.locks.LocksPickInstrumentation;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Instruments the Locks mod's lock-picking menu. */
public final class CrimeMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        if (!LocksPickInstrumentation.CONTAINER.equals(targetClassName)) {
            return;
        }
        LocksPickInstrumentation.Probe probe = LocksPickInstrumentation.probe(targetClass);
        if (probe.layout() == null) {
            LocksPickHookStatus.refused(probe.reason());
            return;
        }
        LocksPickInstrumentation.transform(targetClass, probe.layout());
        LocksPickHookStatus.applied(probe.layout().label());
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
