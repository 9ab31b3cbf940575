/*
 * Drives the mod end to end through the static Forge event bus. Each test gets a fresh server with
 * gate A at the overworld origin facing +Z and gate B at (100, 64, 100) in abydos facing +X. It
 * posts the connection, tick and wormhole travel events the host would post, then checks each
 * level's global portal list and which entities remain. Every test that opens a connection posts
 * Terminate for it before returning.
 */
package com.taltaro;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.povstalec.sgjourney.common.events.custom.ConnectionEvent;
import net.povstalec.sgjourney.common.events.custom.StargateEvent;
import net.povstalec.sgjourney.common.sgjourney.Address;
import net.povstalec.sgjourney.common.sgjourney.StargateConnection;
import net.povstalec.sgjourney.common.sgjourney.stargate.Stargate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.q_misc_util.my_util.DQuaternion;

/** Runs the mod as the game joins it: constructed once, then reached only through events on the bus. */
class TaltaRoModTest {
    static final ResourceKey<Level> EARTH = new ResourceKey<>("minecraft:overworld");
    static final ResourceKey<Level> ABYDOS = new ResourceKey<>("sgjourney:abydos");
    static final Vec3 UP = new Vec3(0, 1, 0);

    MinecraftServer server;
    ServerLevel earth, abydos;
    Stargate gateA, gateB;

    /**
     * Built once because the bus is static and keeps every listener it is given, so building the
     * mod per test would make each later post reach the mod several times.
     */
    @BeforeAll
    static void load() {
        new TaltaRoMod();
    }

    @BeforeEach
    void startServer() {
        server = new MinecraftServer();
        earth = server.addLevel(EARTH);
        abydos = server.addLevel(ABYDOS);
        gateA = gate(EARTH, new Vec3(0, 64, 0), new Vec3(0, 0, 1), 1);
        gateB = gate(ABYDOS, new Vec3(100, 64, 100), new Vec3(1, 0, 0), 2);
    }

    /**
     * The symbol starts the nine-symbol address, so gates given different values (A 1, B 2, extra
     * gates 3) get different addresses; radius 2.5 yields the 5 by 5 portal checked below.
     */
    static Stargate gate(ResourceKey<Level> dimension, Vec3 position, Vec3 forward, int symbol) {
        return new Stargate(dimension, position, forward, UP, 2.5, new Address(List.of(symbol, 2, 3, 4, 5, 6, 7, 8, 9)));
    }

    StargateConnection open(Stargate from, Stargate to) {
        StargateConnection conn = new StargateConnection(from, to);
        MinecraftForge.EVENT_BUS.post(new ConnectionEvent.Establish(server, conn));
        return conn;
    }

    void close(StargateConnection conn) {
        MinecraftForge.EVENT_BUS.post(new ConnectionEvent.Terminate(server, conn));
    }

    /**
     * A full server tick is START then END, as Forge posts them, and only END reaches the bridge.
     */
    void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    /**
     * True when a listener cancelled the event.
     */
    boolean travel(Stargate gate, Entity traveler) {
        return MinecraftForge.EVENT_BUS.post(new StargateEvent.WormholeTravel(gate, traveler));
    }

    static Entity entityAt(ServerLevel level, double x, double y, double z) {
        Entity entity = new Entity(level);
        entity.m_6034_(x, y, z);
        level.entities.add(entity);
        return entity;
    }

    /**
     * Asserts exactly one portal, so a duplicate or an earlier portal left in place fails the
     * test.
     */
    static Portal portalIn(ServerLevel level) {
        List<Portal> data = GlobalPortalStorage.get(level).data;
        assertEquals(1, data.size());
        return data.get(0);
    }

    static void assertVec(double x, double y, double z, Vec3 actual) {
        assertEquals(x, actual.f_82479_, 1e-9);
        assertEquals(y, actual.f_82480_, 1e-9);
        assertEquals(z, actual.f_82481_, 1e-9);
    }

    static void assertQuaternion(double x, double y, double z, double w, DQuaternion q) {
        assertArrayEquals(new double[] {x, y, z, w}, new double[] {q.x(), q.y(), q.z(), q.w()}, 1e-9);
    }

    @Test
    void serverStartRemovesTaggedPortalsFromEveryLevel() {
        // Only tagged portals are expected to go, in every level; the untagged one in the
        // overworld stays.
        Portal leftoverA = new Portal(earth), leftoverB = new Portal(abydos), other = new Portal(earth);
        leftoverA.portalTag = leftoverB.portalTag = IPPortalBridge.PORTAL_TAG;
        GlobalPortalStorage.get(earth).data.addAll(List.of(leftoverA, other));
        GlobalPortalStorage.get(abydos).data.add(leftoverB);

        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        assertEquals(List.of(other), GlobalPortalStorage.get(earth).data);
        assertTrue(GlobalPortalStorage.get(abydos).data.isEmpty());
    }

    @Test
    void establishCreatesAHiddenPortalAtTheDialingGate() {
        StargateConnection conn = open(gateA, gateB);
        Portal portal = portalIn(earth);

        // Hidden and not teleportable until a tick sees an open time above 0.
        assertFalse(portal.isVisible());
        assertFalse(portal.teleportable);
        assertEquals(IPPortalBridge.PORTAL_TAG, portal.portalTag);
        assertEquals(5.0, portal.width);
        assertEquals(5.0, portal.height);
        assertVec(0, 64, 0, portal.m_20182_());
        // This is the reverse of gate A's getRight, which gives (0, 0, 1) × (0, 1, 0) = (-1, 0,
        // 0).
        assertVec(1, 0, 0, portal.axisW);
        assertVec(0, 1, 0, portal.axisH);
        assertEquals(ABYDOS, portal.dimensionTo);
        // The destination is gate B's centre as given. The rotation below is 90° about -Y (w = cos
        // 45° = √½) and turns (0, 0, 1) into (-1, 0, 0).
        assertVec(100, 64, 100, portal.destination);
        // Entering along +Z and leaving gate B along -X: a quarter turn about the vertical.
        assertQuaternion(0, -Math.sqrt(0.5), 0, Math.sqrt(0.5), portal.rotation);
        assertTrue(GlobalPortalStorage.get(abydos).data.isEmpty());
        close(conn);
    }

