/*
 * Keeps one owner's NPC crime state in insertion-ordered maps: villager archetype profiles,
 * episodes by id, cooldown deadlines per subject, per-village start times and daily casualty
 * counts. Every mutation goes through write, which consults the writable check and runs the dirty
 * callback before the change. Each map is capped, either by refusing new entries or by evicting
 * the oldest. save writes all five maps into a root tag; load clears them, rebuilds them from that
 * tag, and passes unreadable or surplus profiles and episodes to a quarantine callback.
 */
package dev.selradex.mcacrime.npccrime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Persistent state for NPC crime: per-villager archetype {@link Profile}s,
 * {@link NpcCrimeEpisode episodes}, per-subject cooldowns, and bounded
 * per-village coordination (last start time and casualty counts).
 *
 * <p>
 * Every write marks the owner dirty and is refused when the writable check
 * fails.
 */
public final class NpcCrimeStore {

    /**
     * These are entry caps; MAX_COOLDOWNS also bounds the village start and casualty maps.
     */
    public static final int MAX_PROFILES = 2_048;
    public static final int MAX_EPISODES = 2_048;
    public static final int MAX_COOLDOWNS = 8_192;
    /** Ended episodes older than this are removed by {@link #prune(long)}. */
    public static final long ENDED_RETENTION_TICKS = 72_000L;

    private final BooleanSupplier writable;
    private final Runnable dirty;

    public enum Archetype {
        OPPORTUNIST, VIOLENT, KIDNAPPER;

        @Nullable
        public static Archetype parse(@Nullable String raw) {
            if (raw == null) {
                return null;
            }
            for (Archetype archetype : values()) {
                // Matching trims the input and ignores case, so " Violent " parses; null or
                // unknown text yields null rather than a default.
                if (archetype.name().equalsIgnoreCase(raw.trim())) {
                    return archetype;
                }
            }
            return null;
        }
    }

    /** One villager's archetype assignment. */
    public record Profile(UUID villager, String raw, String origin, long assignedAt) {

        @Nullable
        public Archetype archetype() {
            // raw is kept as text, so a profile whose stored string no longer names an archetype
            // still loads but reports null here.
            return Archetype.parse(raw);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("villager", villager);
            tag.putString("archetype", raw);
            tag.putString("origin", origin);
            tag.putLong("at", assignedAt);
            return tag;
        }

        @Nullable
        static Profile load(CompoundTag tag) {
            return tag.hasUUID("villager")
                ? new Profile(tag.getUUID("villager"), tag.getString("archetype"), tag.getString("origin"),
                tag.getLong("at"))
                : null;
        }
    }

    private final Map<UUID, Profile> profiles = new LinkedHashMap<>();
    private final Map<UUID, NpcCrimeEpisode> episodes = new LinkedHashMap<>();
    private final Map<UUID, Long> cooldowns = new LinkedHashMap<>();
    private final Map<String, Long> lastStart = new LinkedHashMap<>();
    private final Map<String, Integer> casualties = new LinkedHashMap<>();

    public NpcCrimeStore(BooleanSupplier writable, Runnable dirty) {
        this.writable = writable;
        this.dirty = dirty;
    }

    /**
     * Gate for all mutations: it returns false and touches nothing when the store is not writable.
     * Otherwise it marks the owner dirty first, and the caller then changes the maps.
     */
    private boolean write() {
        if (!writable.getAsBoolean()) {
            return false;
        }
        dirty.run();
        return true;
    }

    // ---------------------------------------------------------------- profiles

    @Nullable
    public Profile profile(@Nullable UUID villager) {
        return villager == null ? null : profiles.get(villager);
    }

    public List<Profile> profiles() {
        // Returns a new list, so callers can iterate over it while the store changes.
        return new ArrayList<>(profiles.values());
    }

