/* Plain stand-in for the host (Minecraft), written from the mod's callers: a villager's job. */
package net.minecraft.world.entity.npc;

/**
 * Unlike the game's professions, these carry only a name, with no job site or work sound.
 */
public record VillagerProfession(String name) {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession NITWIT = new VillagerProfession("nitwit");
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    public static final VillagerProfession LIBRARIAN = new VillagerProfession("librarian");
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession ARMORER = new VillagerProfession("armorer");
    public static final VillagerProfession TOOLSMITH = new VillagerProfession("toolsmith");

    @Override public String toString() { return name; }
}
