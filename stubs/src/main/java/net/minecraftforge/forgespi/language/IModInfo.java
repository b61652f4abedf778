/* Plain stand-in for the host (Forge, older API), written from the mod's callers: a mod's metadata. */
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    ArtifactVersion getVersion();
}
