// Stand-in for a Minecraft 1.8.8 server class, not served here: only the members this project calls.
package net.minecraft.server.v1_8_R3;

import java.util.HashMap;
import java.util.Map;

public class EntityInsentient extends Entity {
    private final Map<String, AttributeInstance> attributes = new HashMap<>();

    public EntityInsentient(World world) {
        super(world);
        this.initAttributes();
    }

    protected void initAttributes() {
        this.attributes.put(GenericAttributes.MOVEMENT_SPEED, new AttributeInstance());
    }

    /**
     * Keyed by name here; the server looks attributes up by IAttribute.
     */
    public AttributeInstance getAttributeInstance(String attribute) {
        return this.attributes.get(attribute);
    }
}
