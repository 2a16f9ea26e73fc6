/*
 * Drives order chains end to end. Chains are inserted through OrderInfoApi, the provider
 * dispatches them, and the server pushes their orders to a VehicleClient as 0x03 frames. The
 * client acknowledges each push and reports each order in a 0x05 frame. Each test registers its
 * own vehicle with VehicleClient.ready, which leaves it idle at A1 of map 1, so the chain's status
 * and the cached vehicle can be checked after each step.
 */
package com.raltafen.vehicle.communication;

import static com.raltafen.vehicle.communication.VehicleClient.body;
import static com.raltafen.vehicle.communication.VehicleClient.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.vehicle.info.api.OrderInfoApi;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Order chains made through OrderInfoApi, dispatched by the provider and pushed to a vehicle on a
 * TCP connection, which acknowledges and reports them.
 */
class OrderFlowTest {

    static VehicleInfoApi vehicleApi;
    static OrderInfoApi orderApi;

    @BeforeAll
    static void startPrograms() throws Exception {
        // Programs.start is synchronized and builds the programs only while no provider context
        // exists, so both calls get the same context.
        vehicleApi = Programs.start().getBean(VehicleInfoApi.class);
        orderApi = Programs.start().getBean(OrderInfoApi.class);
    }

    /**
     * Inserts a chain of move orders (action 3) to the spots; a non-null worker binds it.
     */
    static long chain(Long domainId, Long workerId, boolean cycle, long... spotIds) {
        OrderChainBO chain = new OrderChainBO();
        OrderChainPO po = new OrderChainPO();
        po.setDomainId(domainId);
        po.setWorkerId(workerId);
        po.setName("flow");
        po.setPriority(1);
        po.setStatus(0);
        po.setCycle(cycle);
        po.setComeFrom(1);
        po.setInsertTime(new Date());
        chain.setPo(po);
        List<OrderPO> orders = new ArrayList<>();
        for (long spotId : spotIds) {
            OrderPO order = new OrderPO();
            order.setEndPointId(spotId);
            // Ids above 300 map to D plus the id less 300, and other ids to A plus the id less
            // 100. So 103 gives A3, 106 gives A6 and 301 gives D1.
            order.setEndPointCode(spotId > 300 ? "D" + (spotId - 300) : "A" + (spotId - 100));
            order.setAction(3);
            // The index is the order's place in the varargs list, starting at 0, so the orders run
            // in the given order.
            order.setOrderIndex(orders.size());
            order.setPriority(0);
            orders.add(order);
        }
        chain.setOrders(orders);
        // The insert returns a JSONObject whose data object holds the new chain's id under
        // orderchainId.
        return ((JSONObject) orderApi.insertOrderChain(chain)).getJSONObject("data").getLongValue("orderchainId");
    }

    static long vehicleId(String sessionId) {
        return vehicleApi.queryCacheVehicleById(sessionId).getPo().getId();
    }

    static int status(long chainId) {
        return orderApi.getOrderChainPO(chainId).getStatus();
    }

    /**
     * Reads the next order push, acknowledges it and returns its first order.
     */
    static JSONObject acknowledgedPush(VehicleClient client, String sessionId) throws Exception {
        // Frames of other types that arrive first are kept in the client's pending list for later
        // reads.
        VehicleClient.Frame push = client.read(0x03);
        // The acknowledgement is a 0x03 frame that holds only the session id. Without it the
        // server pushes the chain again, as anUnacknowledgedPushIsSentAgain shows.
        client.send(0x03, body(sessionId));
        // The chain id is on the push, not on the order, so it is copied into the returned order
        // for the caller's checks.
        return push.body.getJSONArray("orderList").getJSONObject(0).fluentPut("orderChainId", push.body.getLong("orderChainId"));
    }

    static int reportOrder(VehicleClient client, String sessionId, long chainId, JSONObject... states) throws Exception {
        // Every report puts the vehicle at 0, 0 with carry state 0; only the order states vary.
        client.send(0x05, body(sessionId).fluentPut("orderChainId", chainId).fluentPut("orderState", Arrays.asList(states))
                .fluentPut("x", 0.0).fluentPut("y", 0.0).fluentPut("carryState", 0));
        return client.read(0x05).body.getIntValue("warnId");
    }

    static JSONObject state(long orderId, int state, int action) {
        return new JSONObject().fluentPut("orderId", orderId).fluentPut("state", state).fluentPut("action", action);
    }

