package com.taltaro;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.povstalec.sgjourney.common.init.SoundInit;
import net.povstalec.sgjourney.common.sgjourney.StargateConnection;
import net.povstalec.sgjourney.common.sgjourney.stargate.Stargate;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.platform_specific.IPRegistry;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.q_misc_util.my_util.DQuaternion;

/**
 * Cœur du mod : crée, supprime et surveille les portaux Immersive Portals
 * entre la Stargate de départ et la Stargate de destination.
 */
public class IPPortalBridge {

    /** Tag unique qui identifie tous les portaux créés par ce mod. */
    public static final String PORTAL_TAG = "taltaro";

    /** Durée de grâce (ms) pendant laquelle le tick n'élimine pas une entité. */
    private static final long GRACE_PERIOD_MS = 10_000;

    /** Stocke le portail IP associé à chaque connexion active. */
    private static final ConcurrentHashMap<UUID, Portal> connectionToPortal = new ConcurrentHashMap<>();

    /** Adresse 9-chevron de la Stargate de départ → ID de la connexion. */
    private static final ConcurrentHashMap<String, UUID> dialingGateToConnection = new ConcurrentHashMap<>();

    /** Adresse 9-chevron de la Stargate de destination → ID de la connexion. */
    private static final ConcurrentHashMap<String, UUID> destinationGateToConnection = new ConcurrentHashMap<>();

    /**
     * Grâce : fin de la période de grâce par entité (UUID → timestamp en ms).
     * Empêche le tick d'éliminer une entité qui vient d'entrer ou de traverser.
     */
    private static final ConcurrentHashMap<UUID, Long> gracePeriodExpiry = new ConcurrentHashMap<>();

    /** Connexions avec portail créé mais non encore activé (en attente de l'ouverture complète). */
    private static final ConcurrentHashMap<UUID, StargateConnection> pendingActivations = new ConcurrentHashMap<>();

    /** Connexions dont le portail existe actuellement. */
    private static final ConcurrentHashMap<UUID, StargateConnection> activeConnections =
            new ConcurrentHashMap<>();

    /**
     * Géométrie source : vecteur forward de chaque stargate de départ (détermination du côté).
     * Mis en cache à la création du portail pour éviter un accès level au moment du tick.
     */
    private static final ConcurrentHashMap<UUID, Vec3> connToSrcFwd = new ConcurrentHashMap<>();

    // ── Géométrie destination (nécessaire pour le blocage) ──────────────────────────────────
    private static final ConcurrentHashMap<UUID, ResourceKey<Level>> connToDstDim   = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Vec3>               connToDstPos   = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Vec3>               connToDstFwd   = new ConcurrentHashMap<>();

    /** Entités ayant déjà reçu le son wormhole-enter, par connexion (UUID de l'entité). */
    private static final ConcurrentHashMap<UUID, Set<UUID>> connToSoundedEntities = new ConcurrentHashMap<>();

    // ── API Publique ──────────────────────────────────────────────────────────

