/*
 * Turns factories into the objects they build by calling construct once per factory, either from a
 * collection into a list or from a map into a map with the same keys.
 */
package cynelia.com.occasio.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A utility class for more easily using the constructible interface
 */
public final class FactoryUtil<O>
{
    public static <O> List<O> constructAll(Collection<? extends Constructible<O>> factories)
    {
        // The result keeps the collection's iteration order.
        List<O> objects = new ArrayList<>(factories.size());

        for(Constructible<O> factory : factories)
        {
            objects.add(factory.construct());
        }

        return objects;
    }

    public static <K, O> Map<K, O> constructAllMapped(Map<K, ? extends Constructible<O>> factories)
    {
        // A HashMap, so the result does not keep the source map's order.
        Map<K, O> objects = new HashMap<>();

        for(Map.Entry<K, ? extends Constructible<O>> entry : factories.entrySet())
        {
            objects.put(entry.getKey(), entry.getValue().construct());
        }

        return objects;
    }
}
