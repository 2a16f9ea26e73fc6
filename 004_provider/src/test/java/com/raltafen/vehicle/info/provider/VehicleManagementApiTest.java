/*
 * Calls the management methods of the injected VehicleInfoApi bean and reads every effect back
 * through the same API, the mappers or TrafficManagementApi. Each test adds its own vehicles with
 * unique() names and uniqueMac() addresses, so rows left from earlier runs don't trip the name and
 * MAC checks. Vehicles registered into the cache are removed in a finally block, since a vehicle
 * in the cache counts as online and blocks domain changes and deletion. Warn-log checks also call
 * VehicleWarnLogService and the mappers directly.
 */
package com.raltafen.vehicle.info.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.paginator.Page;
import com.raltafen.map.info.model.Spot;
import com.raltafen.traffic.management.api.TrafficManagementApi;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleWarnLogMapper;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.enums.VehicleEnableStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.WarnlogCountModel;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.VehicleChargeTimeBO;
import com.raltafen.vehicle.info.model.dto.VehicleRestTimeDTO;
import com.raltafen.vehicle.info.model.dto.VehicleStatisticsDataDTO;
import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.VehicleBindPoint;
import com.raltafen.vehicle.info.model.po.VehicleChargeTimePO;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.po.VehicleRestTime;
import com.raltafen.vehicle.info.model.po.VehicleWarnLog;
import com.raltafen.vehicle.info.model.po.VehicleWarnLogExt;
import com.raltafen.vehicle.info.model.vo.GroupVO;
import com.raltafen.vehicle.info.model.vo.VehicleChargeAndRestTimeVO;
import com.raltafen.vehicle.info.model.vo.VehicleVO;
import com.raltafen.vehicle.info.model.vo.VehicleWarnLogVO;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleWarnLogService;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * The management calls of VehicleInfoApi through the exported facade bean, on MariaDB and Redis,
 * with the outside services of the stand-ins. Vehicles are bound to domain 2 ("store", map 3,
 * spots 301..303) so that they stay out of the way of dispatch in domain 1.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("test")
class VehicleManagementApiTest {

    /**
     * Domain 2, the one every vehicle here is bound to unless a test picks another.
     */
    private static final long STORE = 2L;

    @Resource
    VehicleInfoApi vehicleInfoApi;

    @Resource
    VehicleWarnLogService vehicleWarnLogService;

    @Resource
    VehicleWarnLogMapper vehicleWarnLogMapper;

    @Resource
    OrderChainPOMapper orderChainPOMapper;

    @Reference(version = "1.0.0")
    TrafficManagementApi trafficManagementApi;

    @BeforeAll
    static void startStandIns() {
        ProviderTestSupport.startStandIns();
    }

    /**
     * Appends System.nanoTime() so each call gives a new name within a run.
     */
    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Fails with the whole JSON result as message if insertion was refused, and returns the id
     * from its vehicleId field.
     */
    private long addVehicle(String name, String mac, Long domainId) {
        JSONObject result = (JSONObject) vehicleInfoApi.insertVehicle(ProviderTestSupport.vehicle(name, mac, domainId));
        assertTrue(result.getBooleanValue("status"), result.toJSONString());
        return result.getLongValue("vehicleId");
    }

    private VehicleBO register(String mac) {
        // The MAC is passed with ':' in place of '-'; registration must still find the vehicle,
        // and a null result fails the test.
        VehicleBO vehicle = vehicleInfoApi.registerVehicle(mac.replace('-', ':'), "127.0.0.1").getVehicleBO();
        assertNotNull(vehicle);
        return vehicle;
    }

    /**
     * Every query is limited to STORE and, when name is not null, to names matching it as a
     * keyword.
     */
    private VehicleVO query(String name) {
        VehicleVO vo = new VehicleVO();
        vo.setDomianIds(Collections.singletonList(STORE));
        vo.setKeyWordsName(name);
        return vo;
    }

