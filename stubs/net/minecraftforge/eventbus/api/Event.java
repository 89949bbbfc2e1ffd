// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Never throws here; Forge throws for events not marked cancelable.
     */
    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }
}
