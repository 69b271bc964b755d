/*
 * Gives each thread a SoftReference to an empty HashMap, so the cache's first get has a reference
 * to unwrap, though its referent can be cleared later.
 */
package com.mivorio.dev73510.app192706;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

final class SoftMapThreadLocal extends ThreadLocal {
  @Override
  protected final Object initialValue() {
    return new SoftReference<Map>(new HashMap());
  }
}