    @Test
    void vehiclesAreAddedListedRenamedReboundAndDeleted() {
        String name = unique("mgmt-v");
        String mac = ProviderTestSupport.uniqueMac();
        long id = addVehicle(name, mac, STORE);

        // A second vehicle with the same name, or with the same MAC, is refused.
        JSONObject dupName = (JSONObject) vehicleInfoApi.insertVehicle(ProviderTestSupport.vehicle(name, ProviderTestSupport.uniqueMac(), STORE));
        JSONObject dupMac = (JSONObject) vehicleInfoApi.insertVehicle(ProviderTestSupport.vehicle(unique("mgmt-v"), mac, STORE));
        assertFalse(dupName.getBooleanValue("status"));
        assertFalse(dupMac.getBooleanValue("status"));

        VehiclePO po = vehicleInfoApi.getVehicleById(id);
        assertEquals(name, po.getName());
        // The code is set equal to the name and a new vehicle starts ENABLE.
        assertEquals(name, po.getCode());
        assertEquals(VehicleEnableStateEnum.ENABLE.ordinal(), po.getEnabledState().intValue());
        assertTrue(vehicleInfoApi.getVehicleList(null).stream().anyMatch(v -> v.getId() == id));
        VehiclePOExt ext = vehicleInfoApi.getVehiclePOExtById(id);
        assertEquals(STORE, ext.getDomainId().longValue());
        assertEquals("store", ext.getDomainName());
        assertEquals("AGV", ext.getVehicleTypeName());

        // Filters on MAC and type 1 with page 1 of size 10: exactly the new vehicle, offline
        // because it isn't registered yet.
        VehicleVO byMac = query(null);
        byMac.setMacAddr(mac);
        byMac.setVehicleTypeId(1L);
        byMac.setPageNum(1);
        byMac.setPageSize(10);
        Page<VehiclePOExt> page = vehicleInfoApi.getVehiclePOList(byMac);
        assertEquals(1, page.getTotal());
        assertEquals(id, page.getData().get(0).getId().longValue());
        assertFalse(page.getData().get(0).isOnLine());
        VehicleVO byId = query(null);
        byId.setKeyWordsId(id);
        assertTrue(vehicleInfoApi.getVehiclePOList(byId).getData().stream().anyMatch(v -> v.getId() == id));
        // The same name under domain 1 finds nothing, since the vehicle is in STORE.
        VehicleVO otherDomain = query(name);
        otherDomain.setDomianIds(Collections.singletonList(1L));
        assertEquals(0, vehicleInfoApi.getVehiclePOList(otherDomain).getTotal());

        String other = unique("mgmt-v");
        addVehicle(other, ProviderTestSupport.uniqueMac(), STORE);
        // Renaming to another vehicle's name or to an empty name fails; a new name is accepted and
        // also becomes the code.
        assertFalse(vehicleInfoApi.updateVehicleName(id, other));
        assertFalse(vehicleInfoApi.updateVehicleName(id, ""));
        assertTrue(vehicleInfoApi.updateVehicleName(id, name + "x"));
        assertEquals(name + "x", vehicleInfoApi.getVehicleById(id).getCode());

        String session = register(mac).getDto().getSessionId();
        try {
            assertTrue(vehicleInfoApi.getVehiclePOList(query(name + "x")).getData().get(0).isOnLine());
            // While online, the vehicle can neither change domain nor be deleted.
            assertFalse(vehicleInfoApi.updateVehicleBindDomain(id, 1L));
            assertFalse(vehicleInfoApi.deleteVehicle(id));
            // true switches the cached vehicle to OFF_LINE and false back to UN_DISPATCHED.
            vehicleInfoApi.makeVehicleOnOrOff(session, true);
            assertEquals(VehicleProcStateEnum.OFF_LINE, vehicleInfoApi.queryCacheVehicleById(session).getProcState());
            vehicleInfoApi.makeVehicleOnOrOff(session, false);
            assertEquals(VehicleProcStateEnum.UN_DISPATCHED, vehicleInfoApi.queryCacheVehicleById(session).getProcState());
        } finally {
            vehicleInfoApi.removeVehicleFromCache(session);
        }

        VehicleChargeTimePO chargeTime = new VehicleChargeTimePO();
        chargeTime.setVehicleId(id);
        chargeTime.setDomainId(STORE);
        // The charge-time row has no start or end time and its insert result isn't checked;
        // changing the vehicle's domain must remove it, so the vehicle's charge-time list ends
        // empty.
        vehicleInfoApi.insertVehicleChargeTime(chargeTime);
        assertTrue(vehicleInfoApi.updateVehicleBindDomain(id, 1L));
        assertEquals(1L, vehicleInfoApi.getVehiclePOExtById(id).getDomainId().longValue());
        VehicleChargeAndRestTimeVO ofVehicle = new VehicleChargeAndRestTimeVO();
        ofVehicle.setVehicleId(id);
        assertTrue(vehicleInfoApi.getVehicleChargeTimeList(ofVehicle).isEmpty());

        // After deletion the vehicle can't be read or rebound.
        assertTrue(vehicleInfoApi.deleteVehicle(id));
        assertNull(vehicleInfoApi.getVehicleById(id));
        assertFalse(vehicleInfoApi.updateVehicleBindDomain(id, STORE));
    }

