// Stand-in for Immersive Portals' registry: a small working replacement holding the portal entity type.
package qouteall.imm_ptl.core.platform_specific;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import qouteall.imm_ptl.core.portal.Portal;

public class IPRegistry {
    private static final EntityType<Portal> PORTAL_TYPE = new EntityType<>(Portal::new);

    public static final Supplier<EntityType<Portal>> PORTAL = () -> PORTAL_TYPE;
}
