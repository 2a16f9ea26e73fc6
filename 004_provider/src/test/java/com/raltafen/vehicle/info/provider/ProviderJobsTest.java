/*
 * Drives the provider's background behaviour and checks its effects in MariaDB rows, Redis keys
 * and the order-message-queue list. Each test makes vehicles with ready(), which inserts,
 * registers, checks and relocates one at a spot of SPOTS. It then feeds status reports through
 * report() or updateVehicleCache, or runs a detector's detector() method directly. Dispatch
 * results are polled with a deadline by dispatched() and eventually(), while other effects are
 * asserted right after the call that causes them. Every vehicle made is kept in vehicles so that
 * disconnect() can undo its cache entry, station, occupied spots and queued messages after each
 * test.
 */
package com.raltafen.vehicle.info.provider;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.repository.GenericRepository;
import com.raltafen.device.management.api.InnerDeviceManagementApi;
import com.raltafen.device.management.model.enums.StationStateEnum;
import com.raltafen.device.management.model.po.ChargingStationPO;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.enums.SpotType;
import com.raltafen.map.info.model.Spot;
import com.raltafen.route.service.api.RouteApi;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.api.OrderInfoApi;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleConnectedLogMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleStatisticsDataPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleWarnLogMapper;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.dto.VehicleDTO;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;
import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.model.po.VehicleConnectedLog;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.model.po.VehicleStatisticsDataPO;
import com.raltafen.vehicle.info.model.po.VehicleWarnLog;
import com.raltafen.vehicle.info.provider.facade.compartor.OptimalChargingComparator;
import com.raltafen.vehicle.info.provider.facade.compartor.OptimalSpotComparator;
import com.raltafen.vehicle.info.provider.facade.schedule.ChargingStationFreeDetector;
import com.raltafen.vehicle.info.provider.facade.schedule.RestTimeDetector;
import com.raltafen.vehicle.info.provider.facade.schedule.VehicleStatisticsDataDetector;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.choosebest.ChooseTheBestService;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.ActiveProfiles;