    @Test
    void enableStateNeedsMapsAndCancelsOrdersAndReleasesResources() {
        // Domain 99 has no maps: a vehicle there can be disabled but not enabled, and stays
        // DISABLE.
        long noMaps = addVehicle(unique("mgmt-e"), ProviderTestSupport.uniqueMac(), 99L);
        assertTrue(vehicleInfoApi.updateVehicleEnableState(noMaps, VehicleEnableStateEnum.DISABLE.ordinal()));
        assertFalse(vehicleInfoApi.updateVehicleEnableState(noMaps, VehicleEnableStateEnum.ENABLE.ordinal()));
        assertEquals(VehicleEnableStateEnum.DISABLE.ordinal(), vehicleInfoApi.getVehicleById(noMaps).getEnabledState().intValue());

        long id = addVehicle(unique("mgmt-e"), ProviderTestSupport.uniqueMac(), STORE);
        // A waiting chain with this vehicle as worker and a spot pre-occupied under its id; the
        // spot id and code come from nanoTime so they are new on every run.
        OrderChainPO chain = new OrderChainPO();
        chain.setName(unique("mgmt-oc"));
        chain.setWorkerId(id);
        chain.setDomainId(STORE);
        chain.setStatus(OrderChainStateEnum.WAITING.ordinal());
        chain.setPriority(0);
        chain.setInsertTime(new Date());
        orderChainPOMapper.insert(chain);
        Spot spot = new Spot();
        spot.setId(System.nanoTime());
        spot.setMapId(3L);
        spot.setCode(unique("mgmt-spot"));
        assertTrue(trafficManagementApi.preOccupiedResource(String.valueOf(id), spot));

        // MAINTENANCE leaves both the chain and the occupied spot in place.
        assertTrue(vehicleInfoApi.updateVehicleEnableState(id, VehicleEnableStateEnum.MAINTENANCE.ordinal()));
        assertEquals(VehicleEnableStateEnum.MAINTENANCE.ordinal(), vehicleInfoApi.getVehicleById(id).getEnabledState().intValue());
        assertEquals(OrderChainStateEnum.WAITING.ordinal(), orderChainPOMapper.selectByPrimaryKey(chain.getId()).getStatus().intValue());
        assertEquals(1, trafficManagementApi.getVehicleOccupiedSpots(null, String.valueOf(id)).size());

        // DISABLE cancels the waiting chain and releases every spot the vehicle holds.
        assertTrue(vehicleInfoApi.updateVehicleEnableState(id, VehicleEnableStateEnum.DISABLE.ordinal()));
        assertEquals(OrderChainStateEnum.CANCELLED.ordinal(), orderChainPOMapper.selectByPrimaryKey(chain.getId()).getStatus().intValue());
        assertTrue(trafficManagementApi.getVehicleOccupiedSpots(null, String.valueOf(id)).isEmpty());

        // Enabling works in STORE, which has maps; an unknown id is refused.
        assertTrue(vehicleInfoApi.updateVehicleEnableState(id, VehicleEnableStateEnum.ENABLE.ordinal()));
        assertEquals(VehicleEnableStateEnum.ENABLE.ordinal(), vehicleInfoApi.getVehicleById(id).getEnabledState().intValue());
        assertFalse(vehicleInfoApi.updateVehicleEnableState(-1L, VehicleEnableStateEnum.ENABLE.ordinal()));
    }

