/*
 * Adds a hash index from key to node on top of the insertion-ordered list, so contains, put and
 * key lookups use the index instead of scanning. put indexes each node that addNode appends, and
 * remove changes the index only after the base removal.
 */
package linkedmap;

import java.util.HashMap;
import java.util.Map;

public class IndexedLinkedMap<K, V> extends LinkedMap<K, V> {

   private HashMap<K, Node2<K, V>> index = new HashMap<K, Node2<K, V>>();

   public boolean contains(K key) {
      return this.index.containsKey(key);
   }

   @Override
   protected Node2<K, V> findNode(K key) {
      return this.index.get(key);
   }

   @Override
   public V put(K key, V value) {
      Node2<K, V> existingNode = this.findNode(key);
      if (existingNode != null) {
         return existingNode.value;
      }

      Node2<K, V> newNode = this.addNode(key, value);
      this.index.put(key, newNode);
      return null;
   }

   @Override
   public V remove(K key) {
      // The index entry has to stay until super.remove has found the node through the overridden
      // findNode.
      V val = super.remove(key);
      this.index.remove(key);
      return val;
   }

   // returns the entry added just before the given key, or null
   public Map.Entry<K, V> getEntry(K key) {
      if (this.contains(key)) {
         return this.index.get(key).prev;
      }

      return null;
   }

}
