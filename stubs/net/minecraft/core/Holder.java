// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();

    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }

    /** A registered value. */
    final class Reference<T> implements Holder<T> {
        private final T value;

        private Reference(T value) {
            this.value = value;
        }

        public static <T> Reference<T> m_255229_(Registry<T> owner, ResourceKey<T> key, T value) {
            return new Reference<>(value);
        }

        @Override
        public T m_203334_() {
            return value;
        }
    }
}
