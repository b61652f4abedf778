/*
 * The mixin plugin as the mixin runtime drives it when the Locks mod's lock-picking menu loads: an
 * unknown shape of that class is refused with its reason, and the known close-commit shape gets
 * the pick hooks and is recorded as applied.
 */
package dev.selradex.mcacrime.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.locks.LocksPickInstrumentation;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

class CrimeMixinPluginTest implements Opcodes {

    private static final String PLAYER = "Lnet/minecraft/world/entity/player/Player;";
    private static final String LOCKABLE = "Lmelonslise/locks/common/util/Lockable;";

    @AfterEach
    void reset() {
        LocksPickHookStatus.resetForTests();
    }

    /** The lock-picking menu of the Locks mod in its close-commit shape, optionally without tryPin. */
    private static ClassNode menu(boolean withTryPin) {
        ClassNode node = new ClassNode();
        node.name = LocksPickInstrumentation.CONTAINER.replace('.', '/');
        node.superName = "net/minecraft/world/inventory/AbstractContainerMenu";
        node.fields.add(new FieldNode(ACC_PUBLIC, "player", PLAYER, null, null));
        node.fields.add(new FieldNode(ACC_PUBLIC, "lockable", LOCKABLE, null, null));
        node.fields.add(new FieldNode(ACC_PUBLIC, "pos", "Lnet/minecraft/world/phys/Vec3;", null, null));
        node.fields.add(new FieldNode(ACC_PUBLIC, "currIndex", "I", null, null));
        MethodNode removed = new MethodNode(ACC_PUBLIC, "removed", "(" + PLAYER + ")V", null, null);
        removed.instructions.add(new VarInsnNode(ALOAD, 0));
        removed.instructions.add(new MethodInsnNode(INVOKEVIRTUAL, node.name, "isOpen", "()Z"));
        removed.instructions.add(new InsnNode(POP));
        removed.instructions.add(new MethodInsnNode(INVOKESTATIC, "melonslise/locks/common/util/LocksUtil", "setLocked",
                "(Lnet/minecraft/world/level/Level;" + LOCKABLE + "ZLnet/minecraft/world/entity/Entity;)V"));
        removed.instructions.add(new InsnNode(RETURN));
        node.methods.add(removed);
        if (withTryPin) {
            MethodNode tryPin = new MethodNode(ACC_PUBLIC, "tryPin", "(I)V", null, null);
            tryPin.instructions.add(new InsnNode(RETURN));
            node.methods.add(tryPin);
        }
        return node;
    }

    @Test
    void theLockPickingMenuIsInstrumentedOnlyInAShapeItKnows() {
        CrimeMixinPlugin plugin = new CrimeMixinPlugin();
        plugin.preApply(LocksPickInstrumentation.CONTAINER, menu(false), "locks.LockPickingMarker", null);
        assertEquals("the lock-picking menu has no tryPin", LocksPickHookStatus.refusal());

        ClassNode known = menu(true);
        plugin.preApply(LocksPickInstrumentation.CONTAINER, known, "locks.LockPickingMarker", null);
        assertEquals("close-commit (1.7.3)", LocksPickHookStatus.layout());
        assertTrue(LocksPickHookStatus.describe(true).startsWith("pick hook: applied (close-commit (1.7.3))"));
        MethodNode tryPin = known.methods.stream().filter(m -> m.name.equals("tryPin")).findFirst().orElseThrow();
        assertTrue(Arrays.stream(tryPin.instructions.toArray()).anyMatch(insn -> insn instanceof MethodInsnNode call
                && call.name.equals("pinTried") && call.owner.equals("dev/selradex/mcacrime/locks/ForeignPickHook")));
    }
}
