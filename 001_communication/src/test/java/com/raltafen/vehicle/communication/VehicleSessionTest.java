/*
 * Checks each message of a vehicle's session over a real TCP connection: register, synchronization
 * check, relocation, info, statistics, point query, reconnect and disconnect. It also covers the
 * idle timeout and malformed frames. Each test makes its own vehicle with Programs.newVehicle. It
 * then reads the result both from the reply frame and from the provider's cache or tables, through
 * VehicleInfoApi and the mappers. Programs.start brings up all three programs once for the run,
 * shared with OrderFlowTest.
 */
package com.raltafen.vehicle.communication;

import static com.raltafen.vehicle.communication.VehicleClient.body;
import static com.raltafen.vehicle.communication.VehicleClient.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.dal.dao.VehicleConnectedLogMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleStatisticsDataPOMapper;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.VehicleConnectedLog;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The messages of a vehicle's session, sent over TCP to the communication server with the provider
 * and the stand-in services behind it.
 */
class VehicleSessionTest {

    /**
     * Map digests that the synchronization check accepts for domain 1; ready sends the same two.
     */
    static final List<String> HALL_MD5 = Arrays.asList("f5fdc6d5dddf978be674710396e50b47", "b809f4f34caa1f60fd9156aa74a986be");

    static ConfigurableApplicationContext provider;
    static VehicleInfoApi api;

    @BeforeAll
    static void startPrograms() throws Exception {
        provider = Programs.start();
        api = provider.getBean(VehicleInfoApi.class);
    }

    /**
     * Connection log rows whose VEHICLE_SESSION_ID equals the given session id.
     */
    static List<VehicleConnectedLog> connectionLog(String sessionId) {
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("VEHICLE_SESSION_ID", sessionId);
        return provider.getBean(VehicleConnectedLogMapper.class).selectByExample(example);
    }

    @Test
    void aKnownVehicleRegistersAndIsCached() throws Exception {
        String mac = Programs.newVehicle("reg");
        try (VehicleClient client = new VehicleClient()) {
            // newVehicle returns the MAC with dashes, and here it is sent with colons.
            // getVehicleBindDomainByMac below takes the dashed form.
            client.send(0x01, new JSONObject().fluentPut("macAddr", mac.replace('-', ':')));
            VehicleClient.Frame reply = client.read();
            // A known vehicle gets error byte 0 and warnId 0. The reply also holds its stored name
            // and the ids and names of its domain's two maps, with the ids as strings.
            assertEquals(0, reply.error);
            assertEquals(0, reply.body.getIntValue("warnId"));
            assertEquals("reg-" + mac, reply.body.getString("name"));
            assertEquals("[{\"name\":\"hall-1\",\"id\":\"1\"},{\"name\":\"hall-2\",\"id\":\"2\"}]",
                    reply.body.getJSONArray("mapInfo").toJSONString());
            String sessionId = reply.body.getString("sessionId");
            VehicleBO cached = api.queryCacheVehicleById(sessionId);
            // Registration caches the vehicle as INITIALIZING and opens a connection log row with
            // no disconnect time.
            assertEquals(VehicleProcStateEnum.INITIALIZING, cached.getProcState());
            long id = cached.getPo().getId();
            assertNull(connectionLog(sessionId).get(0).getDisconnectedTime());

            // The session id can be reached by vehicle id, by name, through the active list and
            // through showVehiclesInfo.
            assertEquals(sessionId, api.getVehicleCacheInfoById(id).getDto().getSessionId());
            assertEquals(sessionId, api.getVehicleCacheInfoByName("reg-" + mac).getDto().getSessionId());
            assertTrue(api.getActiveVehicles().stream().anyMatch(v -> v.getPo().getId() == id));
            assertEquals(1L, api.getVehicleBindDomainByMac(mac));
            assertEquals(sessionId, api.showVehiclesInfo(id, null).getJSONObject(0).getString("sessionId"));
        }
    }

