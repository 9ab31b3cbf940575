// The host's part, standing in for Forge and the game server (not rebuilt): constructs the mod as Forge
// would, posts what the server and the Stargate mod would post, and prints what the mod did.
package host;

import java.util.List;

import com.taltaro.IPPortalBridge;
import com.taltaro.TaltaRoMod;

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
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

public class Start {
    public static void main(String[] args) {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        // Forge finds and constructs the @Mod class itself during mod loading; here the
        // constructor is called directly, once, before any server exists.
        new TaltaRoMod();

        MinecraftServer server = new MinecraftServer();
        ResourceKey<Level> earthKey = new ResourceKey<>("minecraft:overworld");
        ResourceKey<Level> abydosKey = new ResourceKey<>("sgjourney:abydos");
        ServerLevel earth = server.addLevel(earthKey), abydos = server.addLevel(abydosKey);
        Portal leftover = new Portal(earth);
        leftover.portalTag = IPPortalBridge.PORTAL_TAG;
        GlobalPortalStorage.get(earth).data.addAll(List.of(leftover, new Portal(earth)));
        System.out.println("== Server start: 2 portals in the overworld, one a leftover tagged taltaro");
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        printStorage(earth, abydos);

        Vec3 up = new Vec3(0, 1, 0);
        Stargate gateA = new Stargate(earthKey, new Vec3(0, 64, 0), new Vec3(0, 0, 1), up, 2.5,
                new Address(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9)));
        Stargate gateB = new Stargate(abydosKey, new Vec3(100, 64, 100), new Vec3(1, 0, 0), up, 2.5,
                new Address(List.of(9, 8, 7, 6, 5, 4, 3, 2, 1)));
        StargateConnection conn = new StargateConnection(gateA, gateB);
        System.out.println("== Gate A (overworld, facing +Z) dials gate B (abydos, facing +X)");
        MinecraftForge.EVENT_BUS.post(new ConnectionEvent.Establish(server, conn));
        Portal portal = GlobalPortalStorage.get(earth).data.get(1);
        System.out.println("portal " + portal.width + " x " + portal.height + " at " + portal.m_20182_()
                + ", visible " + portal.isVisible() + ", to " + portal.dimensionTo.location() + " "
                + portal.destination + ", rotation " + portal.rotation);

        System.out.println("== Tick with open time 0");
        tick(server);
        System.out.println("teleportable: " + portal.teleportable);
        conn.tick();
        System.out.println("== Tick with open time " + conn.getOpenTime());
        tick(server);
        System.out.println("teleportable: " + portal.teleportable);

        System.out.println("== A player in front of gate A, a mob just behind it, a mob at gate B's surface; tick");
        Entity player = spawn(earth, 0, 64, 0.5), mobBehind = spawn(earth, 0, 64, -0.5);
        Entity mobAtB = spawn(abydos, 99.5, 64, 100);
        tick(server);
        System.out.println("sounds in the overworld " + earth.playedSounds + ", in abydos " + abydos.playedSounds);
        System.out.println("alive: player " + player.m_6084_() + ", mob behind gate A " + mobBehind.m_6084_()
                + ", mob at gate B " + mobAtB.m_6084_());

        System.out.println("== Wormhole travel: the player at gate A, a new mob at gate B");
        boolean canceled = MinecraftForge.EVENT_BUS.post(new StargateEvent.WormholeTravel(gateA, player));
        System.out.println("gate A: cancelled " + canceled + ", connection used " + conn.isUsed()
                + ", player alive " + player.m_6084_());
        Entity mob = spawn(abydos, 100, 64, 100);
        canceled = MinecraftForge.EVENT_BUS.post(new StargateEvent.WormholeTravel(gateB, mob));
        System.out.println("gate B: cancelled " + canceled + ", mob alive " + mob.m_6084_());

        System.out.println("== Connection closed");
        MinecraftForge.EVENT_BUS.post(new ConnectionEvent.Terminate(server, conn));
        printStorage(earth, abydos);
    }

    static void tick(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    static Entity spawn(ServerLevel level, double x, double y, double z) {
        Entity entity = new Entity(level);
        entity.m_6034_(x, y, z);
        level.entities.add(entity);
        return entity;
    }

    static void printStorage(ServerLevel earth, ServerLevel abydos) {
        System.out.println("global portals: overworld " + GlobalPortalStorage.get(earth).data.size()
                + ", abydos " + GlobalPortalStorage.get(abydos).data.size());
    }
}
