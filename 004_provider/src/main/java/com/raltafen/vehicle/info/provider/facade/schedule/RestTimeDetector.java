/*
 * Declares the single detector() entry point that the scheduled rest-time check implements.
 */
package com.raltafen.vehicle.info.provider.facade.schedule;

public interface RestTimeDetector {

    void detector();
}
