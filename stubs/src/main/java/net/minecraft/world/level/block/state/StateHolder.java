/* Plain stand-in for the host (Minecraft), written from the mod's callers: one combination of property values, linked to its neighbour states. */
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    /**
     * This class never fills neighbours itself, unlike Minecraft's, which fills it from the full
     * set of states; while it stays null, setValue and cycle throw NullPointerException.
     */
    Map<Property<?>, Map<Comparable<?>, S>> neighbours;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) { this.owner = owner; this.values = values; }

    public Map<Property<?>, Comparable<?>> getValues() { return Collections.unmodifiableMap(values); }

    public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return values.containsKey(property); }
    public <T extends Comparable<T>> boolean m_61138_(Property<T> property) { return hasProperty(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }
    public <T extends Comparable<T>> T m_61143_(Property<T> property) { return getValue(property); }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Map<Comparable<?>, S> row = neighbours.get(property);
        if (row == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        S s = row.get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return s;
    }
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) { return setValue(property, value); }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        Iterator<T> it = property.getPossibleValues().iterator();
        T current = getValue(property);
        while (it.hasNext()) if (it.next().equals(current)) return setValue(property, it.hasNext() ? it.next() : property.getPossibleValues().iterator().next());
        return setValue(property, current);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public String toString() {
        return owner + (values.isEmpty() ? "" : values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]")));
    }
}