    /** @return false when the villager is null, the store is not writable, or the profile roster is full. */
    public boolean setProfile(UUID villager, @Nullable Archetype archetype, String origin, long now) {
        if (villager == null || !write()) {
            return false;
        }
        // A null archetype clears the villager's profile instead of storing one.
        if (archetype == null) {
            profiles.remove(villager);
            return true;
        }
        if (!profiles.containsKey(villager) && profiles.size() >= MAX_PROFILES) {
            return false;
        }
        // Stored as the lowercase enum name, so KIDNAPPER becomes "kidnapper"; archetype() parses
        // it back without regard to case.
        profiles.put(villager, new Profile(villager, archetype.name().toLowerCase(Locale.ROOT), origin, now));
        return true;
    }

    // ---------------------------------------------------------------- episodes

    public List<NpcCrimeEpisode> episodes() {
        return new ArrayList<>(episodes.values());
    }

    @Nullable
    public NpcCrimeEpisode episode(@Nullable UUID id) {
        return id == null ? null : episodes.get(id);
    }

    public List<NpcCrimeEpisode> live() {
        List<NpcCrimeEpisode> out = new ArrayList<>();
        for (NpcCrimeEpisode episode : episodes.values()) {
            if (episode.live()) {
                out.add(episode);
            }
        }
        return out;
    }

    @Nullable
    public NpcCrimeEpisode involving(@Nullable UUID subject) {
        if (subject == null) {
            return null;
        }
        // Returns the first live episode, in insertion order, in which the subject is the actor or
        // the victim; ended episodes are ignored.
        for (NpcCrimeEpisode episode : episodes.values()) {
            if (episode.live() && (episode.actor().equals(subject) || episode.victim().equals(subject))) {
                return episode;
            }
        }
        return null;
    }

    public boolean put(NpcCrimeEpisode episode) {
        // Replacing an existing id is always allowed. Only a new id is refused, when MAX_EPISODES
        // episodes are already stored, counting ended ones still waiting for prune.
        if (episode == null || (!episodes.containsKey(episode.id()) && episodes.size() >= MAX_EPISODES)) {
            return false;
        }
        if (!write()) {
            return false;
        }
        episodes.put(episode.id(), episode);
        return true;
    }

    /** Drops ended episodes past their retention window and expired cooldowns. */
    public void prune(long now) {
        // Keys are collected first and removed afterwards, because removing inside forEach would
        // break the iteration. When nothing is due, write is never called, so an idle prune does
        // not mark the owner dirty.
        List<UUID> stale = new ArrayList<>();
        episodes.forEach((id, episode) -> {
            // The episode must be strictly older than the window: one that ended at stageAt 1_000
            // is kept at now 73_000 and removed at now 73_001.
            if (episode.stage().ended() && now - episode.stageAt() > ENDED_RETENTION_TICKS) {
                stale.add(id);
            }
        });
        List<UUID> cooled = new ArrayList<>();
        cooldowns.forEach((id, until) -> {
            // A cooldown with until 500 is expired at now 500, which matches cooling: that reports
            // true only while now < until.
            if (until <= now) {
                cooled.add(id);
            }
        });
        if (stale.isEmpty() && cooled.isEmpty()) {
            return;
        }
        if (!write()) {
            return;
        }
        stale.forEach(episodes::remove);
        cooled.forEach(cooldowns::remove);
    }

    // --------------------------------------------------------------- cooldowns

    public boolean cooling(UUID subject, long now) {
        Long until = cooldowns.get(subject);
        return until != null && now < until;
    }

    public void cooldown(UUID subject, long until) {
        if (subject == null || !write()) {
            return;
        }
        // When the map is full and the subject is new, the first-inserted entry is evicted to make
        // room; merging into an existing key does not change its position.
        if (cooldowns.size() >= MAX_COOLDOWNS && !cooldowns.containsKey(subject)) {
            cooldowns.remove(cooldowns.keySet().iterator().next());
        }
        // Keeps the later deadline: an existing 500 merged with a new 300 stays 500, so a cooldown
        // can be extended but never shortened.
        cooldowns.merge(subject, until, Math::max);
    }

    // ------------------------------------------------------- village ledger

    public long lastStart(String villageKey) {
        Long at = lastStart.get(villageKey);
        // Long.MIN_VALUE marks a village with no recorded start.
        return at == null ? Long.MIN_VALUE : at;
    }