    @Test
    void typesAndModelsComeFromTheReferenceRows() {
        // Type 1 must be AGV and its models must all be of type 1 and include model 1, named
        // AGV-1; an unknown type gives an empty list and an unknown model null.
        assertTrue(vehicleInfoApi.getVehicleTypeList().stream().anyMatch(t -> t.getId() == 1L && "AGV".equals(t.getName())));
        assertTrue(vehicleInfoApi.getModelList(1L).stream().allMatch(m -> m.getVehicleTypeId() == 1L));
        assertTrue(vehicleInfoApi.getModelList(1L).stream().anyMatch(m -> m.getId() == 1L));
        assertTrue(vehicleInfoApi.getModelList(-1L).isEmpty());
        assertEquals("AGV-1", vehicleInfoApi.getModeByModelId(1L).getName());
        assertNull(vehicleInfoApi.getModeByModelId(-1L));
    }

    @Test
    void groupsAreKeptAndVehiclesBoundToOne() {
        String name = unique("mgmt-g");
        long id = addVehicle(name, ProviderTestSupport.uniqueMac(), STORE);
        GroupPO first = new GroupPO();
        first.setName(unique("mgmt-group"));
        first.setDomainId(STORE);
        Long firstId = vehicleInfoApi.addVehicleGroup(first).getId();
        // The same object is reused for a second group with its id cleared and a new name, and the
        // call must return a second id.
        first.setId(null);
        first.setName(unique("mgmt-group"));
        Long secondId = vehicleInfoApi.addVehicleGroup(first).getId();
        assertNotNull(firstId);

        // Filtering by ids and domain returns exactly the first group; an empty id list yields no
        // groups rather than all of them.
        GroupVO firstOfStore = new GroupVO();
        firstOfStore.setIds(Collections.singletonList(firstId));
        firstOfStore.setDomainIds(Collections.singletonList(STORE));
        assertEquals(Collections.singletonList(firstId),
                vehicleInfoApi.findGroupList(firstOfStore).stream().map(GroupPO::getId).collect(Collectors.toList()));
        GroupVO none = new GroupVO();
        none.setIds(Collections.emptyList());
        assertTrue(vehicleInfoApi.findGroupList(none).isEmpty());

        // The rename sets only id and name; the domain stays STORE.
        GroupPO rename = new GroupPO();
        rename.setId(firstId);
        rename.setName(name + "-group");
        assertTrue(vehicleInfoApi.updateGroup(rename));
        GroupPO renamed = vehicleInfoApi.findGroupList(firstOfStore).get(0);
        assertEquals(name + "-group", renamed.getName());
        assertEquals(STORE, renamed.getDomainId().longValue());

        assertTrue(vehicleInfoApi.updateVehicleBindGroup(id, firstId));
        // Binding to the second group replaces the first binding, so the vehicle has one binding
        // and only the second group's filter finds it.
        assertTrue(vehicleInfoApi.updateVehicleBindGroup(id, secondId));
        assertEquals(Collections.singletonList(secondId),
                vehicleInfoApi.getVehicleBindGroup(id).stream().map(b -> b.getGroupId()).collect(Collectors.toList()));
        VehicleVO inSecond = query(name);
        inSecond.setGroupIds(Collections.singletonList(secondId));
        assertEquals(1, vehicleInfoApi.getVehiclePOList(inSecond).getTotal());
        VehicleVO inFirst = query(name);
        inFirst.setGroupIds(Collections.singletonList(firstId));
        assertEquals(0, vehicleInfoApi.getVehiclePOList(inFirst).getTotal());

        GroupVO secondOfStore = new GroupVO();
        secondOfStore.setIds(Collections.singletonList(secondId));
        secondOfStore.setDomainIds(Collections.singletonList(STORE));
        // A VO with no ids deletes nothing and returns false.
        assertFalse(vehicleInfoApi.deleteGroup(new GroupVO()));
        assertEquals(1, vehicleInfoApi.findGroupList(secondOfStore).size());
        // Deleting the second group removes it and the vehicle's binding to it, while the first
        // group stays.
        assertTrue(vehicleInfoApi.deleteGroup(secondOfStore));
        assertTrue(vehicleInfoApi.findGroupList(secondOfStore).isEmpty());
        assertEquals(1, vehicleInfoApi.findGroupList(firstOfStore).size());
        assertTrue(vehicleInfoApi.getVehicleBindGroup(id).isEmpty());

        assertTrue(vehicleInfoApi.updateVehicleBindGroup(id, firstId));
        // Binding to null removes the vehicle's group binding.
        assertTrue(vehicleInfoApi.updateVehicleBindGroup(id, null));
        assertTrue(vehicleInfoApi.getVehicleBindGroup(id).isEmpty());
    }

