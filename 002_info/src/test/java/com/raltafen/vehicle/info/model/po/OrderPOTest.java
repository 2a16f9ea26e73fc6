/*
 * Checks that two OrderPO objects built with the same field values are equal and hash alike, so a
 * HashSet keeps only one of them.
 */
package com.raltafen.vehicle.info.model.po;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class OrderPOTest {

    private static OrderPO order() {
        OrderPO order = new OrderPO();
        order.setOrderChainId(3L);
        order.setEndPointId(103L);
        order.setEndPointCode("A3");
        order.setAction(3);
        order.setOrderIndex(0);
        return order;
    }

    @Test
    void equalOrdersAreOneEntryOfAHashSet() {
        Set<OrderPO> set = new HashSet<>();
        set.add(order());
        set.add(order());
        assertEquals(1, set.size());
    }
}
