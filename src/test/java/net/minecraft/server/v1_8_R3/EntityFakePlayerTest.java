/*
 * Checks EntityFakePlayer in a bare WorldServer. It keeps its profile, has a 0.6 x 1.8 hitbox and
 * 0.3 movement speed, and reports false from c and d. swingArm hands the world's tracker animation
 * 0 for its own id. It ignores moves and damage until setMoveAble and setDamageAble switch them
 * on.
 */
package net.minecraft.server.v1_8_R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import org.junit.Test;

public class EntityFakePlayerTest {

    private final WorldServer world = new WorldServer();
    private final GameProfile profile = new GameProfile(UUID.randomUUID(), "Guide");
    private final EntityFakePlayer fakePlayer = new EntityFakePlayer(world, profile);

    @Test
    public void spawnsWithItsProfilePlayerHitboxAndSpeedAndIsNeverSaved() {
        assertSame(profile, fakePlayer.getProfile());
        assertEquals(0.6F, fakePlayer.width, 0F);
        assertEquals(1.8F, fakePlayer.length, 0F);
        assertEquals(0.3, fakePlayer.getAttributeInstance(GenericAttributes.MOVEMENT_SPEED).getValue(), 0.0);
        // Entity's c and d return true, so false shows the fake player overrides both.
        assertFalse(fakePlayer.c(new NBTTagCompound()));
        assertFalse(fakePlayer.d(new NBTTagCompound()));
    }

    @Test
    public void swingArmSendsAnimationZeroForItThroughTheTracker() {
        fakePlayer.swingArm();

        // The tracker keeps only what it was last given, which here is the swingArm packet.
        PacketPlayOutAnimation packet = (PacketPlayOutAnimation) world.getTracker().getPacket();
        assertSame(fakePlayer, world.getTracker().getEntity());
        assertEquals(fakePlayer.getId(), packet.getEntityId());
        assertEquals(0, packet.getAnimation());
    }

    @Test
    public void staysInvulnerableAndInPlaceUntilSwitchedOn() {
        fakePlayer.move(1, 2, 3);
        // All three axes start at 0.0 and each step is positive, so a sum of 0.0 shows that none
        // of them moved.
        assertEquals(0.0, fakePlayer.locX + fakePlayer.locY + fakePlayer.locZ, 0.0);
        assertTrue(fakePlayer.isInvulnerable(DamageSource.GENERIC));

        fakePlayer.setMoveAble(true);
        fakePlayer.setDamageAble(true);
        fakePlayer.move(1, 2, 3);
        // With moving switched on, z goes from 0.0 by +3 to 3.0.
        assertEquals(3.0, fakePlayer.locZ, 0.0);
        assertFalse(fakePlayer.isInvulnerable(DamageSource.GENERIC));
    }
}