    @Test
    void chargeAndRestTimesAreKeptPerVehicle() {
        String name = unique("mgmt-t");
        long id = addVehicle(name, ProviderTestSupport.uniqueMac(), STORE);
        // Filter by vehicle id, domain, name and type 1, so the lists below show only this
        // vehicle's rows.
        VehicleChargeAndRestTimeVO ofVehicle = new VehicleChargeAndRestTimeVO();
        ofVehicle.setVehicleId(id);
        ofVehicle.setDoMainIds(Collections.singletonList(STORE));
        ofVehicle.setVehicleName(name);
        ofVehicle.setVehicleType(1L);

        VehicleChargeTimePO chargeTime = new VehicleChargeTimePO();
        chargeTime.setVehicleId(id);
        chargeTime.setDomainId(STORE);
        chargeTime.setStartTime("08:00");
        chargeTime.setEndTime("09:00");
        chargeTime.setEnable(false);
        chargeTime.setType(2);
        // Inserted disabled with type 2; after the times change to 22:00 and 06:00, a window over
        // midnight, the row reads enable true and type 0 along with the vehicle and domain names.
        assertTrue(vehicleInfoApi.insertVehicleChargeTime(chargeTime));
        assertTrue(vehicleInfoApi.updateVehicleChargeTime(chargeTime.getId(), "22:00", "06:00"));
        List<VehicleChargeTimeBO> chargeTimes = vehicleInfoApi.getVehicleChargeTimeList(ofVehicle);
        assertEquals(1, chargeTimes.size());
        VehicleChargeTimeBO stored = chargeTimes.get(0);
        assertEquals(Arrays.asList("22:00", "06:00", true, 0, name, "store"), Arrays.asList(stored.getStartTime(),
                stored.getEndTime(), stored.getEnable(), stored.getType(), stored.getVehicleName(), stored.getDomainName()));
        // enable false and the batch type 1 are both reflected on the next read.
        assertTrue(vehicleInfoApi.enableVehicleChargeTime(chargeTime.getId(), false));
        assertTrue(vehicleInfoApi.batchUpdateChargeTimeType(Collections.singletonList(chargeTime.getId()), 1));
        stored = vehicleInfoApi.getVehicleChargeTimeList(ofVehicle).get(0);
        assertEquals(Arrays.asList(false, 1), Arrays.asList(stored.getEnable(), stored.getType()));
        assertTrue(vehicleInfoApi.deleteVehicleChargeTime(chargeTime.getId()));
        assertTrue(vehicleInfoApi.getVehicleChargeTimeList(ofVehicle).isEmpty());

        VehicleRestTime restTime = new VehicleRestTime();
        restTime.setVehicleId(id);
        // Only the rest time is given; enable and interrupt read back as true.
        restTime.setRestTime(600L);
        assertTrue(vehicleInfoApi.insertOrUpdateVehicleRestTime(restTime));
        VehicleRestTimeDTO rest = vehicleInfoApi.getVehicleRestTime(ofVehicle).get(0);
        assertEquals(Arrays.asList(600L, true, true, name, "store"), Arrays.asList(rest.getRestTime(),
                rest.getEnable(), rest.getInterrupt(), rest.getVehicleName(), rest.getDomainName()));
        // With the listed row's id the call updates that row instead of adding one: one row
        // remains, with 900 and interrupt false.
        VehicleRestTime change = new VehicleRestTime();
        change.setId(rest.getId());
        change.setVehicleId(id);
        change.setRestTime(900L);
        change.setInterrupt(false);
        assertTrue(vehicleInfoApi.insertOrUpdateVehicleRestTime(change));
        List<VehicleRestTimeDTO> rests = vehicleInfoApi.getVehicleRestTime(ofVehicle);
        assertEquals(1, rests.size());
        assertEquals(Arrays.asList(900L, false), Arrays.asList(rests.get(0).getRestTime(), rests.get(0).getInterrupt()));
        assertTrue(vehicleInfoApi.deleteVehicleRestTime(rest.getId()));
        assertTrue(vehicleInfoApi.getVehicleRestTime(ofVehicle).isEmpty());
    }

    /**
     * Builds a bind point with any field possibly null; with only the vehicle id set it serves as
     * the query filter.
     */
    private static VehicleBindPoint bindPoint(Long vehicleId, Long mapId, Long spotId, Integer spotType) {
        VehicleBindPoint point = new VehicleBindPoint();
        point.setVehicleId(vehicleId);
        point.setMapId(mapId);
        point.setSpotId(spotId);
        point.setSpotType(spotType);
        return point;
    }

