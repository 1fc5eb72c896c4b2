/*
 * Stand-in for the application server's Redis-backed map: an in-memory map per domain and key,
 * shared by every adapter of that key in this process.
 */
package nc.bs.framework.redis.collections.adapter;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nc.bs.framework.redis.Domains;
import nc.bs.framework.redis.Key;

public class MapAdapter<K, V> extends AbstractMap<K, V> {

    /**
     * Entries live only in this JVM and are never cleared, so other servers never see them and
     * they are lost on restart, unlike data kept in Redis.
     */
    private static final Map<String, Map<Object, Object>> STORE = new HashMap<String, Map<Object, Object>>();

    private final Map<K, V> map;

    @SuppressWarnings("unchecked")
    public MapAdapter(Domains domain, Key key) {
        synchronized (STORE) {
            String name = domain + ":" + key;
            Map<Object, Object> shared = STORE.get(name);
            if (shared == null) {
                shared = Collections.synchronizedMap(new HashMap<Object, Object>());
                STORE.put(name, shared);
            }
            map = (Map<K, V>) shared;
        }
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
