/* Plain stand-in for the host (NeoForge), written from the mod's callers: an object that carries attachments (what a default-value factory receives). */
package net.neoforged.neoforge.attachment;

public interface IAttachmentHolder {
}
