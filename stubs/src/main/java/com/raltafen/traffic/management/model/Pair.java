package com.raltafen.traffic.management.model;

import java.io.Serializable;

/**
 * Stand-in for the traffic management service's model,
 * an outside library of another product: only the members that this project calls.
 */
public class Pair<K, V> implements Serializable {
    private K key;
    private V value;

    private static final long serialVersionUID = 1L;

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Pair[" +
                "key=" + key + ", " +
                "value=" + value + "]";
    }
}