    /**
     * Crée un portail IP invisible reliant la Stargate de départ à la destination.
     */
    public static void createPortal(StargateConnection conn, MinecraftServer server) {
        Stargate src = conn.getDialingStargate();
        Stargate dst = conn.getDialedStargate();

        if (src == null || dst == null) {
            TaltaRoMod.LOGGER.warn("TaltaRo: createPortal — stargate null dans la connexion {}", conn.getID());
            return;
        }

        ServerLevel srcLevel = src.getLevel(server);
        Vec3 srcPos       = src.getPosition(server);
        Vec3 srcFwd       = src.getForward(server);
        Vec3 srcUp        = src.getUp(server);
        Vec3 srcRight     = src.getRight(server);

        if (srcLevel == null || srcPos == null || srcFwd == null || srcUp == null || srcRight == null) {
            TaltaRoMod.LOGGER.warn("TaltaRo: createPortal — géométrie source non disponible pour connexion {}", conn.getID());
            return;
        }

        // Capture destination geometry now
        var dstDim   = dst.getDimension();
        Vec3 dstPos  = dst.getPosition(server);
        Vec3 dstFwd  = dst.getForward(server);

        if (dstDim == null || dstPos == null) {
            TaltaRoMod.LOGGER.warn("TaltaRo: createPortal — destination non disponible pour connexion {}", conn.getID());
            return;
        }

        Portal portal = IPRegistry.PORTAL.get().m_20615_(srcLevel);
        if (portal == null) {
            TaltaRoMod.LOGGER.error("TaltaRo: IPRegistry.PORTAL.get().create() a retourné null");
            return;
        }

        // Dimensions : diamètre de l'anneau intérieur de la Stargate
        double portalSize = src.getInnerRadius() * 2.0;

        // The portal is centred on the gate position and spans the inner ring; an inner radius of
        // 2.5 gives a 5 by 5 portal.
        portal.m_6034_(srcPos.f_82479_, srcPos.f_82480_, srcPos.f_82481_);
        portal.axisW = srcRight.m_82541_().m_82490_(-1.0); // inversion gauche/droite : SGJ=+right, IP=-right
        portal.axisH = srcUp.m_82541_();
        portal.width = portalSize;
        portal.height = portalSize;

        // Invisible et téléportation désactivée jusqu'à l'ouverture complète
        portal.setIsVisible(false);
        portal.teleportable = false;
        // Collision inter-portail active
        portal.hasCrossPortalCollision = true;
        // Scaling 1:1 — les deux puits de gate ont la même taille
        portal.scaling = 1.0;
        portal.teleportChangesScale = false;

        portal.portalTag = PORTAL_TAG;

        // Destination : position + rotation calculées depuis l'orientation de la Stargate destination
        PortalAPI.setPortalTransformation(portal, dstDim, dstPos, computeRotation(srcFwd, dstFwd), 1.0);

        // Registered while still invisible and not teleportable; tickServer flips teleportable
        // once the connection reports a positive open time.
        PortalAPI.addGlobalPortal(srcLevel, portal);

        // Index bidirectionnel
        UUID connId = conn.getID();
        connectionToPortal.put(connId, portal);
        // Keyed by the nine-chevron address string, so a second connection from the same gate
        // overwrites this entry, and the first connection's removal then clears it through the
        // value match.
        dialingGateToConnection.put(src.get9ChevronAddress().toString(), connId);
        destinationGateToConnection.put(dst.get9ChevronAddress().toString(), connId);

        // Activation différée : le portail devient téléportable seulement quand la connexion est ouverte
        pendingActivations.put(connId, conn);
        activeConnections.put(connId, conn);
        connToSoundedEntities.put(connId, ConcurrentHashMap.newKeySet());
        connToSrcFwd.put(connId, srcFwd.m_82541_());
        connToDstDim.put(connId, dstDim);
        connToDstPos.put(connId, dstPos);
        // A missing destination forward vector is tolerated here, but step 3 of tickServer skips
        // any connection without one, so its destination side is never blocked.
        if (dstFwd != null) connToDstFwd.put(connId, dstFwd.m_82541_());

        TaltaRoMod.LOGGER.info("TaltaRo: portail créé pour connexion {}", connId);
    }

    /**
     * Supprime le portail IP associé à la connexion SGJ.
     */
    public static void removePortal(StargateConnection conn, MinecraftServer server) {
        UUID connId = conn.getID();

        Portal portal = connectionToPortal.remove(connId);

        // Nettoie tous les index pour cette connexion
        dialingGateToConnection.entrySet().removeIf(e -> e.getValue().equals(connId));
        destinationGateToConnection.entrySet().removeIf(e -> e.getValue().equals(connId));
        pendingActivations.remove(connId);
        activeConnections.remove(connId);
        connToSrcFwd.remove(connId);
        connToDstDim.remove(connId);
        connToDstPos.remove(connId);
        connToDstFwd.remove(connId);
        connToSoundedEntities.remove(connId);

        // Only a portal that is still present is removed from global storage; the indexes are
        // cleared either way.
        if (portal != null && !portal.m_213877_()) {
            ServerLevel level = (ServerLevel) portal.m_9236_();
            PortalAPI.removeGlobalPortal(level, portal);
            TaltaRoMod.LOGGER.info("TaltaRo: portail supprimé pour connexion {}", connId);
        }
    }