    @Test
    void bindPointsAndStationFollowTheStandIns() {
        long id = addVehicle(unique("mgmt-b"), ProviderTestSupport.uniqueMac(), STORE);
        VehicleBindPoint resting = bindPoint(id, 3L, 301L, 2);
        assertTrue(vehicleInfoApi.setVehicleBindPoint(resting));
        // A second resting point on the same map replaces the first: one row remains, for spot
        // 302, keeping the id first assigned to resting.
        assertTrue(vehicleInfoApi.setVehicleBindPoint(bindPoint(id, 3L, 302L, 2)));
        // a spot of another domain's map
        assertTrue(vehicleInfoApi.setVehicleBindPoint(bindPoint(id, 1L, 101L, 3)));

        // The map-1 point was accepted yet the listing holds only the spot-302 point; an all-null
        // filter lists nothing.
        VehicleBindPoint ofVehicle = bindPoint(id, null, null, null);
        List<VehicleBindPoint> points = vehicleInfoApi.getVehicleBindPoint(ofVehicle);
        assertEquals(1, points.size());
        assertEquals(302L, points.get(0).getSpotId().longValue());
        assertEquals(resting.getId(), points.get(0).getId());
        assertTrue(vehicleInfoApi.getVehicleBindPoint(new VehicleBindPoint()).isEmpty());
        assertTrue(vehicleInfoApi.deleteVehicleBindPoint(points.get(0).getId()));
        assertTrue(vehicleInfoApi.getVehicleBindPoint(ofVehicle).isEmpty());

        // Station 111 sits at spot C1. Binding the unknown station -1 returns true but reads back
        // as null, and deleting it then returns false.
        assertTrue(vehicleInfoApi.insertVehicleBindStation(id, 111L));
        assertEquals("C1", vehicleInfoApi.getVehicleBindStation(id).getSpotCode());
        assertTrue(vehicleInfoApi.deleteVehicleBindStation(id));
        assertNull(vehicleInfoApi.getVehicleBindStation(id));
        assertTrue(vehicleInfoApi.insertVehicleBindStation(id, -1L));
        assertNull(vehicleInfoApi.getVehicleBindStation(id));
        assertFalse(vehicleInfoApi.deleteVehicleBindStation(id));
    }

