// Stand-in for Immersive Portals' portal entity: a small working replacement holding its shape, flags
// and destination (its rendering and teleporting are not rebuilt).
package qouteall.imm_ptl.core.portal;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import qouteall.q_misc_util.my_util.DQuaternion;

public class Portal extends Entity {
    public Vec3 axisW, axisH;
    public double width, height;
    public boolean teleportable = true;
    public boolean hasCrossPortalCollision;
    public double scaling = 1.0;
    public boolean teleportChangesScale = true;
    public String portalTag;
    public ResourceKey<Level> dimensionTo;
    public Vec3 destination;
    public DQuaternion rotation;
    private boolean visible = true;

    public Portal(Level level) {
        super(level);
    }

    public void setIsVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
