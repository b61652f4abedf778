/*
 * External warrants as another mod files them through the public API: one decree per community,
 * idempotent on the operation, a receipt feed with its acknowledgement cursor, kept over a restart;
 * and the refusals that come before anything is stored, including crime data opened read-only
 * because a newer version saved it.
 */
package dev.selradex.mcacrime.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.selradex.mcacrime.GameSession;
import dev.selradex.mcacrime.McaCrimeConfig;
import dev.selradex.mcacrime.api.model.CrimeCommunityKey;
import dev.selradex.mcacrime.api.result.CrimeMutationStatus;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test registers a "guild" authority whose check accepts every warrant in every community,
 * and enables external warrants. stop undoes both before closing the session.
 */
class FiscalEnforcementApiTest {

    /**
     * The single community used throughout: the overworld dimension with id 3.
     */
    private static final CrimeCommunityKey OAKDALE = new CrimeCommunityKey(Level.OVERWORLD.location(), 3);

    private GameSession game;
    private ServerPlayer alex;

    @BeforeEach
    void start() throws Exception {
        game = new GameSession();
        alex = game.join("Alex", 0);
        McaCrimeConfig.COMMON.externalWarrantsEnabled.set(true);
        // The check always returns true, so the refusals in these tests come from registration,
        // config or stored data, never from the authority itself.
        FiscalEnforcementApi.registerAuthority(game.server, "guild", (warrant, community) -> true);
    }

    @AfterEach
    void stop() {
        McaCrimeConfig.COMMON.externalWarrantsEnabled.set(false);
        // Unregistered here so the registration does not carry over to a later server.
        FiscalEnforcementApi.unregisterAuthority(game.server, "guild");
        game.close();
    }

    /**
     * Only the operation and warrant ids come from the caller. The other two UUIDs are new on
     * every call, so a replay matches only on what the caller repeats. The time field is the
     * current game time plus 24,000.
     */
    private FiscalEnforcementApi.WarrantRequest warrant(UUID operation, UUID warrant) {
        return new FiscalEnforcementApi.WarrantRequest(operation, "guild", warrant, UUID.randomUUID(),
                UUID.randomUUID(), alex.getUUID(), "Alex", List.of(OAKDALE), "The Guild", "unpaid_tax",
                game.server.overworld().getGameTime() + 24_000L, 6_000L, false);
    }

    @Test
    void aWarrantIsIssuedOnceAndOutlivesARestart() {
        UUID operation = UUID.randomUUID();
        UUID warrant = UUID.randomUUID();
        // The line count is taken before the request, so the check below reads only lines that
        // this request produced.
        int before = game.lines.size();
        FiscalEnforcementApi.Result issued = FiscalEnforcementApi.request(game.server, warrant(operation, warrant));
        assertEquals(CrimeMutationStatus.APPLIED, issued.status());
        // One decree, since the request lists exactly one community.
        assertEquals(1, issued.decrees().size());
        assertTrue(game.lines.subList(before, game.lines.size()).stream()
                .anyMatch(line -> line.startsWith("[Alex] The Guild has asked the guards to bring you in")), game.lines.toString());
        // The same operation again changes nothing and names the same decree.
        FiscalEnforcementApi.Result replay = FiscalEnforcementApi.request(game.server, warrant(operation, warrant));
        // A replay is recognised by the operation id and reports the decrees of the first call
        // instead of issuing new ones.
        assertEquals(CrimeMutationStatus.DUPLICATE, replay.status());
        assertEquals(issued.decrees(), replay.decrees());

        // Reads the receipt feed from cursor 0 with a limit of 10; the single issue so far yields
        // exactly one receipt.
        List<FiscalEnforcementApi.Receipt> receipts = FiscalEnforcementApi.receipts(game.server, "guild", 0L, 10);
        assertEquals(1, receipts.size());
        assertEquals("ISSUED", receipts.get(0).kind());
        // The acknowledged sequence is checked again after the reload, through
        // acknowledgedThrough.
        assertTrue(FiscalEnforcementApi.acknowledge(game.server, "guild", receipts.get(0).sequence()));

        game.reload();
        // The authority is registered again after the reload, before the API is used.
        FiscalEnforcementApi.registerAuthority(game.server, "guild", (w, community) -> true);
        List<FiscalEnforcementApi.WarrantView> views = FiscalEnforcementApi.lookup(game.server, "guild", warrant);
        assertEquals(1, views.size());
        assertEquals(issued.decrees().get(0), views.get(0).decree());
        assertEquals(OAKDALE, views.get(0).community());
        assertTrue(views.get(0).inForce());
        // The acknowledgement cursor is still at the receipt's sequence after the restart.
        assertEquals(receipts.get(0).sequence(), FiscalEnforcementApi.acknowledgedThrough(game.server, "guild"));
        // The operation id is still known after the restart, so the request is a duplicate rather
        // than a second decree.
        assertEquals(CrimeMutationStatus.DUPLICATE,
                FiscalEnforcementApi.request(game.server, warrant(operation, warrant)).status());
    }