    @Test
    void warnLogsAreListedAndCounted() {
        String name = unique("mgmt-w");
        String mac = ProviderTestSupport.uniqueMac();
        long id = addVehicle(name, mac, STORE);
        long other = addVehicle(unique("mgmt-w"), ProviderTestSupport.uniqueMac(), STORE);
        // Warn ids 1 to 5 must all be in the warn list.
        assertTrue(vehicleInfoApi.getWarnList().stream().map(w -> w.getWarnId()).collect(Collectors.toList())
                .containsAll(Arrays.asList(1L, 2L, 3L, 4L, 5L)));

        String session = register(mac).getDto().getSessionId();
        try {
            VehicleBO vehicle = vehicleInfoApi.queryCacheVehicleById(session);
            vehicle.getDto().setMapId(3L);
            vehicle.getDto().setNextPoint("D1");
            vehicle.getDto().setX(1.5);
            vehicle.getDto().setWarnId(4L);
            // Adding a warn that is already open returns false; after closing it a new log is
            // added, and a different warn id adds its own log while warn 4 is open.
            assertTrue(vehicleWarnLogService.addVehicleWarnLog(vehicle));
            assertFalse(vehicleWarnLogService.addVehicleWarnLog(vehicle));
            vehicleWarnLogService.closeVehicleWarnLog(vehicle);
            assertTrue(vehicleWarnLogService.addVehicleWarnLog(vehicle));
            vehicle.getDto().setWarnId(5L);
            assertTrue(vehicleWarnLogService.addVehicleWarnLog(vehicle));
        } finally {
            // closes the open logs of the vehicle
            vehicleInfoApi.removeVehicleFromCache(session);
        }
        // One closed warn-4 log is inserted directly for the other vehicle, to be counted in the
        // statistics.
        VehicleWarnLog log = new VehicleWarnLog();
        log.setVehicleId(other);
        log.setWarnListId(4L);
        log.setWarnState(1);
        log.setWarnType(0);
        log.setStartTime(new Date());
        vehicleWarnLogMapper.insert(log);

        VehicleWarnLogVO vo = new VehicleWarnLogVO();
        vo.setVehicleId(id);
        vo.setPageNum(1);
        vo.setPageSize(2);
        // The vehicle has three logs, two for warn 4 and one for warn 5, all closed by the removal
        // above; page size 2 returns two of them, newest first.
        Page<VehicleWarnLogExt> page = vehicleInfoApi.getVehicleWarnLogExtPage(vo);
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getData().size());
        VehicleWarnLogExt latest = page.getData().get(0);
        // The newest log is warn 5, closed, with point text store-D1 and position 1.50,0.00 from
        // the x of 1.5.
        assertEquals(Arrays.asList(5L, name, "车辆绑定区域无地图可用", "AGV", "store-D1", "1.50,0.00", 1),
                Arrays.asList(latest.getWarnListId(), latest.getVehicleName(), latest.getWarnName(),
                        latest.getVehicleTypeName(), latest.getPoint(), latest.getPos(), latest.getWarnState()));
        // Without a page number all matches count: the vehicle's two closed warn-4 logs.
        vo.setPageNum(null);
        vo.setWarnListId(4L);
        vo.setWarnState(1);
        vo.setWarnType(0);
        assertEquals(2, vehicleInfoApi.getVehicleWarnLogExtPage(vo).getTotal());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // A start-time range one to two hours ahead matches nothing.
        vo.setBeginStartTime(format.format(new Date(now + 3600_000)));
        vo.setEndStartTime(format.format(new Date(now + 7200_000)));
        assertEquals(0, vehicleInfoApi.getVehicleWarnLogExtPage(vo).getTotal());
        // From an hour ago to an hour ahead the two vehicles have four logs: warn 4 three times
        // and warn 5 once. So warn 4 comes first with 3 of 4, 75 percent and running sum 75, and
        // warn 5 follows with 25 and sum 100.
        List<WarnlogCountModel> counts = vehicleInfoApi.getWarnStatistical(format.format(new Date(now - 3600_000)),
                format.format(new Date(now + 3600_000)), Arrays.asList(id, other));
        assertEquals(2, counts.size());
        WarnlogCountModel most = counts.get(0);
        assertEquals(Arrays.asList(4L, "车辆未绑定区域", 3L, "75", "75"), Arrays.asList(most.getId(), most.getWarnName(),
                most.getCount(), most.getPercentage(), most.getPercentageSum()));
        assertEquals(2, most.getWarnLogCountOfVehicleList().size());
        // Warn 4 splits over both vehicles, with the test vehicle counting 2 and the other 1.
        assertEquals(2L, most.getWarnLogCountOfVehicleList().stream().filter(c -> c.getId() == id).findFirst().get().getCount().longValue());
        assertEquals(Arrays.asList(5L, 1L, "25", "100"), Arrays.asList(counts.get(1).getId(), counts.get(1).getCount(),
                counts.get(1).getPercentage(), counts.get(1).getPercentageSum()));
        // A range wholly in the future yields no groups at all.
        assertTrue(vehicleInfoApi.getWarnStatistical(format.format(new Date(now + 3600_000)),
                format.format(new Date(now + 7200_000)), Arrays.asList(id, other)).isEmpty());
    }

    @Test
    void statisticsDataIsCachedPerVehicle() {
        long id = addVehicle(unique("mgmt-s"), ProviderTestSupport.uniqueMac(), STORE);
        // A BO holding only the stored PO is enough for caching statistics; no registration or
        // session is needed.
        VehicleBO vehicle = new VehicleBO();
        vehicle.setPo(vehicleInfoApi.getVehicleById(id));
        VehicleStatisticsDataDTO data = new VehicleStatisticsDataDTO();
        data.setTemperature(36.5);
        data.setBattCycle(12);
        assertTrue(vehicleInfoApi.updateVehicleStatisticsData(data, vehicle));
        // Reading by id returns a map keyed by vehicle id; a null id returns a map that still
        // contains this vehicle.
        assertEquals(36.5, vehicleInfoApi.getVehicleStatisticsData(id).get(id).getTemperature());
        assertEquals(12, vehicleInfoApi.getVehicleStatisticsData(null).get(id).getBattCycle().intValue());
    }
}
