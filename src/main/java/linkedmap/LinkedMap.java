/*
 * Keeps entries in insertion order in a doubly linked list of immutable nodes, tracked by head,
 * tail and a count. Each iterator registers in a weak-keyed listener map, and remove notifies
 * every listener while the removed node is still linked, so iterators can move off it first. The
 * bounded iterators fix their range when created, while the live iterator reads head afresh. put
 * never replaces the value of a key already present.
 */
package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class LinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {

   /**
    * Iterators handed out by iterator, descendingIterator and liveIterator. Weak keys let
    * unreferenced iterators drop out, and the Boolean values are never read.
    */
   private WeakHashMap<RemovalListener<K, V>, Boolean> listeners = new WeakHashMap<RemovalListener<K,V>, Boolean>();

   /**
    * A final key and value plus a setValue that throws make each entry immutable; equals and
    * hashCode combine both fields.
    */
   static class Node2<K, V> implements Map.Entry<K, V> {
      final K key;
      final V value;
      Node2<K, V> prev, next;

      Node2(K key, V value) {
         this.key = key;
         this.value = value;
      }

      public K getKey() {
         return this.key;
      }

      public V getValue() {
         return this.value;
      }

      public V setValue(V newValue) {
         throw new UnsupportedOperationException("An entry modification is not supported");
      }

      @Override
      public boolean equals(Object o) {
         if (o == this) {
            return true;
         }

         if (!(o instanceof Node2<?, ?>)) {
            return false;
         }

         Node2<K, V> node2 = (Node2<K, V>) o;
         if (!this.key.equals(node2.key) || !this.value.equals(node2.value)) {
            return false;
         }

         return true;
      }

      @Override
      public String toString() {
         return key + "=" + value;
      }

      @Override
      public int hashCode() {
         return this.key.hashCode() ^ this.value.hashCode();
      }

   }

   Node2<K, V> head;
   private Node2<K, V> tail;
   private int count = 0;

   public Entry<K, V> getFirst() {
      return this.head;
   }

   public Iterator<Map.Entry<K, V>> descendingIterator() {
      DescendingIterator<K, V> descendingIterator = new DescendingIterator<K, V>(tail, head);
      this.listeners.put(descendingIterator, false);
      return descendingIterator;
   }

   /**
    * Linear scan from head using key.equals, so a lookup costs time in proportion to size unless a
    * subclass overrides this.
    */
   protected Node2<K, V> findNode(K key) {
      Node2<K, V> curNode = this.head;
      while (curNode != null) {
         if (curNode.key.equals(key)) {
            return curNode;
         }

         curNode = curNode.next;
      }

      return null;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!(o instanceof LinkedMap<?, ?>)) {
         return false;
      }

      // Sizes are compared first, then entries pairwise in iteration order, so the same entries
      // inserted in a different order make the maps unequal.
      LinkedMap<K, V> map = (LinkedMap<K, V>) o;
      if (this.size() != map.size()) {
         return false;
      }

      Iterator<Entry<K,V>> i = this.iterator();
      Iterator<Entry<K,V>> j = map.iterator();
      while (i.hasNext() && j.hasNext()) {
         Entry<K, V> e1 = i.next();
         Entry<K, V> e2 = j.next();
         if ((e1 == null && e2 != null) || (e1 != null && !e1.equals(e2))) {
            return false;
         }
      }

      if (i.hasNext() || j.hasNext()) {
         return false;
      }

      return true;
   }
   
   // iterator that stays valid while entries are removed
   public LinkedMap<K, V>.LiveIterator liveIterator() {
      LinkedMap<K, V>.LiveIterator iterator = new LiveIterator();
      this.listeners.put(iterator, false);
      return iterator;
   }

   @Override
   public int hashCode() {
      // Sums the entry hashes, so the result does not depend on order, and maps that equals
      // accepts still get equal hashes.
      int h = 0;
      for (Entry<K, V> entry : this) {
         h += entry.hashCode();
      }
      return h;
   }

   public Entry<K, V> getLast() {
      return tail;
   }

   public Iterator<Entry<K, V>> iterator() {
      AscendingIterator<K, V> ascendingIterator = new AscendingIterator<K, V>(head, tail);
      this.listeners.put(ascendingIterator, false);
      return ascendingIterator;
   }

   protected Node2<K, V> addNode(K key, V value) {
      Node2<K, V> newNode = new LinkedMap.Node2<K, V>(key, value);

      // Appends at the tail; on an empty list the new node becomes both head and tail.
      count++;
      if (tail == null) {
         head = newNode;
         tail = newNode;
         return newNode;
      }

      tail.next = newNode;
      newNode.prev = tail;
      tail = newNode;
      return newNode;
   }

   public V put(K key, V value) {
      // An existing key keeps its old value, which is returned; null means a new entry was
      // appended.
      Node2<K, V> existingNode = this.findNode(key);
      if (existingNode != null) {
         return existingNode.value;
      }

      this.addNode(key, value);
      return null;
   }

   public V remove(K key) {
      Node2<K, V> curNode = findNode(key);
      if (curNode == null) {
         return null;
      }

      count--;

      // Listeners run before unlinking, so the node's prev and next links are still valid when
      // they reposition.
      if (!this.listeners.isEmpty()) {
         for (RemovalListener<K, V> removalListener : this.listeners.keySet()) {
            removalListener.onRemove(curNode);
         }
      }

      Node2<K, V> prev = curNode.prev;
      if (prev != null) {
         prev.next = curNode.next;
      } else {
         head = curNode.next;
      }

      Node2<K, V> next = curNode.next;
      if (next != null) {
         next.prev = prev;
      } else {
         tail = prev;
      }

      curNode.next = null;
      curNode.prev = null;
      return curNode.value;
   }

   public int size() {
      return count;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("[");

      Iterator<Entry<K, V>> it = this.iterator();
      while (it.hasNext()) {
         Entry<K, V> curent = it.next();
         sb.append(curent.toString());
         if (it.hasNext()) {
            sb.append(", ");
         }
      }

      sb.append("]");

      return sb.toString();
   }

   private static class DescendingIterator<K, V> extends BaseIterator<K, V> {

      DescendingIterator(Node2<K, V> cursor, Node2<K, V> end) {
         super(cursor, end);
      }

      Node2<K, V> step(Node2<K, V> cursor) {
         return cursor.prev;
      }

      Node2<K, V> reverseStep(Node2<K, V> cursor) {
         return cursor.next;
      }
   }

   static class AscendingIterator<K, V> extends BaseIterator<K, V> {

      AscendingIterator(Node2<K, V> cursor, Node2<K, V> end) {
         super(cursor, end);
      }

      Node2<K, V> step(Node2<K, V> cursor) {
         return cursor.next;
      }

      Node2<K, V> reverseStep(Node2<K, V> cursor) {
         return cursor.prev;
      }
   }

   /**
    * Walks from cursor to end inclusive using step, and a null cursor means exhausted. Because end
    * is fixed at creation, entries appended afterwards are not visited.
    */
   private static abstract class BaseIterator<K, V> implements Iterator<Entry<K, V>>, RemovalListener<K, V> {
      Node2<K, V> end;
      Node2<K, V> cursor;

      BaseIterator(Node2<K, V> cursor, Node2<K, V> end) {
         this.end = end;
         this.cursor = cursor;
      }

      private Node2<K, V> computeNext() {
         // Ascending over A,B,C with cursor A and end C, next returns A, then B, then C; after C
         // the cursor equals end, so this yields null. A null end, as on an empty map, stops at
         // once.
         return this.cursor == this.end || this.end == null ? null : this.step(this.cursor);
      }

      // moves towards the end of this iteration
      abstract Node2<K, V> step(Node2<K, V> cursor);

      // moves back towards the start of this iteration
      abstract Node2<K, V> reverseStep(Node2<K, V> cursor);

      public void onRemove(Node2<K, V> node) {
         // Removing the only node left in the range finishes the iteration; with both fields null,
         // the two checks below do nothing.
         if (this.end == node && node == this.cursor) {
            this.cursor = null;
            this.end = null;
         }

         // A removed end moves one step back so the range still ends on a linked node; over A,B,C
         // with cursor B, removing C makes B the end.
         if (this.end == node) {
            this.end = this.reverseStep(this.end);
         }

         // Runs after the end update so computeNext compares against the new end; the removed
         // node's links still lead onward.
         if (this.cursor == node) {
            this.cursor = this.computeNext();
         }
      }

      @Override
      public Map.Entry<K, V> next() {
         Map.Entry<K, V> cursor2 = this.cursor;
         this.cursor = this.computeNext();
         return cursor2;
      }

      @Override
      public boolean hasNext() {
         return this.cursor != null;
      }
   }

   /**
    * Follows live links instead of a fixed range, so appended entries are seen. first means next
    * has not yet started from head, or the current node was removed with no predecessor.
    */
   private class LiveIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V> {

      private boolean first = true;
      private Node2<K, V> current;

      public void onRemove(Node2<K, V> node) {
         // Stepping back to the predecessor lets the next call reach whatever now follows it: over
         // A,B,C with current B removed, current becomes A and next returns C.
         if (node == this.current) {
            this.current = this.current.prev;
            this.first = this.current == null;
         }
      }

      @Override
      public Map.Entry<K, V> next() {
         if (this.first) {
            this.first = false;
            this.current = head;
         } else {
            this.current = this.current != null ? this.current.next : null;
         }

         return this.current;
      }

      @Override
      public boolean hasNext() {
         if (this.first) {
            return head != null;
         } else {
            return this.current != null && this.current.next != null;
         }
      }
   }

   interface RemovalListener<K, V> {
      void onRemove(Node2<K, V> node);
   }

}
