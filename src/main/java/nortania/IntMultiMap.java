package nortania;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Maps an int to the list of values put for it. */
final class IntMultiMap {
    private final Map<Integer, List<Object>> map = new HashMap<>();

    static IntMultiMap create() {
        return new IntMultiMap();
    }

    void put(int key, Object value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }
}