    @Test
    void anUnknownVehicleIsRefusedAndDisconnected() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            client.send(0x01, new JSONObject().fluentPut("macAddr", "FF:FF:FF:FF:FF:FF"));
            VehicleClient.Frame reply = client.read();
            assertEquals(2, reply.error);
            assertEquals(1, reply.body.getIntValue("warnId"));
            // The refusal carries error byte 2 and warnId 1. The server then closes the socket, so
            // the next read returns end of stream.
            assertTrue(client.closedByServer());
        }
    }

    @Test
    void synchronizationCheckAcceptsTheDomainsMapsOnly() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            // register is given the dashed MAC here without conversion and still gets a session.
            String sessionId = client.register(Programs.newVehicle("sync"));
            client.send(0x07, body(sessionId).fluentPut("hardwareType", "h").fluentPut("softwareType", "s").fluentPut("mapMd5", HALL_MD5));
            // Digests of the domain's maps give warnId 0 and the state CHECKED.
            assertEquals(0, client.read().body.getIntValue("warnId"));
            assertEquals(VehicleProcStateEnum.CHECKED, api.queryCacheVehicleById(sessionId).getProcState());
        }
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.register(Programs.newVehicle("sync"));
            // A digest that matches none of the domain's maps is answered with error 2 and warnId
            // 4.
            client.send(0x07, body(sessionId).fluentPut("mapMd5", Arrays.asList("00000000000000000000000000000000")));
            VehicleClient.Frame reply = client.read();
            assertEquals(2, reply.error);
            assertEquals(4, reply.body.getIntValue("warnId"));
        }
    }

    @Test
    void relocationPutsTheVehicleOnThePoint() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            // ready relocates the vehicle to A1 of map 1 and reports it idle, which leaves it
            // UN_DISPATCHED with next point A1.
            String sessionId = client.ready("ready");
            VehicleBO vehicle = api.queryCacheVehicleById(sessionId);
            assertEquals(VehicleProcStateEnum.UN_DISPATCHED, vehicle.getProcState());
            assertEquals("A1", vehicle.getDto().getNextPoint());
            assertEquals(1L, vehicle.getDto().getMapId());

            // An unknown point code gets warnId 4. Relocating by coordinates 9, 4 instead gets 0
            // and sets the next point to A7.
            client.send(0x09, body(sessionId).fluentPut("mapId", "1").fluentPut("pointCode", "ZZ").fluentPut("robotReloc", true));
            assertEquals(4, client.read().body.getIntValue("warnId"));
            client.send(0x09, body(sessionId).fluentPut("mapId", "1").fluentPut("x", 9.0).fluentPut("y", 4.0).fluentPut("robotReloc", true));
            assertEquals(0, client.read().body.getIntValue("warnId"));
            assertEquals("A7", api.queryCacheVehicleById(sessionId).getDto().getNextPoint());
        }
    }

    @Test
    void infoReportUpdatesTheCachedVehicle() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("ready");
            // The reply has warnId 0 and enableState 0. The cache takes the new x, the battery as
            // 80.0 and prePoint A2.
            client.send(0x02, body(sessionId).fluentPut("x", 5.0).fluentPut("y", 0.0).fluentPut("ele", 80).fluentPut("status", 1)
                    .fluentPut("prePoint", "A2").fluentPut("nextPoint", "A3").fluentPut("mapId", 1).fluentPut("carryState", 0));
            VehicleClient.Frame reply = client.read();
            assertEquals(0, reply.body.getIntValue("warnId"));
            assertEquals(0, reply.body.getIntValue("enableState"));
            VehicleBO vehicle = api.queryCacheVehicleById(sessionId);
            assertEquals(5.0, vehicle.getDto().getX());
            assertEquals(80.0, vehicle.getDto().getEle());
            assertEquals("A2", vehicle.getDto().getPrePoint());
        }
    }

    @Test
    void statisticsReportIsKeptForTheVehicle() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.register(Programs.newVehicle("stat"));
            // The running time is sent as four dash-separated fields and kept as seconds: 1 ×
            // 86400 + 2 × 3600 + 3 × 60 + 4 = 93784. cancelNum is read from the first actionNum
            // entry.
            client.send(0x0E, body(sessionId).fluentPut("actionNum", Arrays.asList(new JSONObject().fluentPut("cancelNum", 2)))
                    .fluentPut("distance", "12.5").fluentPut("bumpCount", 1).fluentPut("runningTime", "01-02-03-04"));
            assertEquals(0, client.read().body.getIntValue("warnId"));
            long id = api.queryCacheVehicleById(sessionId).getPo().getId();
            // getVehicleStatisticsData(null) returns the statistics keyed by vehicle id.
            assertEquals("93784", api.getVehicleStatisticsData(null).get(id).getRunningTime());
            assertEquals(2, api.getVehicleStatisticsData(null).get(id).getCancelNum());
        }
    }

    @Test
    void pointQueryAnswersThePointsTrafficGrants() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.ready("ready");
            // Of A2 and B9 only A2 is granted, and the reply carries warnId 2. An empty query gets
            // warnId 0 and no points.
            client.send(0x04, body(sessionId).fluentPut("queryPoints",
                    Arrays.asList(new JSONObject().fluentPut("code", "A2"), new JSONObject().fluentPut("code", "B9"))));
            VehicleClient.Frame reply = client.read();
            assertEquals(2, reply.body.getIntValue("warnId"));
            assertEquals("A2", reply.body.getJSONArray("availablePoints").getJSONObject(0).getString("code"));
            client.send(0x04, body(sessionId).fluentPut("queryPoints", Arrays.asList()));
            reply = client.read();
            assertEquals(0, reply.body.getIntValue("warnId"));
            assertTrue(reply.body.getJSONArray("availablePoints").isEmpty());
        }
    }

    @Test
    void reconnectRestoresTheVehicleWithANewSession() throws Exception {
        String mac = Programs.newVehicle("recon");
        try (VehicleClient client = new VehicleClient()) {
            // A reconnect needs no register first. The dashed MAC, a position and map, no task and
            // carry state 0 get warnId 0, the stored name and a new session id. The vehicle is
            // cached as UN_DISPATCHED with x 5.
            client.send(0x0F, new JSONObject().fluentPut("macAddr", mac).fluentPut("x", 5.0).fluentPut("y", 0.0)
                    .fluentPut("mapId", 1).fluentPut("isExistTask", 0).fluentPut("carryState", 0));
            VehicleClient.Frame reply = client.read();
            assertEquals(0, reply.body.getIntValue("warnId"));
            assertEquals("recon-" + mac, reply.body.getString("name"));
            VehicleBO vehicle = api.queryCacheVehicleById(reply.body.getString("sessionId"));
            assertEquals(VehicleProcStateEnum.UN_DISPATCHED, vehicle.getProcState());
            assertEquals(5.0, vehicle.getDto().getX());
        }
        try (VehicleClient client = new VehicleClient()) {
            // Without y the reconnect is refused with error 2 and warnId 2.
            client.send(0x0F, new JSONObject().fluentPut("macAddr", mac).fluentPut("x", 5.0).fluentPut("mapId", 1));
            VehicleClient.Frame reply = client.read();
            assertEquals(2, reply.error);
            assertEquals(2, reply.body.getIntValue("warnId"));
        }
        String unbound = Programs.newVehicle("recon");
        // The id comes from the full vehicle list by MAC, since this vehicle has no session to
        // look it up by.
        long id = api.getVehicleList(null).stream().filter(v -> unbound.equals(v.getMacAddr())).findFirst().get().getId();
        // Unbinding its domain makes the reconnect below fail with error 2 and warnId 1.
        assertTrue(api.updateVehicleBindDomain(id, null));
        try (VehicleClient client = new VehicleClient()) {
            client.send(0x0F, new JSONObject().fluentPut("macAddr", unbound).fluentPut("x", 5.0).fluentPut("y", 0.0).fluentPut("mapId", 1));
            VehicleClient.Frame reply = client.read();
            assertEquals(2, reply.error);
            assertEquals(1, reply.body.getIntValue("warnId"));
        }
    }

    @Test
    void disconnectOrAClosedSocketRemovesTheVehicle() throws Exception {
        String statisticsSession;
        try (VehicleClient client = new VehicleClient()) {
            statisticsSession = client.register(Programs.newVehicle("bye"));
            client.send(0x0E, body(statisticsSession).fluentPut("distance", "3.0"));
            client.read();
            // A 0x11 frame with disconnect true removes the vehicle from the cache. waitFor polls
            // for up to 10 s for this.
            client.send(0x11, body(statisticsSession).fluentPut("disconnect", true));
            waitFor(() -> api.queryCacheVehicleById(statisticsSession) == null);
        }
        long id = connectionLog(statisticsSession).get(0).getVehicleId();
        // The disconnect also closes the connection log row, and the last statistics row keeps the
        // reported distance.
        waitFor(() -> connectionLog(statisticsSession).get(0).getDisconnectedTime() != null);
        assertEquals("3.0", provider.getBean(VehicleStatisticsDataPOMapper.class).selectLastByVehicleId(id).getDistance());

        String sessionId;
        try (VehicleClient client = new VehicleClient()) {
            // Closing the socket without any disconnect message removes the vehicle as well.
            sessionId = client.register(Programs.newVehicle("bye"));
        }
        waitFor(() -> api.queryCacheVehicleById(sessionId) == null);
    }

    @Test
    void anIdleConnectionIsClosedAfterThirtySeconds() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.register(Programs.newVehicle("idle"));
            // Sleeps 30 s with no traffic after registering, so this test takes at least that
            // long. The server then drops the vehicle and closes the socket.
            Thread.sleep(30000);
            waitFor(() -> api.queryCacheVehicleById(sessionId) == null);
            assertTrue(client.closedByServer());
        }
    }

    @Test
    void badFramesAreAnsweredWithTheirErrors() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            String sessionId = client.register(Programs.newVehicle("bad"));
            // An unknown pack type gets error 1, and a body that is not JSON gets error 3.
            client.send(0x55, body(sessionId));
            assertEquals(1, client.read().error);
            client.send(0x02, "{not json");
            assertEquals(3, client.read().error);
            client.send(0x0E, body(sessionId));
            client.read();
            // send increments serial before writing. After this decrement the next frame repeats
            // the serial of the previous one and gets warnId 99.
            client.serial--;
            client.send(0x0E, body(sessionId));
            assertEquals(99, client.read().body.getIntValue("warnId"));
        }
        try (VehicleClient client = new VehicleClient()) {
            // A session id the server does not know gets error 2, and the connection is closed.
            client.send(0x02, body("no-such-session"));
            assertEquals(2, client.read().error);
            assertTrue(client.closedByServer());
        }
    }
}
