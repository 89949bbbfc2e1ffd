// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.common.capabilities;

public final class Capability<T> {
    private final String name;

    Capability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