    public void noteStart(String villageKey, long now) {
        if (!write()) {
            return;
        }
        if (lastStart.size() >= MAX_COOLDOWNS && !lastStart.containsKey(villageKey)) {
            lastStart.remove(lastStart.keySet().iterator().next());
        }
        lastStart.put(villageKey, now);
    }

    public int casualties(String villageKey, long day) {
        // Counts are keyed per village and per day as villageKey#day, for example "v1#12".
        return casualties.getOrDefault(villageKey + "#" + day, 0);
    }

    public void noteCasualty(String villageKey, long day) {
        if (!write()) {
            return;
        }
        // At the cap, the first-inserted entry is evicted before counting a new key. merge then
        // starts a new key at 1 or adds 1 to an existing one.
        if (casualties.size() >= MAX_COOLDOWNS && !casualties.containsKey(villageKey + "#" + day)) {
            casualties.remove(casualties.keySet().iterator().next());
        }
        casualties.merge(villageKey + "#" + day, 1, Integer::sum);
    }

    // ------------------------------------------------------------ persistence

    public void save(CompoundTag root) {
        ListTag profileList = new ListTag();
        profiles.values().forEach(p -> profileList.add(p.save()));
        root.put("npcCrimeProfiles", profileList);
        ListTag episodeList = new ListTag();
        episodes.values().forEach(e -> episodeList.add(e.save()));
        root.put("npcCrimeEpisodes", episodeList);
        CompoundTag cooldownTag = new CompoundTag();
        cooldowns.forEach((id, until) -> cooldownTag.putLong(id.toString(), until));
        root.put("npcCrimeCooldowns", cooldownTag);
        CompoundTag startTag = new CompoundTag();
        // Village keys are used directly as tag keys, and cooldown UUIDs are written in string
        // form, which load parses back.
        lastStart.forEach(startTag::putLong);
        root.put("npcCrimeVillageStarts", startTag);
        CompoundTag casualtyTag = new CompoundTag();
        casualties.forEach(casualtyTag::putInt);
        root.put("npcCrimeCasualties", casualtyTag);
    }

    public void load(CompoundTag root, BiConsumer<String, CompoundTag> quarantine) {
        profiles.clear();
        episodes.clear();
        cooldowns.clear();
        lastStart.clear();
        casualties.clear();
        ListTag profileList = root.getList("npcCrimeProfiles", Tag.TAG_COMPOUND);
        for (int i = 0; i < profileList.size(); i++) {
            Profile profile = Profile.load(profileList.getCompound(i));
            // Malformed entries and entries beyond MAX_PROFILES go to quarantine rather than being
            // dropped silently. A duplicate villager overwrites the earlier entry without growing
            // the map.
            if (profile != null && profiles.size() < MAX_PROFILES) {
                profiles.put(profile.villager(), profile);
            } else {
                quarantine.accept("npc crime profile", profileList.getCompound(i));
            }
        }
        ListTag episodeList = root.getList("npcCrimeEpisodes", Tag.TAG_COMPOUND);
        for (int i = 0; i < episodeList.size(); i++) {
            NpcCrimeEpisode episode = NpcCrimeEpisode.load(episodeList.getCompound(i));
            if (episode != null && episodes.size() < MAX_EPISODES) {
                episodes.put(episode.id(), episode);
            } else {
                quarantine.accept("npc crime episode", episodeList.getCompound(i));
            }
        }
        CompoundTag cooldownTag = root.getCompound("npcCrimeCooldowns");
        for (String key : cooldownTag.getAllKeys()) {
            try {
                cooldowns.put(UUID.fromString(key), cooldownTag.getLong(key));
            } catch (IllegalArgumentException ignored) {
                // keys that are not UUIDs are skipped
            }
        }
        CompoundTag startTag = root.getCompound("npcCrimeVillageStarts");
        // Village starts and casualty counts are restored by key exactly as stored.
        startTag.getAllKeys().forEach(key -> lastStart.put(key, startTag.getLong(key)));
        CompoundTag casualtyTag = root.getCompound("npcCrimeCasualties");
        casualtyTag.getAllKeys().forEach(key -> casualties.put(key, casualtyTag.getInt(key)));
    }
}
