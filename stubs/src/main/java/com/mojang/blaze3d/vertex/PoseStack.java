/* Plain stand-in for the host (Minecraft), written from the mod's callers: a stack of transform matrices (nothing is drawn). */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f())));

    public void pushPose() { poses.addLast(new Pose(new Matrix4f(last().pose()))); }
    public void popPose() { poses.removeLast(); }
    public Pose last() { return poses.getLast(); }
    public void translate(double x, double y, double z) { last().pose().translate((float) x, (float) y, (float) z); }
    public void scale(float x, float y, float z) { last().pose().scale(x, y, z); }
    public void mulPose(Quaternionf rotation) { last().pose().rotate(rotation); }

    public static final class Pose {
        private final Matrix4f pose;
        Pose(Matrix4f pose) { this.pose = pose; }
        public Matrix4f pose() { return pose; }
    }
}
