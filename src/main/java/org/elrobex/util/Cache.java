package org.elrobex.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A named table of values. Every cache is registered under its name, so any class can reach one
 * by name, e.g. the "xforms" cache of form definitions.
 */
public class Cache
{
  private static Hashtable caches = new Hashtable();
  private Hashtable entries = new Hashtable();

  /**
   * Gets the cache of that name, or null when there is none.
   */
  public static Cache getCache(String name)
  {
    return (Cache)caches.get(name);
  }

  /**
   * Gets the cache of that name, creating and registering it when there is none.
   */
  public static Cache createCache(String name)
  {
    Cache cache = getCache(name);
    if (cache == null)
    {
      cache = new Cache();
      caches.put(name, cache);
    }
    return cache;
  }

  /**
   * Gets the value under key in the named cache, or null when the cache or the key is missing.
   */
  public static Object get(String cacheName, Object key)
  {
    Cache cache = getCache(cacheName);
    if (cache == null) return null;
    return cache.get(key);
  }

  public Enumeration getKeys()
  {
    return entries.keys();
  }

  public Object get(Object key)
  {
    return entries.get(key);
  }

  public void put(Object key, Object value)
  {
    entries.put(key, value);
  }
}