/**
 * The work the provider does without a direct call: the observers of each info report, the
 * scheduled tasks, the key-expiry events and the connection logs. Vehicles are made ready in domain
 * 1 ("hall", map 1) the way the communication server does it; what they are sent is read from the
 * order-message-queue list.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("test")
class ProviderJobsTest {

    /**
     * Checksums handed to vehicleInfomationCheck in ready(); the check must answer 0 with them for
     * a vehicle to become ready.
     */
    private static final List<String> MAP_MD5 =
            Arrays.asList("f5fdc6d5dddf978be674710396e50b47", "b809f4f34caa1f60fd9156aa74a986be");
    /**
     * Spot code to {x, y} for the spots the tests use; ready() and info() both read it, so a code
     * missing here fails with a NullPointerException before any call reaches the provider.
     */
    private static final Map<String, double[]> SPOTS = new HashMap<>();
    /**
     * Redis list the provider pushes vehicle messages onto; pushedChains() reads it whole and
     * disconnect() removes the entries of the test's vehicles.
     */
    private static final String ORDER_QUEUE = "order-message-queue";
    /**
     * Vehicle id given to reservations and charge-time rows that the tests make for no ready()
     * vehicle. The remainder of System.nanoTime() by 1000000 is added, so a nanoTime ending in
     * 123456 gives 990123456, and a negative nanoTime gives an id below 990000000.
     */
    private static final long STRANGER = 990000000L + System.nanoTime() % 1000000L;

    static {
        // Spots lie on a 5-unit grid with A1 at the origin; C1 is the spot of charging station 111
        // and R1 is where the resting vehicle of the rest-time test stands.
        SPOTS.put("A1", new double[] {0, 0});
        SPOTS.put("A2", new double[] {5, 0});
        SPOTS.put("A3", new double[] {10, 0});
        SPOTS.put("A5", new double[] {0, 5});
        SPOTS.put("A7", new double[] {10, 5});
        SPOTS.put("R1", new double[] {0, 10});
        SPOTS.put("C1", new double[] {10, 10});
    }

    @Resource
    VehicleInfoApi vehicleInfoApi;
    @Resource
    OrderInfoApi orderInfoApi;
    @Resource
    VehicleService vehicleService;
    @Resource
    RestTimeDetector restTimeDetector;
    @Resource
    VehicleStatisticsDataDetector statisticsDataDetector;
    @Resource
    ChargingStationFreeDetector chargingStationFreeDetector;
    @Resource
    ChooseTheBestService chooseTheBestService;
    @Resource
    OrderChainPOMapper orderChainPOMapper;
    @Resource
    VehicleWarnLogMapper warnLogMapper;
    @Resource
    VehicleConnectedLogMapper connectedLogMapper;
    @Resource
    VehicleStatisticsDataPOMapper statisticsDataPOMapper;
    @Resource
    StringRedisTemplate redis;
    /**
     * Dubbo references of version 1.0.0, resolved as remote services rather than local beans; the
     * tests use them to set up and read station, traffic, map and route state.
     */
    @Reference(version = "1.0.0")
    InnerDeviceManagementApi deviceManagementApi;
    @Reference(version = "1.0.0")
    TrafficManagementApi trafficManagementApi;
    @Reference(version = "1.0.0")
    MapInfoApi mapInfoApi;
    @Reference(version = "1.0.0")
    RouteApi routeApi;

    /**
     * Vehicles created during the current test, including reconnections; JUnit makes a new
     * instance per test method, so the list starts empty each time.
     */
    private final List<VehicleBO> vehicles = new ArrayList<>();

    @BeforeAll
    static void startStandIns() {
        // Guarded by a static flag, so the services start once per JVM however many test classes
        // call it.
        ProviderTestSupport.startStandIns();
    }

    @AfterEach
    void disconnect() {
        // Releases whatever the station-reserving test reserved for STRANGER, which would
        // otherwise leave no free station for later tests.
        deviceManagementApi.freeVehicleStation(STRANGER);
        for (VehicleBO v : vehicles) {
            // Ends the vehicle's cached session; its station and occupied spots are released
            // separately through the device and traffic services.
            vehicleInfoApi.removeVehicleFromCache(v.getDto().getSessionId());
            deviceManagementApi.freeVehicleStation(v.getPo().getId());
            trafficManagementApi.releaseVehicleAllOccupiedSpot(v.getPo().getId());
            // range 0..-1 reads the whole list, and remove with count 0 deletes every entry equal
            // to the message, so duplicates go at once. Entries are matched by the session id
            // appearing anywhere in their text.
            for (String message : redis.opsForList().range(ORDER_QUEUE, 0, -1)) {
                if (message.contains(v.getDto().getSessionId())) {
                    redis.opsForList().remove(ORDER_QUEUE, 0, message);
                }
            }
        }
    }

    /** A vehicle of domain 1 that is registered, checked and relocated at the spot: UN_DISPATCHED. */
    VehicleBO ready(String spot) {
        // A fresh MAC is needed because insertVehicle refuses a MAC that is already stored.
        String mac = ProviderTestSupport.uniqueMac();
        VehiclePOExt vehicle = ProviderTestSupport.vehicle("jobs-" + mac, mac, 1L);
        // insertVehicle returns an untyped result, here a JSONObject whose status flag tells
        // whether the row was added.
        assertTrue(((JSONObject) vehicleInfoApi.insertVehicle(vehicle)).getBooleanValue("status"));
        VehicleBO v = vehicleInfoApi.registerVehicle(mac, "127.0.0.1").getVehicleBO();
        vehicles.add(v);
        // Both null arguments together with the checksum list must yield 0; any other code means
        // the vehicle was not accepted and the test stops here.
        assertEquals(0, vehicleInfoApi.vehicleInfomationCheck(null, null, MAP_MD5, v));
        // Places the vehicle on map 1 at the spot's coordinates from SPOTS; after this the cached
        // vehicle is expected in UN_DISPATCHED.
        assertEquals(0, vehicleInfoApi.relocate(v.getDto().getSessionId(), 1L, spot, SPOTS.get(spot)[0], SPOTS.get(spot)[1]));
        return v;
    }

    VehicleDTO info(VehicleBO v, VehicleStatusEnum status, double ele, String spot) {
        // Builds a report of a vehicle standing still at the spot: previous and next point are
        // both the spot and carry state is 0. Callers change nextPoint or carryState afterwards
        // for moving or loaded reports.
        VehicleDTO dto = new VehicleDTO();
        dto.setSessionId(v.getDto().getSessionId());
        dto.setX(SPOTS.get(spot)[0]);
        dto.setY(SPOTS.get(spot)[1]);
        dto.setEle(ele);
        dto.setStatus(status);
        dto.setPrePoint(spot);
        dto.setNextPoint(spot);
        dto.setMapId(1L);
        dto.setCarryState(0);
        return dto;
    }

    void report(VehicleBO v, VehicleStatusEnum status, double ele, String spot) {
        // The tests assert cache, log and traffic effects directly after this returns, so they
        // rely on the report being processed within the call.
        vehicleInfoApi.updateVehicleCache(info(v, status, ele, spot));
    }

    VehicleBO cached(VehicleBO v) {
        // Reads the provider's current cached object by session id, not the snapshot ready()
        // returned, so proc state and idle time reflect later reports.
        return vehicleService.getVehicleFromCache(v.getDto().getSessionId());
    }

    <T> List<T> byVehicle(GenericRepository<T> mapper, String column, VehicleBO v) {
        // Selects rows of any mapper whose named database column equals the vehicle's id; the
        // column is a table column name such as WORKER_ID, not a Java property.
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo(column, v.getPo().getId());
        return mapper.selectByExample(example);
    }

    List<OrderChainPO> chains(VehicleBO v) {
        return byVehicle(orderChainPOMapper, "WORKER_ID", v);
    }

    static boolean eventually(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Checks every 100 ms until the deadline, converting seconds with a long so large values
        // don't overflow int; with 10 seconds that is about 100 checks.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // One last check after the deadline, so a condition that turns true during the last sleep
        // still counts.
        return condition.getAsBoolean();
    }

    /** Waits until the vehicle's chain made for fromDetail is executing and its orders were pushed. */
    OrderChainPO dispatched(VehicleBO v, String fromDetail) throws InterruptedException {
        // A chain counts only when three things hold at once: its fromDetail matches, its status
        // is EXECUTING, and its id is in a queue message for the vehicle's session. A chain that
        // is stored but not yet pushed keeps the loop waiting.
        BooleanSupplier sent = () -> chains(v).stream().anyMatch(c -> fromDetail.equals(c.getFromDetail())
                && c.getStatus() == OrderChainStateEnum.EXECUTING.ordinal() && pushedChains(v).contains(c.getId()));
        assertTrue(eventually(10, sent), "no " + fromDetail + " order dispatched to " + v.getPo().getId() + ": " + chains(v));
        // Reads the chains again after the wait and returns the first one made for fromDetail.
        return chains(v).stream().filter(c -> fromDetail.equals(c.getFromDetail())).findFirst().get();
    }

    List<Long> pushedChains(VehicleBO v) {
        // Every queue entry is parsed as JSON and kept when its sessionId is this vehicle's; the
        // result is the orderChainId values pushed to it, in queue order.
        return redis.opsForList().range(ORDER_QUEUE, 0, -1).stream().map(JSON::parseObject)
                .filter(m -> v.getDto().getSessionId().equals(m.getString("sessionId")))
                .map(m -> m.getLong("orderChainId")).collect(Collectors.toList());
    }

    @Test
    void lowBatteryMakesAChargeOrderOrARestOrderWhenNoStationIsFree() throws Exception {
        VehicleBO first = ready("A1");
        // At 50 no chain may exist yet; at 15 a charge chain of priority 99 must be created and
        // pushed.
        report(first, VehicleStatusEnum.IDLE, 50, "A1");
        assertTrue(chains(first).isEmpty());
        report(first, VehicleStatusEnum.IDLE, 15, "A1");
        assertEquals(99, dispatched(first, "dispatch:charge").getPriority().intValue());

        // Reserving every station for STRANGER leaves none free, which disconnect() undoes through
        // freeVehicleStation(STRANGER).
        deviceManagementApi.getChargingStationPOList(null).forEach(s -> deviceManagementApi.reserveStation(s, STRANGER));
        VehicleBO second = ready("A5");
        report(second, VehicleStatusEnum.IDLE, 50, "A5");
        report(second, VehicleStatusEnum.IDLE, 15, "A5");
        // With no free station the low report yields a rest chain instead, with comeFrom 100, and
        // it must be the vehicle's only chain, so no charge chain is stored beside it.
        assertEquals(100, dispatched(second, "dispatch:rest").getComeFrom().intValue());
        assertEquals(1, chains(second).size());
    }

    @Test
    void rankingsTakeTiesAndUnreachableTargetsAsEqualAndADomainWithoutMapsChoosesNoSpot() {
        VehicleBO v = cached(ready("A1"));
        // Spot 103 compared with itself ranks equal, as must spots 201 and 202, which the test
        // name treats as unreachable targets.
        Spot a3 = mapInfoApi.getSpotInfo(103L);
        OptimalSpotComparator spots = new OptimalSpotComparator(routeApi, v);
        assertEquals(0, spots.compare(a3, a3));
        assertEquals(0, spots.compare(mapInfoApi.getSpotInfo(201L), mapInfoApi.getSpotInfo(202L)));
        OptimalChargingComparator stations = new OptimalChargingComparator(mapInfoApi, routeApi, v);
        ChargingStationPO c1 = deviceManagementApi.getStationById(111L);
        ChargingStationPO offMap = deviceManagementApi.getStationById(112L);
        // Giving station 112 a spot code not on the map makes it rank after C1: compare returns 1
        // with the off-map station first.
        offMap.setSpotCode("ZZ");
        assertEquals(0, stations.compare(c1, c1));
        assertEquals(1, stations.compare(offMap, c1));

        // Domain 99 has no maps, so no resting spot can be chosen and getOptimalSpot returns null.
        v.setBindDomainId(99L);
        assertNull(chooseTheBestService.getOptimalSpot(v, SpotType.SPOT_TYPE_RESTING));
        // With station 111 bound to the vehicle, choosing a charging station in a domain without
        // maps must still complete without an exception; its result isn't checked.
        assertTrue(vehicleInfoApi.insertVehicleBindStation(v.getPo().getId(), 111L));
        assertDoesNotThrow(() -> chooseTheBestService.getOptimalChargingStation(v));
    }

    @Test
    void chargingVehicleIsReleasedForWorkFromLevel2() {
        VehicleBO v = ready("C1");
        report(v, VehicleStatusEnum.CHARGING, 60, "C1");
        // Sets the proc state to CHARGING explicitly, so the following reports start from a
        // charging vehicle.
        vehicleInfoApi.updateVehicleProcState(v.getDto().getSessionId(), VehicleProcStateEnum.CHARGING);
        report(v, VehicleStatusEnum.CHARGING, 70, "C1");
        // At 70 the vehicle stays in CHARGING and at 85 it is released to UN_DISPATCHED, so the
        // level that releases it lies above 70 and at most 85.
        assertEquals(VehicleProcStateEnum.CHARGING, cached(v).getProcState());
        report(v, VehicleStatusEnum.CHARGING, 85, "C1");
        assertEquals(VehicleProcStateEnum.UN_DISPATCHED, cached(v).getProcState());
    }

    @Test
    void idleVehicleGetsARestOrderAfterItsRestTime() throws Exception {
        VehicleBO idle = ready("A1");
        VehicleBO resting = ready("R1");
        VehicleBO loaded = ready("A3");
        VehicleBO byDefault = ready("A2");
        // byDefault gets no rest-time row and serves as control; the other three get rest time 1,
        // enabled, with interrupt false.
        for (VehicleBO v : Arrays.asList(idle, resting, loaded)) {
            VehicleRestTime restTime = new VehicleRestTime();
            restTime.setVehicleId(v.getPo().getId());
            restTime.setRestTime(1L);
            restTime.setInterrupt(false);
            restTime.setEnable(true);
            assertTrue(vehicleInfoApi.insertOrUpdateVehicleRestTime(restTime));
        }
        Runnable reportIdle = () -> {
            report(idle, VehicleStatusEnum.IDLE, 50, "A1");
            report(resting, VehicleStatusEnum.IDLE, 50, "R1");
            report(byDefault, VehicleStatusEnum.IDLE, 50, "A2");
            VehicleDTO withGoods = info(loaded, VehicleStatusEnum.IDLE, 50, "A3");
            withGoods.setCarryState(1);
            vehicleInfoApi.updateVehicleCache(withGoods);
        };
        // The first round starts the idle timers; the 2.1 s sleep outlasts the rest time of 1,
        // counted in seconds by this timing, and the second round lets the provider compare.
        reportIdle.run();
        Thread.sleep(2100);
        reportIdle.run();
        // Only the idle vehicle gets a rest chain, with comeFrom 3. The one at R1 and the one
        // carrying goods get none and have no idle time recorded, while byDefault gets no chain
        // yet keeps its idle time.
        assertEquals(3, dispatched(idle, "dispatch:rest").getComeFrom().intValue());
        assertTrue(chains(resting).isEmpty() && chains(loaded).isEmpty() && chains(byDefault).isEmpty());
        assertNull(cached(resting).getDto().getIdleTime());
        assertNull(cached(loaded).getDto().getIdleTime());
        assertNotNull(cached(byDefault).getDto().getIdleTime());
    }

    @Test
    void passedPointIsReleasedInTrafficManagement() {
        VehicleBO v = ready("A1");
        String id = String.valueOf(v.getPo().getId());
        // Occupies A1, A2 and A3 in traffic management for the vehicle, keyed by its id as a
        // string.
        trafficManagementApi.queryAvailablePoint(id, 1L, Arrays.asList("A1", "A2", "A3"));
        VehicleDTO atA1 = info(v, VehicleStatusEnum.MOVING, 50, "A1");
        atA1.setNextPoint("A2");
        vehicleInfoApi.updateVehicleCache(atA1);
        // A second moving report, now at A2 heading for A3, must release A1, the point just
        // passed, leaving A2 and A3; the codes are sorted so the comparison ignores order.
        VehicleDTO atA2 = info(v, VehicleStatusEnum.MOVING, 50, "A2");
        atA2.setNextPoint("A3");
        vehicleInfoApi.updateVehicleCache(atA2);
        assertEquals(Arrays.asList("A2", "A3"),
                trafficManagementApi.getVehicleOccupiedSpots(1L, id).stream().map(Spot::getCode).sorted().collect(Collectors.toList()));
    }

    @Test
    void reportedWarnOpensAWarnLogAndItsClearingClosesIt() {
        VehicleBO v = ready("A1");
        VehicleDTO warn = info(v, VehicleStatusEnum.WARNING, 50, "A1");
        warn.setWarnId(3);
        vehicleInfoApi.updateVehicleCache(warn);
        // Reporting the same warn twice must still leave one log: an open log for the same warn is
        // not duplicated.
        vehicleInfoApi.updateVehicleCache(warn);
        List<VehicleWarnLog> logs = byVehicle(warnLogMapper, "VEHICLE_ID", v);
        assertEquals(1, logs.size());
        // The log holds warn id 3, state 0 while open, the point text hall1-A1 and the position
        // formatted with two decimals as x,y.
        assertEquals(Arrays.asList(3L, 0, "hall1-A1", "0.00,0.00"),
                Arrays.asList(logs.get(0).getWarnListId(), logs.get(0).getWarnState(), logs.get(0).getPoint(), logs.get(0).getPos()));
        assertNull(logs.get(0).getCloseTime());

        // An IDLE report closes the log: it gets state 1 and a close time.
        report(v, VehicleStatusEnum.IDLE, 50, "A1");
        VehicleWarnLog closed = byVehicle(warnLogMapper, "VEHICLE_ID", v).get(0);
        assertEquals(1, closed.getWarnState().intValue());
        assertNotNull(closed.getCloseTime());
        // A later warn with id 99 adds no log, so the vehicle keeps exactly one.
        warn.setWarnId(99);
        vehicleInfoApi.updateVehicleCache(warn);
        assertEquals(1, byVehicle(warnLogMapper, "VEHICLE_ID", v).size());
    }

    @Test
    void trafficWaitIsMarkedForTheWarnMessageUntilTheVehicleMovesOn() {
        VehicleBO v = ready("A1");
        String key = "rest_warn_message:" + v.getPo().getId();
        report(v, VehicleStatusEnum.TRAFFIC_REQUIRE, 50, "A1");
        // getExpire returns seconds, so the key must live between 1101 and 1200 seconds; a MOVING
        // report then deletes it.
        assertTrue(redis.hasKey(key));
        assertTrue(redis.getExpire(key) > 1100 && redis.getExpire(key) <= 1200);
        report(v, VehicleStatusEnum.MOVING, 50, "A1");
        assertFalse(redis.hasKey(key));
    }

    @Test
    void restTimeDetectorSendsVehiclesToChargeOncePerChargeWindow() throws Exception {
        VehicleBO v = ready("A1");
        report(v, VehicleStatusEnum.IDLE, 50, "A1");
        VehicleChargeTimePO window = new VehicleChargeTimePO();
        window.setVehicleId(v.getPo().getId());
        window.setDomainId(1L);
        // Seconds and nanos are zeroed so LocalTime.toString gives HH:mm; at 10:30 the window is
        // 09:30 to 11:30, and near midnight it wraps, e.g. 23:30 to 01:30 at 00:30.
        window.setStartTime(LocalTime.now().minusHours(1).withSecond(0).withNano(0).toString());
        window.setEndTime(LocalTime.now().plusHours(1).withSecond(0).withNano(0).toString());
        assertTrue(vehicleInfoApi.insertVehicleChargeTime(window));
        // Two rows for STRANGER, one without a domain and one with times that don't parse as clock
        // times; detector() must get past both and still dispatch the test vehicle.
        VehicleChargeTimePO noDomain = new VehicleChargeTimePO();
        noDomain.setVehicleId(STRANGER);
        noDomain.setStartTime(window.getStartTime());
        noDomain.setEndTime(window.getEndTime());
        assertTrue(vehicleInfoApi.insertVehicleChargeTime(noDomain));
        VehicleChargeTimePO badTime = new VehicleChargeTimePO();
        badTime.setVehicleId(STRANGER);
        badTime.setDomainId(1L);
        badTime.setStartTime("8 am");
        badTime.setEndTime("9 am");
        assertTrue(vehicleInfoApi.insertVehicleChargeTime(badTime));
        try {
            restTimeDetector.detector();
            OrderChainPO charge = dispatched(v, "dispatch:charge");
            // A second run inside the same window adds no chain, and neither does a third after
            // the charge chain is marked FINISHED, so one window yields one charge order.
            restTimeDetector.detector();
            assertEquals(1, chains(v).size());
            charge.setStatus(OrderChainStateEnum.FINISHED.ordinal());
            orderChainPOMapper.updateByPrimaryKey(charge);
            restTimeDetector.detector();
            assertEquals(1, chains(v).size());
        } finally {
            // Runs even when an assertion fails, so these rows, STRANGER's included, don't trigger
            // charges in later tests; each id was filled in by insertVehicleChargeTime.
            for (VehicleChargeTimePO po : Arrays.asList(window, noDomain, badTime)) {
                vehicleInfoApi.deleteVehicleChargeTime(po.getId());
            }
        }
    }

    @Test
    void statisticsDetectorSavesTheCachedStatistics() {
        VehicleBO v = ready("A1");
        VehicleStatisticsDataDTO statistics = new VehicleStatisticsDataDTO();
        statistics.setCancelNum(1);
        statistics.setChargeNum(2);
        statistics.setRollNum(3);
        statistics.setUpNum(4);
        statistics.setVoltage(48.5);
        statistics.setBumpCount(5);
        statistics.setDistance("1234.5");
        statistics.setRunningTime("3600");
        // Stores the figures in the provider's cache only; detector() then writes them as one
        // table row for the vehicle, with every field kept as given.
        vehicleInfoApi.updateVehicleStatisticsData(statistics, v);
        statisticsDataDetector.detector();
        List<VehicleStatisticsDataPO> rows = byVehicle(statisticsDataPOMapper, "VEHICLE_ID", v);
        assertEquals(1, rows.size());
        VehicleStatisticsDataPO row = rows.get(0);
        assertEquals(Arrays.asList(1, 2, 3, 4, 48.5, 5, "1234.5", "3600"), Arrays.asList(row.getCancelNum(), row.getChargeNum(),
                row.getRollNum(), row.getUpNum(), row.getVoltage(), row.getBumpCount(), row.getDistance(), row.getRunningTime()));
    }

    @Test
    void chargingStationIsFreedOnceItsVehicleHasLeft() {
        VehicleBO v = ready("C1");
        report(v, VehicleStatusEnum.CHARGING, 60, "C1");
        // Station 111 is marked used by the vehicle; while the vehicle still reports CHARGING at
        // C1 the detector keeps it USED.
        deviceManagementApi.usedStation(deviceManagementApi.getStationById(111L), v.getPo().getId());
        chargingStationFreeDetector.detector();
        assertEquals(StationStateEnum.USED.ordinal(), deviceManagementApi.getStationById(111L).getUseState().intValue());
        // Once the vehicle reports MOVING at A7, away from C1, the next detector run sets the
        // station FREE.
        report(v, VehicleStatusEnum.MOVING, 60, "A7");
        chargingStationFreeDetector.detector();
        assertEquals(StationStateEnum.FREE.ordinal(), deviceManagementApi.getStationById(111L).getUseState().intValue());
    }

    @Test
    void expiredOrderTriggerDispatchesAFarOrderOnceItHasWaited() throws Exception {
        VehicleBO v = ready("A1");
        report(v, VehicleStatusEnum.IDLE, 50, "A1");
        GroupPO group = new GroupPO();
        group.setName("jobs-group-" + System.nanoTime());
        group.setDomainId(1L);
        // A group of domain 1 with the vehicle bound, so a chain addressed to the group rather
        // than to a worker can go to this vehicle.
        Long groupId = vehicleInfoApi.addVehicleGroup(group).getId();
        assertTrue(vehicleInfoApi.updateVehicleBindGroup(v.getPo().getId(), groupId));
        OrderChainBO chain = new OrderChainBO();
        chain.setPo(new OrderChainPO());
        chain.getPo().setDomainId(1L);
        chain.getPo().setGroupId(groupId);
        chain.getPo().setStatus(OrderChainStateEnum.WAITING.ordinal());
        chain.getPo().setPriority(0);
        chain.getPo().setCycle(false);
        chain.getPo().setComeFrom(0);
        chain.getPo().setInsertTime(new Date());
        OrderPO toC2 = new OrderPO();
        // A single order with action 3 to C2, spot id 112, at index 0.
        toC2.setAction(3);
        toC2.setEndPointId(112L);
        toC2.setEndPointCode("C2");
        toC2.setOrderIndex(0);
        chain.setOrders(Collections.singletonList(toC2));
        // the route A1 -> C2 is 25 long: allowed only after 5 s of waiting (20 + 1.0 per second)
        orderInfoApi.insertOrderChain(chain);
        Long chainId = chain.getPo().getId();
        // Within 2 s the key order_trigger:1 must exist, and the chain must still be WAITING
        // because its wait has not passed.
        assertTrue(eventually(2, () -> redis.hasKey("order_trigger:1")));
        assertEquals(OrderChainStateEnum.WAITING.ordinal(), orderChainPOMapper.selectByPrimaryKey(chainId).getStatus().intValue());
        // 15 s leaves margin over the wait; the pushed chain must then have this vehicle as
        // worker.
        assertTrue(eventually(15, () -> pushedChains(v).contains(chainId)));
        assertEquals(v.getPo().getId(), orderChainPOMapper.selectByPrimaryKey(chainId).getWorkerId());
    }

    @Test
    void connectionsAreLoggedAndTheirEndClosesWarnLogsAndSavesStatistics() throws Exception {
        VehicleBO v = ready("A1");
        VehicleDTO warn = info(v, VehicleStatusEnum.WARNING, 50, "A1");
        warn.setWarnId(3);
        // The open warn and the cached statistics give the disconnect something to close and save.
        vehicleInfoApi.updateVehicleCache(warn);
        VehicleStatisticsDataDTO statistics = new VehicleStatisticsDataDTO();
        statistics.setChargeNum(7);
        vehicleInfoApi.updateVehicleStatisticsData(statistics, v);
        List<VehicleConnectedLog> logs = byVehicle(connectedLogMapper, "VEHICLE_ID", v);
        // Registration alone wrote one connection log with the session id, type 0 and no
        // disconnect time.
        assertEquals(1, logs.size());
        assertEquals(Arrays.asList(v.getDto().getSessionId(), 0), Arrays.asList(logs.get(0).getVehicleSessionId(), logs.get(0).getConnectedType()));
        assertNull(logs.get(0).getDisconnectedTime());

        // Waiting over a second lets the recorded connection duration reach at least 1.
        Thread.sleep(1100);
        // Removing the vehicle from the cache ends the connection: the log gets a disconnect time
        // and duration, the open warn log is closed, the cached statistics are saved as a row and
        // their Redis key is deleted.
        vehicleInfoApi.removeVehicleFromCache(v.getDto().getSessionId());
        VehicleConnectedLog closed = byVehicle(connectedLogMapper, "VEHICLE_ID", v).get(0);
        assertNotNull(closed.getDisconnectedTime());
        assertTrue(closed.getConnectedTimeTakes() >= 1, closed.toString());
        assertEquals(1, byVehicle(warnLogMapper, "VEHICLE_ID", v).get(0).getWarnState().intValue());
        assertEquals(7, byVehicle(statisticsDataPOMapper, "VEHICLE_ID", v).get(0).getChargeNum().intValue());
        assertFalse(redis.hasKey("vehicle-statistics-data:" + v.getPo().getId()));

        // Reconnecting by MAC opens a second log with the new session id and type 1; the new
        // session joins vehicles so disconnect() removes it.
        VehicleBO again = vehicleInfoApi.vehicleReconnected(v.getPo().getMacAddr(), 0.0, 0.0, 1L, 0, 0, "127.0.0.1", 0L);
        vehicles.add(again);
        logs = byVehicle(connectedLogMapper, "VEHICLE_ID", v);
        assertEquals(2, logs.size());
        assertEquals(Arrays.asList(again.getDto().getSessionId(), 1), Arrays.asList(logs.get(1).getVehicleSessionId(), logs.get(1).getConnectedType()));
    }
}
