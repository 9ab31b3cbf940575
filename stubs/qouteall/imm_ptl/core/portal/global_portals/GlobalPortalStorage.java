// Stand-in for Immersive Portals' global portal storage: a small working replacement, one list a level.
package qouteall.imm_ptl.core.portal.global_portals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.portal.Portal;

public class GlobalPortalStorage {
    /**
     * Never saved, unlike the real storage.
     */
    private static final Map<Level, GlobalPortalStorage> BY_LEVEL = new WeakHashMap<>();

    public final List<Portal> data = new ArrayList<>();

    public static GlobalPortalStorage get(Level level) {
        return BY_LEVEL.computeIfAbsent(level, l -> new GlobalPortalStorage());
    }
}
