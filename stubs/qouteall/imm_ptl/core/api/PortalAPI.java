// Stand-in for Immersive Portals' API: a small working replacement.
package qouteall.imm_ptl.core.api;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.q_misc_util.my_util.DQuaternion;

public class PortalAPI {
    /** A null rotation means none. */
    public static void setPortalTransformation(Portal portal, ResourceKey<Level> destinationDimension,
                                               Vec3 destinationPos, DQuaternion rotation, double scale) {
        portal.dimensionTo = destinationDimension;
        portal.destination = destinationPos;
        portal.rotation = rotation;
        portal.scaling = scale;
    }

    /**
     * Only appends to the list, whereas Immersive Portals' storage also marks itself changed and
     * syncs clients.
     */
    public static void addGlobalPortal(ServerLevel level, Portal portal) {
        GlobalPortalStorage.get(level).data.add(portal);
    }

    public static void removeGlobalPortal(ServerLevel level, Portal portal) {
        GlobalPortalStorage.get(level).data.remove(portal);
    }
}
