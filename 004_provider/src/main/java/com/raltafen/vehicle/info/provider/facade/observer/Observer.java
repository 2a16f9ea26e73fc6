/*
 * Callback contract that receives a record's state before and after a change.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

public interface Observer<T> {
	void update(T oldRecord, T newRecord);
}
