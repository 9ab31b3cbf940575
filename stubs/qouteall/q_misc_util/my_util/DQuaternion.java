// Stand-in for Immersive Portals' quaternion: a small working replacement, real quaternion math.
package qouteall.q_misc_util.my_util;

import net.minecraft.world.phys.Vec3;

public record DQuaternion(double x, double y, double z, double w) {
    public static DQuaternion rotationByDegrees(Vec3 axis, double degrees) {
        double half = Math.toRadians(degrees) / 2.0;
        Vec3 v = axis.m_82541_().m_82490_(Math.sin(half));
        return new DQuaternion(v.f_82479_, v.f_82480_, v.f_82481_, Math.cos(half));
    }

    /** The shortest rotation turning one direction into the other; not for opposite directions. */
    public static DQuaternion getRotationBetween(Vec3 from, Vec3 to) {
        Vec3 a = from.m_82541_(), b = to.m_82541_();
        Vec3 v = a.cross(b);
        double w = 1.0 + a.m_82526_(b);
        double norm = Math.sqrt(v.m_82526_(v) + w * w);
        return new DQuaternion(v.f_82479_ / norm, v.f_82480_ / norm, v.f_82481_ / norm, w / norm);
    }
}