    @Test
    void aChainIsDispatchedPushedAdvancedAndFinished() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("flow");
            long chainId = chain(1L, null, false, 103, 106);
            JSONObject first = acknowledgedPush(client, sessionId);
            assertEquals(chainId, first.getLongValue("orderChainId"));
            assertEquals("A3", first.getString("endPoint"));
            // The first order's route starts at A1, where ready left the vehicle.
            assertEquals("A1", first.getJSONArray("route").getJSONObject(0).getString("code"));
            // Once dispatched, the chain has status 1 and the vehicle is DISPATCHING.
            assertEquals(1, status(chainId));
            assertEquals(VehicleProcStateEnum.DISPATCHING, vehicleApi.queryCacheVehicleById(sessionId).getProcState());
            OrderChainPO executing = orderApi.getOrderChainPO(chainId);
            assertEquals(first.getLongValue("orderId"), orderApi.getNextUnExecutingOrder(executing).getId());

            // A report of state 1 for the first order is answered with warnId 0 and brings the
            // push of the second order, to A6.
            assertEquals(0, reportOrder(client, sessionId, chainId, state(first.getLongValue("orderId"), 1, 3)));
            JSONObject second = acknowledgedPush(client, sessionId);
            assertEquals("A6", second.getString("endPoint"));
            assertEquals(0, reportOrder(client, sessionId, chainId, state(second.getLongValue("orderId"), 1, 3)));
            // The chain's status is polled every 200 ms for up to 10 s until it is 2. Then all its
            // orders have status 2 and the vehicle is UN_DISPATCHED again.
            waitFor(() -> status(chainId) == 2);
            assertTrue(orderApi.getOrderListByOrderChainId(chainId).stream().allMatch(o -> o.getStatus() == 2));
            assertEquals(VehicleProcStateEnum.UN_DISPATCHED, vehicleApi.queryCacheVehicleById(sessionId).getProcState());
        }
    }

    @Test
    void anUnacknowledgedPushIsSentAgain() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("resend");
            // The chain is bound to this vehicle through its cached id. The push is never
            // acknowledged, so the same chain id arrives in a second 0x03 frame.
            long chainId = chain(1L, vehicleId(sessionId), false, 103);
            assertEquals(chainId, client.read(0x03).body.getLongValue("orderChainId"));
            assertEquals(chainId, client.read(0x03).body.getLongValue("orderChainId"));
        }
    }

    @Test
    void reportsOfUnfinishedMissingUnknownAndFailedOrders() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("report");
            long chainId = chain(1L, vehicleId(sessionId), false, 103, 106);
            long orderId = acknowledgedPush(client, sessionId).getLongValue("orderId");
            // State 0 leaves the order unfinished and gets warnId 2. A report with no states gets
            // 100. State 2 gets 0 and sets both the chain and the order to status 4. An order id
            // unknown to the chain, here the real one plus 1000, gets 5.
            assertEquals(2, reportOrder(client, sessionId, chainId, state(orderId, 0, 3)));
            assertEquals(100, reportOrder(client, sessionId, chainId));
            assertEquals(0, reportOrder(client, sessionId, chainId, state(orderId, 2, 3)));
            assertEquals(4, status(chainId));
            assertEquals(4, orderApi.getOrdersById(Arrays.asList(orderId)).get(0).getStatus());
            assertEquals(5, reportOrder(client, sessionId, chainId, state(orderId + 1000, 1, 3)));
        }
    }

    @Test
    void aFinishedCyclicChainIsCreatedAgain() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("cycle");
            // After the single order of this cyclic chain is reported with state 1, the old chain
            // has status 2. A new chain with another id is then pushed to the same end point, A3.
            long chainId = chain(1L, vehicleId(sessionId), true, 103);
            long orderId = acknowledgedPush(client, sessionId).getLongValue("orderId");
            assertEquals(0, reportOrder(client, sessionId, chainId, state(orderId, 1, 3)));
            JSONObject again = acknowledgedPush(client, sessionId);
            assertNotEquals(chainId, again.getLongValue("orderChainId"));
            assertEquals("A3", again.getString("endPoint"));
            assertEquals(2, status(chainId));
        }
    }

    @Test
    void waitingChainsAreCancelledOrReprioritised() {
        // Programs.newVehicle binds every test vehicle to domain 1, and these domain 2 chains stay
        // waiting with status 0. A waiting chain takes a new priority, and once cancelled to
        // status 3 it refuses a priority change.
        long first = chain(2L, null, false, 301);
        long second = chain(2L, null, false, 302);
        assertEquals(0, status(first));
        assertTrue(orderApi.changeOrderChainPriority(first, 7));
        assertEquals(7, orderApi.getOrderChainPO(first).getPriority());
        assertTrue(orderApi.cancelOrderChain(first));
        assertEquals(3, status(first));
        assertFalse(orderApi.changeOrderChainPriority(first, 8));
        assertTrue(orderApi.cancelWaitingOrderChains(Arrays.asList(second)));
        assertEquals(3, status(second));
    }

    @Test
    void anExecutingChainIsCancelledOnTheVehicle() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("cancel");
            long vehicleId = vehicleId(sessionId);
            long chainId = chain(1L, vehicleId, false, 103, 106);
            acknowledgedPush(client, sessionId);
            assertTrue(orderApi.cancelOrderChain(chainId));
            // Cancelling an executing chain sends a 0x06 frame whose first order has action 2, and
            // sets the chain and all its orders to status 3.
            VehicleClient.Frame cancel = client.read(0x06);
            assertEquals(2, cancel.body.getJSONArray("orderList").getJSONObject(0).getIntValue("action"));
            assertEquals(3, status(chainId));
            assertTrue(orderApi.getOrderListByOrderChainId(chainId).stream().allMatch(o -> o.getStatus() == 3));
            // The cancel push is acknowledged with a 0x03 frame, like the order pushes.
            client.send(0x03, body(sessionId));

            long next = chain(1L, vehicleId, false, 104);
            // The vehicle reports the cancel with order id 0, state 3 and action 2, and gets
            // warnId 0. The chain made just before is then pushed.
            assertEquals(0, reportOrder(client, sessionId, chainId, state(0, 3, 2)));
            acknowledgedPush(client, sessionId);
            // Cancelling by vehicle id with true sends another 0x06 frame and sets the newer chain
            // to status 3.
            assertTrue(orderApi.cancelOrderByVehicleId(vehicleId, true));
            client.read(0x06);
            assertEquals(3, status(next));
        }
    }

    @Test
    void aRunningChainTakesNewOrdersAndConfirmations() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("change");
            long chainId = chain(1L, vehicleId(sessionId), false, 103, 106);
            JSONObject first = acknowledgedPush(client, sessionId);
            OrderPO added = new OrderPO();
            added.setEndPointId(104L);
            added.setEndPointCode("A4");
            added.setAction(3);
            added.setPriority(0);
            // Adds an order to A4 to the running chain. The stored orders come back as A3, A4, A6,
            // so the new order sits between the executing first order and the waiting second one.
            assertTrue(orderApi.updateOrderChain(chainId, Arrays.asList(added), false));
            List<OrderPO> orders = orderApi.getOrderListByOrderChainId(chainId);
            assertEquals(Arrays.asList("A3", "A4", "A6"), Arrays.asList(orders.get(0).getEndPointCode(),
                    orders.get(1).getEndPointCode(), orders.get(2).getEndPointCode()));

            VehicleBO vehicle = vehicleApi.queryCacheVehicleById(sessionId);
            // Confirming the first order as finished is accepted, and the next push carries action
            // 12.
            assertTrue(orderApi.finishedConfirmingOrder(vehicle, orderApi.getOrdersById(Arrays.asList(first.getLongValue("orderId"))).get(0)));
            assertEquals(12, acknowledgedPush(client, sessionId).getIntValue("action"));
        }
    }

    @Test
    void lowBatteryAndLongIdlenessMakeChargeAndRestOrders() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("charge");
            // A report with battery 10 instead of 80 makes the server push a charge order, action
            // 5, to C1 or C2.
            client.report(sessionId, 0.0, 0.0, 10, "A1");
            JSONObject charge = acknowledgedPush(client, sessionId);
            assertEquals(5, charge.getIntValue("action"));
            assertTrue(Arrays.asList("C1", "C2").contains(charge.getString("endPoint")));
        }
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("rest");
            VehicleRestTime restTime = new VehicleRestTime();
            restTime.setVehicleId(vehicleId(sessionId));
            restTime.setRestTime(1L);
            restTime.setInterrupt(true);
            restTime.setEnable(true);
            vehicleApi.insertOrUpdateVehicleRestTime(restTime);
            client.report(sessionId, 0.0, 0.0, 80, "A1");
            // The vehicle stays idle at A1 at 80 % for 2.1 s between two reports, with the rest
            // time stored above. Then a move order, action 3, to R1 or R2 is pushed.
            Thread.sleep(2100);
            client.report(sessionId, 0.0, 0.0, 80, "A1");
            JSONObject rest = acknowledgedPush(client, sessionId);
            assertEquals(3, rest.getIntValue("action"));
            assertTrue(Arrays.asList("R1", "R2").contains(rest.getString("endPoint")));
        }
    }
}
