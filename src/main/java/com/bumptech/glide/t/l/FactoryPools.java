package com.bumptech.glide.t.l;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating pools that create new objects with a {@link Factory}
 * when empty and reset objects with a {@link Resetter} when they are returned.
 */
public final class FactoryPools {
  private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  private FactoryPools() { }

  /**
   * Poolable types get the no-op resetter; only their state verifier is touched on hand-off.
   */
  private static <T extends Poolable> d.g.l.d_2<T> createPool(d.g.l.d_2<T> pool,
      Factory<T> factory) {
    return createPool(pool, factory, FactoryPools.<T>noOpResetter());
  }

  private static <T> d.g.l.d_2<T> createPool(d.g.l.d_2<T> pool, Factory<T> factory,
      Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  /**
   * The unchecked cast holds because the no-op resetter never uses its argument.
   */
  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> noOpResetter() {
    return (Resetter<T>) NO_OP_RESETTER;
  }

  /**
   * Returns a pool with the given maximum size using the given {@link Factory} to create new
   * instances of the objects in the pool as necessary.
   *
   * @param size The maximum size of the pool.
   * @param factory The factory to use to create new instances when the pool is empty.
   * @param <T> The type of object that will be returned by the pool.
   */
  public static <T extends Poolable> d.g.l.d_2<T> simplePool(int size, Factory<T> factory) {
    return createPool(new d.g.l.f_2<T>(size), factory);
  }

  /**
   * Returns a pool with size 20 that will clear returned lists and create new list instances as
   * necessary.
   */
  public static <T> d.g.l.d_2<List<T>> listPool() {
    // The default size is 20.
    return listPool(20);
  }

  /**
   * Returns a pool with the given size that will clear returned lists and create new list
   * instances as necessary.
   */
  public static <T> d.g.l.d_2<List<T>> listPool(int size) {
    // Returned lists are cleared, so the next caller always gets an empty list. ArrayList.clear
    // keeps the grown capacity.
    return createPool(
        new d.g.l.f_2<List<T>>(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            object.clear();
          }
        });
  }

  /**
   * Interface for resetting objects before they are returned to the pool.
   */
  public interface Resetter<T> {
    void reset(T object);
  }

  /**
   * Interface for classes that can be pooled.
   */
  public interface Poolable {
    c_2 getStateVerifier();
  }

  /**
   * Interface for creating new instances of objects.
   *
   * @param <T> The type of object that will be returned.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * Wraps a plain pool. The factory fills in when the pool has nothing, and the resetter runs
   * before an object goes back.
   */
  private static final class FactoryPool<T> implements d.g.l.d_2<T> {
    private final d.g.l.d_2<T> pool;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    FactoryPool(
        d.g.l.d_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T a() {
      T result = pool.a();
      if (result == null) {
        result = factory.create();
        // Checking first avoids building the message when verbose logging is off.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // The flag is false when an object is handed out and true when it comes back in b below.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().b(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean b(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().b(true /*isRecycled*/);
      }
      // Resetting comes before offering. Once offered, another caller may take the instance.
      // Whatever pool.b returns is passed back unchanged.
      resetter.reset(instance);
      return pool.b(instance);
    }
  }
}
