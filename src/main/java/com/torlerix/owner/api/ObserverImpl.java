package com.torlerix.owner.api;

/**
 * Lets callers add and remove OrderManager.OrderUnReadObserver listeners.
 */
public interface ObserverImpl {
	void registerOrderReadObserver(OrderManager.OrderUnReadObserver obsver);

	void unregisterOrderReadObserver(OrderManager.OrderUnReadObserver obsver);
}
