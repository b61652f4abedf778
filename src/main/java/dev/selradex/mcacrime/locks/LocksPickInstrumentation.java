/*
 * Checks whether a lock-picking menu class has a shape this code can instrument, then injects
 * static calls to a hook class into it. probe checks the superclass, four instance fields,
 * removed(Player), the int-only tryPin methods and where the single setLocked call sits, and
 * returns either a Layout or a refusal reason. transform looks the same members up again and
 * assumes the fields and the setLocked call exist, so it should only be given a Layout that probe
 * returned for the same class. Both passes share the lookup helpers in the probe region.
 */
package dev.selradex.mcacrime.locks;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Rewrites the Locks mod's {@code LockPickingContainer} so that pin attempts, unlocks and closing
 * the menu are reported to {@code ForeignPickHook}. Two layouts of the class are recognized: one
 * where the unlock happens in {@code removed(Player)}, and one where it was moved into
 * {@code commitUnlock(Lockable)}. Anything else is refused with a reason rather than guessed at.
 */
public final class LocksPickInstrumentation implements Opcodes {
    /**
     * These stay dotted; the bytecode-facing strings are built by replacing dots with slashes, as
     * probe and transform do for the util package.
     */
    public static final String LOCKS_COMMON = "melonslise.locks.common";
    public static final String CONTAINER = LOCKS_COMMON + ".container.LockPickingContainer";
    public static final String MARKER = LOCKS_COMMON + ".util.LocksUtil";

    static final String HOOK = "dev/selradex/mcacrime/locks/ForeignPickHook";
    static final String MENU_TYPE = "net/minecraft/world/inventory/AbstractContainerMenu";
    /**
     * Wraps the internal name in L...; so it can be spliced into method descriptors alongside the
     * other descriptor constants.
     */
    static final String MENU = "L" + MENU_TYPE + ";";
    static final String PLAYER = "Lnet/minecraft/world/entity/player/Player;";
    static final String VEC3 = "Lnet/minecraft/world/phys/Vec3;";
    static final String OBJECT = "Ljava/lang/Object;";
    /** The {@code boolean, Entity} parameters that follow {@code Level, Lockable} in {@code setLocked}. */
    static final String SET_LOCKED_PREFIX_TAIL = "ZLnet/minecraft/world/entity/Entity;)";

    private LocksPickInstrumentation() {}

    /** Where the unlock is committed, as found in the class bytes being rewritten. */
    public enum Layout {
        /** The unlock lives in {@code removed(Player)}. */
        CLOSE_COMMIT("close-commit (1.7.3)"),
        /** The unlock lives in {@code commitUnlock(Lockable)}. */
        COMMIT_METHOD("commit-method (1.7.5+)");

        private final String label;

        Layout(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }
    }

    /** The finding for one class: either the layout it carries, or the reason it isn't modeled. */
    public record Probe(@Nullable Layout layout, String reason) {
        /**
         * A refusal always has a null layout, while an accepted probe carries an empty reason, so
         * callers should test layout rather than reason.
         */
        static Probe refuse(String reason) {
            return new Probe(null, reason);
        }
    }

