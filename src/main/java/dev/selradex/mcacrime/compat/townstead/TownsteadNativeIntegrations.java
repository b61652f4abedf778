package dev.selradex.mcacrime.compat.townstead;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * The identities of the two integrations Townstead itself ships for MCA: Crime.
 * They are named, not referenced, so no compile dependency on Townstead exists.
 */
final class TownsteadNativeIntegrations {

    private static final String PACKAGE = "com.aetherianartificer.townstead.";

    /** Townstead's chronicle bridge class. */
    static final String CHRONICLE_BRIDGE =
            "com.aetherianartificer.townstead.compat.selradex.SelradexBridge";

    /** Townstead's capture-amnesty Mixin into {@code CrimeGate}. */
    static final String CAPTURE_AMNESTY_MIXIN =
            "com.aetherianartificer.townstead.mixin.compat.mcacrime.CrimeGateCaptureAmnestyMixin";

    private static final String MIXIN_MERGED =
            "org.spongepowered.asm.mixin.transformer.meta.MixinMerged";

    private static final String CRIME_GATE = "dev.selradex.mcacrime.detect.CrimeGate";

    private TownsteadNativeIntegrations() {
    }

    /** Whether the bridge class resolves by name from the loader. */
    static boolean chronicleBridgePresent(ClassLoader loader) {
        return TownsteadV1Binding.loadOrNull(loader, CHRONICLE_BRIDGE) != null;
    }

    /**
     * Whether the capture-amnesty Mixin is merged into {@code CrimeGate}.
     *
     * <p>Read from the {@code @MixinMerged} markers on {@code CrimeGate}'s own
     * methods, which tell whether this particular Mixin was applied where mere
     * class resolution cannot.</p>
     */
    static boolean captureAmnestyMerged(ClassLoader loader) {
        Class<?> gate = TownsteadV1Binding.loadOrNull(loader, CRIME_GATE);
        if (gate == null) {
            return false;
        }
        try {
            for (Method method : gate.getDeclaredMethods()) {
                for (Annotation mark : method.getDeclaredAnnotations()) {
                    // The annotation is matched by name rather than by a class literal, so no
                    // Mixin class needs to be visible to this class.
                    if (!mark.annotationType().getName().equals(MIXIN_MERGED)) {
                        continue;
                    }
                    try {
                        // The mixin member is read reflectively for the same reason. Its value is
                        // compared against the full Mixin class name.
                        Object mixin = mark.annotationType().getMethod("mixin").invoke(mark);
                        if (CAPTURE_AMNESTY_MIXIN.equals(mixin)) {
                            return true;
                        }
                    } catch (ReflectiveOperationException reflection) {
                        // A marker we cannot read is a marker we cannot claim.
                    }
                }
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }
}
