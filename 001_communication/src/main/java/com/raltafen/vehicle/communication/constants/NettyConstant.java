/*
 * Holds the Netty channel attribute keys shared by the handlers, plus a counter class stored per
 * channel under ORDER_SEQ. AttributeKey.newInstance throws if a key with the same name already
 * exists, so these names must stay unique.
 */
package com.raltafen.vehicle.communication.constants;

import io.netty.util.AttributeKey;

import java.util.Map;
import java.util.concurrent.ScheduledFuture;

public class NettyConstant {

    public static final AttributeKey<String> SESSION_ID_KEY = AttributeKey.newInstance("SESSION_ID");
    public static final AttributeKey<ScheduledFuture> ATTRIBUTE_KEY_FUTURE = AttributeKey.newInstance("ORDER_DISPATCHED_TIMEOUT");
    public static final AttributeKey<OrderSeqGenerator> ORDER_SEQ = AttributeKey.newInstance("ORDER_SEQ");
    public static final AttributeKey<Map<Byte, Short>> MSG_SEQ = AttributeKey.newInstance("MESSAGE_SEQ");
    public static final AttributeKey<String> VEHICLE_NAME = AttributeKey.newInstance("VEHICLE_NAME");

    public static class OrderSeqGenerator {
        private short seq = 0;

        /**
         * The counter runs from 0 to 32767 and wraps: increment turns 32766 into 32767, and the
         * next call gives 0. get and increment lock separately, so reading and then advancing are
         * two steps that another thread can split.
         */
        public synchronized short get() {
            return this.seq;
        }

        public synchronized void increment() {
            if (this.seq >= Short.MAX_VALUE) {
                this.seq = 0;
            } else {
                this.seq++;
            }
        }
    }
}