    @Test
    void establishWithoutADialedGateCreatesNothing() {
        // With no dialed gate there is no portal, and travel at gate A is not cancelled.
        StargateConnection conn = open(gateA, null);

        assertTrue(GlobalPortalStorage.get(earth).data.isEmpty());
        assertFalse(travel(gateA, entityAt(earth, 0, 64, 0)));
        close(conn);
    }

    @Test
    void rotationIsNoneWhenAlignedAndAHalfTurnWhenOpposite() {
        // The rotation takes gate A's forward onto the reverse of the dialed gate's forward. Here
        // that maps (0, 0, 1) onto itself, so there is no turn, given as null rather than an
        // identity quaternion.
        StargateConnection aligned = open(gateA, gate(ABYDOS, new Vec3(0, 64, 0), new Vec3(0, 0, -1), 3));
        assertNull(portalIn(earth).rotation);
        // Closing must remove the portal, or portalIn below sees two.
        close(aligned);

        StargateConnection opposite = open(gateA, gate(ABYDOS, new Vec3(0, 64, 0), new Vec3(0, 0, 1), 3));
        // (0, 0, 1) goes onto (0, 0, -1): 180° about Y, so w = cos 90° = 0.
        assertQuaternion(0, 1, 0, 0, portalIn(earth).rotation);
        close(opposite);

        // A gate facing up has no horizontal axis perpendicular to it: the half turn is about X.
        Stargate lying = new Stargate(EARTH, new Vec3(0, 64, 0), UP, new Vec3(0, 0, 1), 2.5,
                new Address(List.of(4, 2, 3, 4, 5, 6, 7, 8, 9)));
        StargateConnection upward = open(lying, gate(ABYDOS, new Vec3(0, 64, 0), UP, 3));
        assertQuaternion(1, 0, 0, 0, portalIn(earth).rotation);
        close(upward);
    }

    @Test
    void tickActivatesOnceOpenThenSoundsAndGuardsBothGates() {
        StargateConnection conn = open(gateA, gateB);
        Portal portal = portalIn(earth);
        tick();
        assertFalse(portal.teleportable);

        conn.tick();
        // Open time is now 1. A START post alone still leaves the portal off, and the END post
        // activates it.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        assertFalse(portal.teleportable);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        assertTrue(portal.teleportable);
        assertEquals(List.of(portal), GlobalPortalStorage.get(earth).data);

        // Gate A faces +Z, so z = 0.5 is in front of it and z = -0.5 and -1.5 are behind it. Gate
        // B faces +X from x = 100, so x = 99.5 is 0.5 behind it.
        Entity inFront = entityAt(earth, 0, 64, 0.5);
        Entity justBehind = entityAt(earth, 0, 64, -0.5);
        Entity farBehind = entityAt(earth, 0, 64, -1.5);
        Entity atGateB = entityAt(abydos, 99.5, 64, 100);
        tick();
        tick();

        // There is one sound per level despite the extra ticks, so the sound is not replayed each
        // tick.
        assertEquals(1, earth.playedSounds.size());
        assertEquals(1, abydos.playedSounds.size());
        assertTrue(inFront.m_6084_());
        // An entity 0.5 behind either gate is removed, while one 1.5 behind gate A is out of
        // reach.
        assertFalse(justBehind.m_6084_());
        assertTrue(farBehind.m_6084_());
        assertFalse(atGateB.m_6084_());
        close(conn);
    }

    @Test
    void wormholeTravelIsTakenOverAtBothGatesOnly() {
        StargateConnection conn = open(gateA, gateB);
        Entity traveler = entityAt(earth, 0, 64, 0);
        Entity stranger = entityAt(abydos, 100, 64, 100);
        Entity elsewhere = entityAt(abydos, 0, 64, 0);

        // Entering gate A is cancelled and marks the connection used.
        assertTrue(travel(gateA, traveler));
        assertTrue(conn.isUsed());
        // Gate B's travel is cancelled too. The traveler from gate A is kept alive, while a fresh
        // entity at gate B is removed.
        assertTrue(travel(gateB, traveler));
        assertTrue(traveler.m_6084_());
        assertTrue(travel(gateB, stranger));
        assertFalse(stranger.m_6084_());
        // A gate outside the connection is left alone.
        assertFalse(travel(gate(ABYDOS, new Vec3(0, 64, 0), new Vec3(0, 0, 1), 3), elsewhere));
        assertTrue(elsewhere.m_6084_());
        close(conn);
    }

    @Test
    void terminateRemovesThePortalAndFreesTheGates() {
        StargateConnection conn = open(gateA, gateB);
        close(conn);

        // After Terminate the portal is gone and neither gate cancels travel.
        assertTrue(GlobalPortalStorage.get(earth).data.isEmpty());
        assertFalse(travel(gateA, entityAt(earth, 0, 64, 0)));
        assertFalse(travel(gateB, entityAt(abydos, 100, 64, 100)));
    }
}
