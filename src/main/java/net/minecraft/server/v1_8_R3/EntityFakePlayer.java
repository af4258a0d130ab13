/*
 * A living entity with a player-sized box (0.6 wide, 1.8 tall) that carries a GameProfile and is
 * not written to NBT. Both flags start false, so until setDamageAble and setMoveAble are called it
 * takes no damage and ignores move requests.
 */
package net.minecraft.server.v1_8_R3;

import com.mojang.authlib.GameProfile;

public class EntityFakePlayer extends EntityInsentient {

    private final GameProfile profile;
    private boolean damageAble;
    private boolean moveAble;

    public EntityFakePlayer(World world, GameProfile profile) {
        super(world);

        this.setSize(0.6F, 1.8F);
        this.profile = profile;
    }

    // never written to NBT
    @Override
    public boolean d(NBTTagCompound nbttagcompound) {
        return false;
    }

    @Override
    public boolean c(NBTTagCompound nbttagcompound) {
        return false;
    }

    @Override
    protected void initAttributes() {
        super.initAttributes();
        // Runs after super.initAttributes so this 0.3 replaces whatever base speed the superclass
        // set.
        this.getAttributeInstance(GenericAttributes.MOVEMENT_SPEED).setValue(0.3);
    }

    public void swingArm() {
        ((WorldServer) this.world).getTracker().a(this, new PacketPlayOutAnimation(this, 0));
    }

    @Override
    public boolean isInvulnerable(DamageSource damageSource) {
        // Invulnerable when damage is disabled or when the superclass already says so; damage
        // lands only if both allow it.
        if (!damageAble || super.isInvulnerable(damageSource)) return true;
        return false;
    }

    @Override
    public void move(double d0, double d1, double d2) {
        // With moving disabled every call is dropped, so no displacement routed through move is
        // applied.
        if (!moveAble) return;
        super.move(d0, d1, d2);
    }

    public void setDamageAble(boolean damageAble) {
        this.damageAble = damageAble;
    }

    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
    }

    public boolean isDamageAble() {
        return damageAble;
    }

    public boolean isMoveAble() {
        return moveAble;
    }

    public GameProfile getProfile() {
        return profile;
    }

}
