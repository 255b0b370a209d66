// Stand-in for the hosting platform's event manager: dispatches in the caller's thread.
package com.pb.spectrum.api.event;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes each event to the listeners registered for its class.
 */
public class ProductEventManager {

  private final Map<Class<?>, List<ProductEventListener>> listeners = new ConcurrentHashMap<>();

  public void registerListener(Class<?> eventClass, ProductEventListener listener) {
    listeners.computeIfAbsent(eventClass, c -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void unregisterListener(Class<?> eventClass, ProductEventListener listener) {
    listeners.getOrDefault(eventClass, List.of()).remove(listener);
  }

  /**
   * Hands the event to each listener of its class in turn; the first failure ends the dispatch.
   */
  public void dispatchSynch(Serializable event) throws ProductEventException {
    for (ProductEventListener listener : listeners.getOrDefault(event.getClass(), List.of())) {
      try {
        listener.handleEvent(event);
      } catch (Exception e) {
        throw new ProductEventException("Listener failed on " + event.getClass().getName(), e);
      }
    }
  }
}
