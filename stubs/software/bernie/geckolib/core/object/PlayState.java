// Stand-in for GeckoLib 4 (software.bernie.geckolib): plain replacement, only the members SolreLix calls.
package software.bernie.geckolib.core.object;

public enum PlayState {
    CONTINUE,
    STOP
}
