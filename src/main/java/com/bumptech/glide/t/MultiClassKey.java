/*
 * Key built from three classes that can be changed in place with set, so one instance can be
 * refilled for each lookup; equals and hashCode use all three.
 */
package com.bumptech.glide.t;

/** A class combining 3 classes that can be used as a key in a Map. */
public class MultiClassKey {
  private Class<?> first;
  private Class<?> second;
  private Class<?> third;

  public MultiClassKey() { }

  public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
    set(first, second, third);
  }

  /**
   * Don't call this on a key already stored in a map, since its hash would change and the entry
   * could no longer be found.
   */
  public void set(Class<?> first, Class<?> second, Class<?> third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MultiClassKey that = (MultiClassKey) o;

    // first and second must be non-null here and in hashCode, or a NullPointerException is thrown;
    // only third may be null, and it hashes as 0.
    if (!first.equals(that.first)) return false;
    if (!second.equals(that.second)) return false;
    return k_2.d(third, that.third);
  }

  @Override
  public int hashCode() {
    int result = first.hashCode();
    result = 31 * result + second.hashCode();
    result = 31 * result + (third != null ? third.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "MultiClassKey{"
        + "first=" + first
        + ", second=" + second
        + '}';
  }
}
