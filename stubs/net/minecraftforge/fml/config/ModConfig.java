// Stand-in for Forge (the host program, which no registry serves): a config registered by a mod.
package net.minecraftforge.fml.config;

public class ModConfig {
    private final String modId;

    public ModConfig(String modId) {
        this.modId = modId;
    }

    /** The id of the mod that registered this config. */
    public String getModId() {
        return modId;
    }
}
