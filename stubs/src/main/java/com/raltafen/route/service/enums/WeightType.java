package com.raltafen.route.service.enums;

/**
 * Stand-in for the route service's weight type (com.raltafen.route.service), an outside library of
 * another product: how loaded the vehicle that the route is for is.
 */
public enum WeightType {
    NO_LOAD,
    FULL_LOAD
}