    @Test
    void refusalsComeBeforeAnythingIsStored() throws Exception {
        // With no authority registered, the request is NOT_ALLOWED.
        FiscalEnforcementApi.unregisterAuthority(game.server, "guild");
        assertEquals(CrimeMutationStatus.NOT_ALLOWED,
                FiscalEnforcementApi.request(game.server, warrant(UUID.randomUUID(), UUID.randomUUID())).status());
        FiscalEnforcementApi.registerAuthority(game.server, "guild", (w, community) -> true);
        // With the authority back but the feature switched off, the request is DISABLED.
        McaCrimeConfig.COMMON.externalWarrantsEnabled.set(false);
        assertEquals(CrimeMutationStatus.DISABLED,
                FiscalEnforcementApi.request(game.server, warrant(UUID.randomUUID(), UUID.randomUUID())).status());
        McaCrimeConfig.COMMON.externalWarrantsEnabled.set(true);
        // With both restored, the request applies. This is the only decree stored in this test,
        // which is why the saved file below holds exactly one.
        assertEquals(CrimeMutationStatus.APPLIED,
                FiscalEnforcementApi.request(game.server, warrant(UUID.randomUUID(), UUID.randomUUID())).status());

        // Crime data saved by a newer version opens read-only: nothing is written, and the saved
        // file stays as that version left it.
        Path folder = game.server.getWorldDir();
        Path file = folder.resolve("data").resolve("mcacrime.dat");
        // The server is stopped before the file is edited and started again from the same folder
        // afterwards.
        ModLoader.stop(game.server);
        CompoundTag root = NbtIo.read(file);
        // Only the format number under "data" changes; the decree list stays as it was saved.
        root.getCompound("data").putInt("format", 99);
        NbtIo.write(root, file);
        // The restarted server replaces game.server, so the calls and the reload that follow act
        // on it.
        game.server = ModLoader.start(folder);
        FiscalEnforcementApi.registerAuthority(game.server, "guild", (w, community) -> true);
        FiscalEnforcementApi.Result refused =
                FiscalEnforcementApi.request(game.server, warrant(UUID.randomUUID(), UUID.randomUUID()));
        // The refusal comes back as an ERROR status with a detail string, not as an exception.
        assertEquals(CrimeMutationStatus.ERROR, refused.status());
        assertEquals("crime data is read-only", refused.detail());
        game.reload();
        // After the reload the file is read again; the format still being 99 with one decree shows
        // nothing was written over it.
        CompoundTag kept = NbtIo.read(file).getCompound("data");
        assertEquals(99, kept.getInt("format"));
        // Tag type 10 is the NBT compound type, so this counts the compound entries in the decrees
        // list.
        assertEquals(1, kept.getList("decrees", 10).size());
    }
}