    //region probe
    /**
     * Reads the class bytes and determines which layout they carry; any failure to read them is
     * reported as a refusal.
     */
    public static Probe probe(byte[] bytes) {
        try {
            ClassNode node = new ClassNode();
            // Frames and debug info are skipped because probing only reads names, descriptors and
            // instructions; any exception from malformed bytes is caught below and becomes a
            // refusal.
            new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);

            return probe(node);
        } catch (Throwable t) {
            return Probe.refuse("the lock-picking menu could not be read: " + t.getClass().getSimpleName());
        }
    }

    public static Probe probe(ClassNode node) {
        // util is the internal package prefix ending in a slash, and lockable is the Lockable type
        // as a descriptor, used for both field and parameter matching.
        String util = LOCKS_COMMON.replace('.', '/') + "/util/";
        String lockable = "L" + util + "Lockable;";
        if (!MENU_TYPE.equals(node.superName)) {
            return Probe.refuse("the lock-picking menu no longer extends AbstractContainerMenu");
        }
        // Each field must be an instance field with exactly this descriptor, because transform
        // reads all four with GETFIELD on this; the first one missing is named in the refusal.
        for (String[] field : new String[][] {
                {"player", PLAYER}, {"lockable", lockable}, {"pos", VEC3}, {"currIndex", "I"}}) {
            if (field(node, field[0], field[1]) == null) {
                return Probe.refuse("the lock-picking menu has no " + field[0] + " field of the verified type");
            }
        }
        MethodNode removed = removed(node);
        if (removed == null) {
            return Probe.refuse("the lock-picking menu has no removed(Player)");
        }
        List<MethodNode> pins = tryPins(node);
        if (pins.isEmpty()) {
            return Probe.refuse("the lock-picking menu has no tryPin");
        }
        // The presence of commitUnlock(Lockable) alone selects the commit-method checks; without
        // it the close-commit checks apply.
        MethodNode commit = commitUnlock(node, lockable);
        if (commit != null) {
            /* The committed layout is accepted only when the unlock lives in commitUnlock alone and
               tryPin reaches it exactly once, behind an isOpen() check. */
            if (setLockedCalls(commit, util, lockable).size() != 1) {
                return Probe.refuse("commitUnlock does not make exactly one LocksUtil.setLocked call");
            }
            if (!setLockedCalls(removed, util, lockable).isEmpty()) {
                return Probe.refuse("both commitUnlock and removed unlock; neither can be told from the other");
            }
            // Invocations are summed across all tryPin overloads, so two overloads each calling
            // commitUnlock once give 2 and are refused. The guard only requires some isOpen() call
            // in some tryPin, not its position relative to the commit.
            long callers = pins.stream().mapToLong(m -> calls(m, node.name, "commitUnlock", commit.desc)).sum();
            boolean guarded = pins.stream().anyMatch(m -> calls(m, node.name, "isOpen", "()Z") > 0);
            if (callers != 1 || !guarded) {
                return Probe.refuse("tryPin does not reach commitUnlock exactly once behind isOpen()");
            }
            return new Probe(Layout.COMMIT_METHOD, "");
        }
        // Close-commit case: removed itself must hold the one unlock, since transform reports the
        // commit right after it.
        if (setLockedCalls(removed, util, lockable).size() != 1) {
            return Probe.refuse("no commitUnlock, and removed does not make exactly one LocksUtil.setLocked call");
        }
        // Only the presence of an isOpen() call is checked, not that it precedes or controls
        // setLocked.
        if (calls(removed, node.name, "isOpen", "()Z") < 1) {
            return Probe.refuse("the unlock in removed is not guarded by isOpen()");
        }
        return new Probe(Layout.CLOSE_COMMIT, "");
    }

    @Nullable
    private static FieldNode field(ClassNode node, String name, String desc) {
        for (FieldNode field : node.fields) {
            // Static fields are excluded because GETFIELD on this needs an instance field.
            if (field.name.equals(name) && field.desc.equals(desc) && (field.access & ACC_STATIC) == 0) {
                return field;
            }
        }
        return null;
    }

    /** Finds the instance {@code removed(Player)}, under either its mapped or its SRG name. */
    @Nullable
    private static MethodNode removed(ClassNode node) {
        for (MethodNode method : node.methods) {
            if ((method.access & ACC_STATIC) == 0
                    && ("removed".equals(method.name) || "m_6877_".equals(method.name))
                    && ("(" + PLAYER + ")V").equals(method.desc)) {
                return method;
            }
        }
        return null;
    }

    private static List<MethodNode> tryPins(ClassNode node) {
        List<MethodNode> out = new ArrayList<>();
        for (MethodNode method : node.methods) {
            // The pattern accepts (I)V, (II)V and so on, but not ()V or any non-int parameter.
            if ((method.access & ACC_STATIC) == 0 && "tryPin".equals(method.name)
                    /* any instance tryPin taking only int parameters and returning void */
                    && method.desc.matches("\\(I+\\)V")) {
                out.add(method);
            }
        }
        return out;
    }

    @Nullable
    private static MethodNode commitUnlock(ClassNode node, String lockable) {
        for (MethodNode method : node.methods) {
            if ((method.access & ACC_STATIC) == 0 && "commitUnlock".equals(method.name)
                    && ("(" + lockable + ")V").equals(method.desc)) {
                return method;
            }
        }
        return null;
    }

    private static List<MethodInsnNode> setLockedCalls(MethodNode method, String util, String lockable) {
        String prefix = "(Lnet/minecraft/world/level/Level;" + lockable + SET_LOCKED_PREFIX_TAIL;
        List<MethodInsnNode> out = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            // The descriptor is only prefix-matched, so setLocked may take further parameters and
            // return any type after Level, Lockable, boolean and Entity.
            if (insn instanceof MethodInsnNode call && call.getOpcode() == INVOKESTATIC
                    && (util + "LocksUtil").equals(call.owner) && "setLocked".equals(call.name)
                    && call.desc.startsWith(prefix)) {
                out.add(call);
            }
        }
        return out;
    }

    /**
     * Counts call sites matching owner, name and descriptor exactly, whatever the invoke opcode; a
     * call that sits in dead code is still counted.
     */
    private static long calls(MethodNode method, String owner, String name, String desc) {
        long count = 0;
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode call && owner.equals(call.owner)
                    && name.equals(call.name) && desc.equals(call.desc)) {
                count++;
            }
        }
        return count;
    }
    //endregion

    /**
     * Rewrites a probed class: reports the unlock right after the {@code setLocked} call, every
     * return from {@code tryPin}, and every return from {@code removed(Player)} to the hook.
     */
    public static void transform(ClassNode node, Layout layout) {
        String util = LOCKS_COMMON.replace('.', '/') + "/util/";
        String lockable = "L" + util + "Lockable;";
        String owner = node.name;
        MethodNode removed = removed(node);
        // In the close-commit layout commit is removed itself, so both the commit report and the
        // close report are injected into removed.
        MethodNode commit = layout == Layout.COMMIT_METHOD ? commitUnlock(node, lockable) : removed;
        // A missing member makes the rewrite a silent no-op; get(0) below relies on probe having
        // found exactly one setLocked call.
        if (removed == null || commit == null) return;

        /* In the commit-method layout the lockable is taken from commitUnlock's parameter,
           otherwise from the menu's field. */
        MethodInsnNode unlock = setLockedCalls(commit, util, lockable).get(0);
        InsnList after = new InsnList();
        // Builds the arguments for committed(Object, Menu, Player, Object, Vec3): a null first
        // argument, then this as the menu, the player, the lockable and the position.
        after.add(new InsnNode(ACONST_NULL));
        after.add(new VarInsnNode(ALOAD, 0));
        after.add(self(owner, "player", PLAYER));
        if (layout == Layout.COMMIT_METHOD) {
            // Local 1 is commitUnlock's Lockable parameter, since slot 0 holds this in an instance
            // method.
            after.add(new VarInsnNode(ALOAD, 1));
        } else {
            after.add(self(owner, "lockable", lockable));
        }
        after.add(self(owner, "pos", VEC3));
        after.add(new MethodInsnNode(INVOKESTATIC, HOOK, "committed",
                "(" + OBJECT + MENU + PLAYER + OBJECT + VEC3 + ")V", false));
        // Inserting after the call means the hook only runs once setLocked has returned normally;
        // if it throws, nothing is reported.
        commit.instructions.insert(unlock, after);
        // Peak added depth: null, this, player, lockable and pos make 5 values, plus this briefly
        // on the stack during the last GETFIELD, giving 6.
        commit.maxStack += 6;

        /* Report each pin attempt before every return from tryPin. */
        for (MethodNode pin : tryPins(node)) {
            // toArray takes a snapshot, so the inserted nodes are not revisited while the loop
            // inserts.
            for (AbstractInsnNode insn : pin.instructions.toArray()) {
                // Only plain RETURN is matched; every tryPin returns void, so this covers each
                // normal exit, while exits by exception go unreported.
                if (insn.getOpcode() == RETURN) {
                    InsnList call = new InsnList();
                    call.add(new VarInsnNode(ALOAD, 0));
                    call.add(self(owner, "player", PLAYER));
                    // currIndex is read at the moment of return, so the hook sees its value after
                    // the attempt has run.
                    call.add(self(owner, "currIndex", "I"));
                    call.add(new MethodInsnNode(INVOKESTATIC, HOOK, "pinTried",
                            "(" + MENU + PLAYER + "I)V", false));
                    pin.instructions.insertBefore(insn, call);
                }
            }
            // Three arguments plus a transient this during a GETFIELD make 4; the inserted
            // sequences never overlap, so one increase per method covers every return.
            pin.maxStack += 4;
        }

        /* Report the menu closing before every return from removed(Player). */
        for (AbstractInsnNode insn : removed.instructions.toArray()) {
            if (insn.getOpcode() == RETURN) {
                InsnList call = new InsnList();
                call.add(new VarInsnNode(ALOAD, 0));
                call.add(self(owner, "player", PLAYER));
                call.add(self(owner, "lockable", lockable));
                call.add(self(owner, "pos", VEC3));
                call.add(new MethodInsnNode(INVOKESTATIC, HOOK, "closed",
                        "(" + MENU + PLAYER + OBJECT + VEC3 + ")V", false));
                removed.instructions.insertBefore(insn, call);
            }
        }
        // this, player, lockable and pos make 4 values, plus the transient this for the last
        // GETFIELD, giving 5.
        removed.maxStack += 5;
    }

    /**
     * Pushes this and replaces it with the field value, a net gain of one stack slot but briefly
     * two.
     */
    private static InsnList self(String owner, String name, String desc) {
        InsnList list = new InsnList();
        list.add(new VarInsnNode(ALOAD, 0));
        list.add(new FieldInsnNode(GETFIELD, owner, name, desc));
        return list;
    }
}
