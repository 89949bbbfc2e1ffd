// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/** All states of one owner: every combination of its properties' values, each an immutable value map. */
public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();
    private final List<S> stateList = new ArrayList<>();

    private StateDefinition(O owner, Map<String, Property<?>> propertiesByName,
                            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.propertiesByName = propertiesByName;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        // Properties are combined in the order they were added; Minecraft sorts them by name, so
        // the order of m_61056_ and which state m_61090_ gives can differ.
        for (Property<?> property : propertiesByName.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.m_6908_()) {
                    Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(combo);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            Map<Property<?>, Comparable<?>> values = java.util.Collections.unmodifiableMap(combo);
            S state = factory.apply(owner, values);
            states.put(values, state);
            stateList.add(state);
        }
    }

    public S m_61090_() {
        return stateList.get(0);
    }

    public List<S> m_61056_() {
        return java.util.Collections.unmodifiableList(stateList);
    }

    public Property<?> m_61081_(String name) {
        return propertiesByName.get(name);
    }

    /** The state holding exactly these values (null if a value is not allowed). */
    S byValues(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Only duplicate names are rejected in this stub; Minecraft also rejects invalid names and
         * properties with fewer than two values.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> property : props) {
                if (properties.containsKey(property.m_61708_())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.m_61708_());
                }
                properties.put(property.m_61708_(), property);
            }
            return this;
        }

        public StateDefinition<O, S> m_61101_(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, new LinkedHashMap<>(properties), factory);
        }
    }
}