    /**
     * Tick serveur : active les portaux en attente dès que l'ouverture est complète,
     * puis élimine les entités hors grâce qui approchent la surface par le mauvais côté.
     */
    public static void tickServer(MinecraftServer server) {
        // ── 1. Activer les portaux dont l'ouverture est terminée ─────────────────────────────
        List<UUID> toActivate = new ArrayList<>();
        pendingActivations.forEach((connId, conn) -> {
            if (conn.getOpenTime() > 0) toActivate.add(connId);
        });

        // Activation is collected first and applied after iterating, so pendingActivations is not
        // changed inside its own forEach.
        for (UUID connId : toActivate) {
            pendingActivations.remove(connId);
            Portal portal = connectionToPortal.get(connId);
            if (portal == null || portal.m_213877_()) continue;
            // The portal is removed and added again so the changed teleportable flag is stored and
            // synced through global portal storage.
            portal.teleportable = true;
            ServerLevel portalLevel = (ServerLevel) portal.m_9236_();
            PortalAPI.removeGlobalPortal(portalLevel, portal);
            PortalAPI.addGlobalPortal(portalLevel, portal);
            TaltaRoMod.LOGGER.info("TaltaRo: portail activé (kawoosh terminé) pour connexion {}", connId);
        }

        // One timestamp is used for every grace period granted in this tick.
        long now = System.currentTimeMillis();

        // ── 2. Son d'entrée + blocage côté source ────────────────────────────────────────────
        connectionToPortal.forEach((connId, portal) -> {
            if (portal == null || portal.m_213877_() || !portal.teleportable) return;

            Vec3 srcFwd = connToSrcFwd.get(connId);
            if (srcFwd == null) return;

            ServerLevel level = (ServerLevel) portal.m_9236_();
            Vec3 portalPos = new Vec3(portal.m_20185_(), portal.m_20186_(), portal.m_20189_());

            // Half the portal width plus half a block; a 5 block portal gives a cube reaching 3
            // blocks from the centre.
            double r = portal.width / 2.0 + 0.5;
            AABB zone = new AABB(
                    portal.m_20185_() - r, portal.m_20186_() - r, portal.m_20189_() - r,
                    portal.m_20185_() + r, portal.m_20186_() + r, portal.m_20189_() + r);

            level.m_6443_(Entity.class, zone, Entity::m_6084_).forEach(e -> {
                Vec3 relPos = e.m_20182_().m_82546_(portalPos);
                double dot  = relPos.m_82526_(srcFwd);
                // A positive dot with the source forward vector counts as the entry side, and
                // being there renews the grace period on every tick.
                if (dot > 0) {
                    // Entité côté source : accorde la grâce de téléportation
                    gracePeriodExpiry.put(e.m_20148_(), now + GRACE_PERIOD_MS);

                    // Son wormhole-enter près de la surface, une fois par entité, à la gate source ET à la destination
                    if (dot < 0.8) {
                        Set<UUID> sounded = connToSoundedEntities.get(connId);
                        if (sounded != null && sounded.add(e.m_20148_())) {
                            level.m_6263_(null,
                                    portal.m_20185_(), portal.m_20186_(), portal.m_20189_(),
                                    SoundInit.WORMHOLE_ENTER.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                            ResourceKey<Level> dstDim = connToDstDim.get(connId);
                            Vec3 dstPos = connToDstPos.get(connId);
                            if (dstDim != null && dstPos != null) {
                                ServerLevel dstLevel = server.m_129880_(dstDim);
                                if (dstLevel != null) {
                                    dstLevel.m_6263_(null,
                                            dstPos.f_82479_, dstPos.f_82480_, dstPos.f_82481_,
                                            SoundInit.WORMHOLE_ENTER.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                                }
                            }
                        }
                    }
                } else if (dot > -1.0 && !isInGracePeriod(e.m_20148_())) {
                    // Mauvais côté, à moins d'un bloc de la surface et hors grâce : l'entité est tuée
                    e.m_6074_();
                }
            });
        });

        // ── 3. Blocage côté destination : les entités hors grâce à moins d'un bloc
        //       de la surface de la gate destination sont tuées.
        connToDstDim.forEach((connId, dstDim) -> {
            Vec3 dstPos = connToDstPos.get(connId);
            Vec3 dstFwd = connToDstFwd.get(connId);
            if (dstPos == null || dstFwd == null) return;

            Portal portal = connectionToPortal.get(connId);
            if (portal == null || !portal.teleportable) return;

            ServerLevel dstLevel = server.m_129880_(dstDim);
            if (dstLevel == null) return;

            // Zone cubique de 5 blocs de côté centrée sur la gate destination
            double r = 2.5;
            AABB zone = new AABB(
                    dstPos.f_82479_ - r, dstPos.f_82480_ - r, dstPos.f_82481_ - r,
                    dstPos.f_82479_ + r, dstPos.f_82480_ + r, dstPos.f_82481_ + r);

            dstLevel.m_6443_(Entity.class, zone, Entity::m_6084_).forEach(e -> {
                Vec3 relPos = e.m_20182_().m_82546_(dstPos);
                double dot  = relPos.m_82526_(dstFwd);

                // Both sides within one block of the destination surface are killed, unless the
                // entity recently entered or teleported.
                if (Math.abs(dot) < 1.0 && !isInGracePeriod(e.m_20148_())) {
                    e.m_6074_();
                }
            });
        });
    }

    /**
     * Matches by address only, so it reports any gate whose address is still held in the index.
     */
    public static boolean isDialingGate(Stargate gate) {
        return dialingGateToConnection.containsKey(gate.get9ChevronAddress().toString());
    }

    public static boolean isDestinationGate(Stargate gate) {
        return destinationGateToConnection.containsKey(gate.get9ChevronAddress().toString());
    }

    // ── API Grâce ─────────────────────────────────────────────────────────────

    /**
     * Accorde une période de grâce à une entité après téléportation réussie.
     * Pendant la durée de grâce, le tick ne l'élimine pas.
     */
    public static void markEntityTeleported(UUID entityId) {
        gracePeriodExpiry.put(entityId, System.currentTimeMillis() + GRACE_PERIOD_MS);
    }

    /** Marque une connexion comme utilisée (une téléportation a eu lieu). */
    public static void markConnectionUsed(Stargate gate) {
        // Only the dialing gate is looked up; a destination gate leaves the connection unchanged.
        UUID connId = dialingGateToConnection.get(gate.get9ChevronAddress().toString());
        if (connId == null) return;
        StargateConnection conn = activeConnections.get(connId);
        if (conn != null) {
            conn.setUsed(true);
        }
    }

    public static boolean isInGracePeriod(UUID entityId) {
        Long expiry = gracePeriodExpiry.get(entityId);
        if (expiry == null) return false;
        // An expired entry is removed on read, so the map only shrinks when an entity is checked
        // again.
        if (System.currentTimeMillis() < expiry) return true;
        gracePeriodExpiry.remove(entityId);
        return false;
    }

    // ── API Démarrage ─────────────────────────────────────────────────────────

    /**
     * Retire du stockage global de chaque dimension tous les portaux taggués "taltaro".
     * Appelé au démarrage du serveur.
     */
    public static void cleanupOrphanedPortals(MinecraftServer server) {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            GlobalPortalStorage storage = GlobalPortalStorage.get(level);
            // Counts the levels where something was removed, not the number of portals.
            if (storage.data.removeIf(p -> PORTAL_TAG.equals(p.portalTag))) {
                count++;
            }
        }
        if (count > 0) {
            TaltaRoMod.LOGGER.info("TaltaRo: {} portail(s) orphelin(s) nettoyé(s) au démarrage", count);
        }
    }

    // ── Utilitaires ───────────────────────────────────────────────────────────

    /**
     * Calcule la rotation entre le fwd de la stargate source et la sortie de la destination.
     * Retourne null si déjà aligné.
     */
    @Nullable
    private static DQuaternion computeRotation(@Nullable Vec3 srcFwd, @Nullable Vec3 dstFwd) {
        if (srcFwd == null || dstFwd == null) return null;
        // The exit direction is the reverse of the destination forward vector, which is the side
        // entities leave from.
        Vec3 exitDir = dstFwd.m_82490_(-1.0); // direction par laquelle les joueurs sortent
        double dot = srcFwd.m_82526_(exitDir);
        // Within 0.01 of parallel counts as aligned and gives no rotation at all.
        if (Math.abs(dot - 1.0) < 0.01) return null; // déjà aligné
        // Opposite vectors have no single rotation between them, so a fixed perpendicular axis is
        // chosen: vertical unless srcFwd is almost vertical, in which case X is used.
        if (Math.abs(dot + 1.0) < 0.01) {
            // Opposés : rotation de 180° autour d'un axe perpendiculaire à srcFwd
            Vec3 rotAxis = Math.abs(srcFwd.f_82480_) < 0.99
                    ? new Vec3(0.0, 1.0, 0.0)
                    : new Vec3(1.0, 0.0, 0.0);
            return DQuaternion.rotationByDegrees(rotAxis, 180.0);
        }
        return DQuaternion.getRotationBetween(srcFwd, exitDir);
    }
}
