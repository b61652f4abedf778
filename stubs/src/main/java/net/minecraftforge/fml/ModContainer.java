/* Plain stand-in for the host (Forge, older API), written from the mod's callers: one loaded mod and its version. */
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ModContainer {
    private final IModInfo info;

    public ModContainer(String version) { DefaultArtifactVersion v = new DefaultArtifactVersion(version); this.info = () -> v; }

    public IModInfo getModInfo() { return info; }
}
