// Stand-in for SpongePowered Mixin 0.8: plain replacement, only what SolreLix uses.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    /** HEAD, TAIL or RETURN. */
    String value();
}
