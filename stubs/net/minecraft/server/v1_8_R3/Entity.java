// Stand-in for a Minecraft 1.8.8 server class, not served here: only the members this project calls.
package net.minecraft.server.v1_8_R3;

public class Entity {
    private static int entityCount;

    public World world;
    private final int id = entityCount++;
    public double locX;
    public double locY;
    public double locZ;
    public float width;
    public float length;

    public Entity(World world) {
        this.world = world;
    }

    public int getId() {
        return id;
    }

    protected void setSize(float width, float length) {
        this.width = width;
        this.length = length;
    }

    // an ordinary entity is saved
    public boolean c(NBTTagCompound nbttagcompound) {
        return true;
    }

    public boolean d(NBTTagCompound nbttagcompound) {
        return true;
    }

    public boolean isInvulnerable(DamageSource damageSource) {
        return false;
    }

    /**
     * Unlike the server's, only adds the offsets, with no collision.
     */
    public void move(double d0, double d1, double d2) {
        this.locX += d0;
        this.locY += d1;
        this.locZ += d2;
    }
}
