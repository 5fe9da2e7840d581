/*
 * Every mutator overridden here sets cachedHashCode to zero before delegating, so the next
 * hashCode call recomputes the value from the superclass.
 */
package com.bumptech.glide.t;

/** An array map that caches its hash code until the map is modified. */
public final class HashCodeCachingArrayMap<K, V> extends d.d.a<K, V> {
  private int cachedHashCode;

  @Override
  public void clear() {
    cachedHashCode = 0;
    super.clear();
  }

  @Override
  public int hashCode() {
    // Zero means not cached, so a map whose computed hash is 0 is recomputed on every call; the
    // result is still correct.
    if (cachedHashCode == 0) {
      cachedHashCode = super.hashCode();
    }
    return cachedHashCode;
  }

  @Override
  public void j(d.d.g_2<? extends K, ? extends V> map) {
    cachedHashCode = 0;
    super.j(map);
  }

  @Override
  public V k(int i) {
    cachedHashCode = 0;
    return super.k(i);
  }

  @Override
  public V l(int index, V object) {
    cachedHashCode = 0;
    return super.l(index, object);
  }

  @Override
  public V put(K key, V value) {
    cachedHashCode = 0;
    return super.put(key, value);
  }
}
