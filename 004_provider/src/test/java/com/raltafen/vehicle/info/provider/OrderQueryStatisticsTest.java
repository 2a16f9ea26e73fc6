/*
 * Checks OrderInfoApi's order chain queries, statistics, order types and route diffusion settings,
 * and the two no-bind dispatch strategies, against the Spring test context. Helper methods insert
 * vehicles through VehicleInfoApi, and chains and orders straight through the mappers, with names
 * made unique by System.nanoTime so that rows left in the same database by other tests or runs do
 * not match the filters. Each test builds its own rows, calls the API or a strategy, and asserts
 * on the result. Tests that change shared settings, cache entries or order type rules undo that in
 * a finally block. ProviderTestSupport.startStandIns runs once before any test.
 */
package com.raltafen.vehicle.info.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.paginator.Page;
import com.raltafen.vehicle.info.api.OrderInfoApi;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderTypeGroupPOMapper;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.OrderCountModel;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.order.OrderChainExportDto;
import com.raltafen.vehicle.info.model.dto.VehicleDTO;
import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.OrderType;
import com.raltafen.vehicle.info.model.po.OrderTypeGroupPO;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.vo.OrderChainVO;
import com.raltafen.vehicle.info.provider.config.OrderTirggerConfig;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.dispatch.strategy.DefaultNoBindDispatchStrategy;
import com.raltafen.vehicle.info.provider.service.dispatch.strategy.WithOutIndexNoBindDispatchStrategy;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * Chain and order queries, statistics, order types and the route diffusion settings of OrderInfoApi.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("test")
class OrderQueryStatisticsTest {

    /**
     * Three route points as a JSON array; the detail test expects the route of an executing order
     * to be cut after the point whose code is the vehicle's previous point, so with A2 only the
     * first two entries remain.
     */
    private static final String ROUTE = "[{\"id\":101,\"code\":\"A1\"},{\"id\":102,\"code\":\"A2\"},{\"id\":103,\"code\":\"A3\"}]";

    @Resource
    OrderInfoApi orderInfoApi;
    @Resource
    VehicleInfoApi vehicleInfoApi;
    @Resource
    VehicleService vehicleService;
    @Resource
    OrderChainPOMapper orderChainPOMapper;
    @Resource
    OrderPOMapper orderPOMapper;
    @Resource
    OrderTypeGroupPOMapper orderTypeGroupPOMapper;
    @Resource
    OrderTirggerConfig orderTirggerConfig;
    @Resource
    DefaultNoBindDispatchStrategy defaultNoBindDispatchStrategy;
    @Resource
    WithOutIndexNoBindDispatchStrategy withOutIndexNoBindDispatchStrategy;

    @BeforeAll
    static void startStandIns() {
        ProviderTestSupport.startStandIns();
    }

    /**
     * The nanosecond suffix keeps names distinct between calls and runs, so queries by vehicle
     * name find only this test's rows.
     */
    static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * Inserts a vehicle with a fresh name and MAC through the API and reads its id from the
     * "vehicleId" field of the JSONObject result; the cast fails if insertVehicle returns any
     * other type.
     */
    long newVehicle(String name) {
        VehiclePOExt vehicle = ProviderTestSupport.vehicle(name, ProviderTestSupport.uniqueMac(), 1L);
        return ((JSONObject) vehicleInfoApi.insertVehicle(vehicle)).getLongValue("vehicleId");
    }

    /**
     * Inserts a chain row straight through the mapper, bypassing the API, so status, group, origin
     * and insert time can be set freely; callers read the id that the mapper's insert fills in.
     * domainId must not be null, since comparing it with 1L unboxes it; domain 1 gets map 1 and
     * every other domain map 3.
     */
    OrderChainPO chain(Long workerId, int status, Long domainId, Long groupId, Integer comeFrom, Date insertTime) {
        OrderChainPO po = new OrderChainPO();
        po.setWorkerId(workerId);
        po.setStatus(status);
        po.setDomainId(domainId);
        po.setMapId(domainId == 1L ? 1L : 3L);
        po.setGroupId(groupId);
        po.setComeFrom(comeFrom);
        po.setPriority(0);
        po.setCycle(false);
        po.setInsertTime(insertTime);
        orderChainPOMapper.insert(po);
        return po;
    }

    /**
     * Inserts an order with action 2 directly; route may be null, and status and index are taken
     * as given.
     */
    OrderPO order(long chainId, int index, int status, long endPointId, String route) {
        OrderPO po = new OrderPO();
        po.setOrderChainId(chainId);
        po.setOrderIndex(index);
        po.setAction(2);
        po.setEndPointId(endPointId);
        po.setStatus(status);
        po.setRoute(route);
        orderPOMapper.insert(po);
        return po;
    }

    /**
     * The order is first inserted with status 0 and no route, then action and priority are written
     * by updateByPrimaryKey, which depends on the id filled in by that insert.
     */
    OrderPO order(long chainId, int index, long endPointId, int action, int priority) {
        OrderPO po = order(chainId, index, 0, endPointId, null);
        po.setAction(action);
        po.setPriority(priority);
        orderPOMapper.updateByPrimaryKey(po);
        return po;
    }

    /** An undispatched vehicle of model 1 at (x, 0) on the map. */
    VehicleBO vehicleAt(String name, long mapId, double x) {
        // The id belongs to a real vehicle row, but this BO is built here and not put in the
        // vehicle cache, so the map, position and state are seen only by a strategy that is handed
        // the BO directly.
        VehiclePO po = new VehiclePO();
        po.setId(newVehicle(unique(name)));
        po.setModelId(1L);
        VehicleBO vehicle = new VehicleBO();
        vehicle.setPo(po);
        vehicle.setDto(new VehicleDTO());
        vehicle.getDto().setMapId(mapId);
        vehicle.getDto().setX(x);
        vehicle.setProcState(VehicleProcStateEnum.UN_DISPATCHED);
        return vehicle;
    }

    /**
     * Filters by worker alone; the API takes the worker id as a string.
     */
    static OrderChainVO byWorker(long workerId) {
        OrderChainVO vo = new OrderChainVO();
        vo.setWorkerId(String.valueOf(workerId));
        return vo;
    }

    static List<Long> ids(List<? extends OrderChainPO> chains) {
        return chains.stream().map(OrderChainPO::getId).collect(Collectors.toList());
    }

    @Test
    void chainQueriesFilterPageAndUpdate() {
        String name = unique("query-");
        long vehicleId = newVehicle(name);
        GroupPO group = new GroupPO();
        group.setName(unique("group-"));
        group.setDomainId(1L);
        long groupId = vehicleInfoApi.addVehicleGroup(group).getId();
        Date now = new Date();
        Date hourAgo = new Date(now.getTime() - 3600_000L);
        // Three chains of one worker: ungrouped (status 2, domain 1, origin 1, an hour old),
        // grouped (status 3, origin 2, in the new group) and otherGroup (status 2, domain 2, in a
        // group id a million above the new one).
        long ungrouped = chain(vehicleId, 2, 1L, null, 1, hourAgo).getId();
        long grouped = chain(vehicleId, 3, 1L, groupId, 2, now).getId();
        long otherGroup = chain(vehicleId, 2, 2L, groupId + 1000000, 1, now).getId();
        // The order with index 1 is inserted before the one with index 0, so the later assertions
        // listing [first, second] show that orders come back sorted by index, not by insert.
        long second = order(ungrouped, 1, 2, 102L, null).getId();
        long first = order(ungrouped, 0, 2, 101L, null).getId();
        order(grouped, 0, 3, 103L, null);

        // Expects newest first: grouped and otherGroup share one insert time and otherGroup,
        // inserted later, leads; the hour-old chain is alone on page 2, and the total is 3 on both
        // pages.
        Page<OrderChainExportDto> page1 = orderInfoApi.getOrderChainPOListPage(byWorker(vehicleId), 1, 2);
        Page<OrderChainExportDto> page2 = orderInfoApi.getOrderChainPOListPage(byWorker(vehicleId), 2, 2);
        assertEquals(3, page1.getTotal());
        assertEquals(Arrays.asList(otherGroup, grouped), ids(page1.getData()));
        assertEquals(name, page1.getData().get(0).getVehicleName());
        assertEquals(3, page2.getTotal());
        assertEquals(Collections.singletonList(ungrouped), ids(page2.getData()));
        assertEquals(Arrays.asList(otherGroup, grouped, ungrouped), ids(orderInfoApi.getOrderChainPOList(byWorker(vehicleId))));

        OrderChainVO vo = byWorker(vehicleId);
        vo.setState(2);
        // State 2 keeps only the two status-2 chains.
        assertEquals(Arrays.asList(otherGroup, ungrouped), ids(orderInfoApi.getOrderChainPOList(vo)));
        vo = byWorker(vehicleId);
        vo.setGroupIds(Collections.singletonList(groupId));
        // A group filter also keeps chains that have no group, so grouped and ungrouped match but
        // otherGroup does not; with an empty group list only the ungrouped chain is left.
        assertEquals(Arrays.asList(grouped, ungrouped), ids(orderInfoApi.getOrderChainPOList(vo)));
        vo.setGroupIds(Collections.emptyList());
        assertEquals(Collections.singletonList(ungrouped), ids(orderInfoApi.getOrderChainPOList(vo)));
        vo = byWorker(vehicleId);
        vo.setComeFrom(2);
        assertEquals(Collections.singletonList(grouped), ids(orderInfoApi.getOrderChainPOList(vo)));
        vo = byWorker(vehicleId);
        vo.setDomainIds(Collections.singletonList(2L));
        // An empty domain list, unlike an empty group list, matches nothing, so the total is 0.
        assertEquals(Collections.singletonList(otherGroup), ids(orderInfoApi.getOrderChainPOList(vo)));
        vo.setDomainIds(Collections.emptyList());
        assertEquals(0, orderInfoApi.getOrderChainPOListPage(vo, 1, 10).getTotal());
        vo = byWorker(vehicleId);
        // One minute either side of hourAgo, formatted to the second, takes in only the chain
        // inserted an hour ago.
        vo.setStartDispatchTime(DateUtil.formatToTheSecond(new Date(hourAgo.getTime() - 60_000L)));
        vo.setEndDispatchTime(DateUtil.formatToTheSecond(new Date(hourAgo.getTime() + 60_000L)));
        assertEquals(Collections.singletonList(ungrouped), ids(orderInfoApi.getOrderChainPOList(vo)));
        vo = new OrderChainVO();
        vo.setVehicleTypeId(1L);
        vo.setVehicleName(name);
        // A search by vehicle type and vehicle name, with no worker id, still finds all three
        // chains of the vehicle.
        assertEquals(3, orderInfoApi.getOrderChainPOListPage(vo, 1, 10).getTotal());

        // One second either side of hourAgo returns just the ungrouped chain, its orders in index
        // order.
        List<OrderChainBO> bos = orderInfoApi.getVehicleOrderChain(vehicleId, new Date(hourAgo.getTime() - 1000), new Date(hourAgo.getTime() + 1000));
        assertEquals(1, bos.size());
        assertEquals(Arrays.asList(first, second), bos.get(0).getOrders().stream().map(OrderPO::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(first, second), orderInfoApi.getOrderListByOrderChainId(ungrouped).stream().map(OrderPO::getId).collect(Collectors.toList()));
        assertEquals(groupId, orderInfoApi.getOrderChainPO(grouped).getGroupId());
        assertEquals(2, orderInfoApi.getOrderChainByIds(Arrays.asList(ungrouped, grouped)).size());
        assertEquals(2, orderInfoApi.getOrdersById(Arrays.asList(first, second)).size());
        // Orders of both chains together: two from ungrouped plus one from grouped.
        assertEquals(3, orderInfoApi.getOrdersByOrderChain(Arrays.asList(ungrouped, grouped)).size());

        // Only priority is set; status stays 3 afterwards, so fields left null are not written by
        // the update.
        OrderChainPO change = new OrderChainPO();
        change.setId(grouped);
        change.setPriority(7);
        orderInfoApi.updateOrderChainPOById(change);
        OrderChainPO changed = orderInfoApi.getOrderChainPO(grouped);
        assertEquals(7, changed.getPriority());
        assertEquals(3, changed.getStatus());
    }

    @Test
    void chainDetailCutsExecutingRouteAtVehicle() {
        String mac = ProviderTestSupport.uniqueMac();
        VehiclePOExt vehicle = ProviderTestSupport.vehicle(unique("detail-"), mac, 1L);
        long vehicleId = ((JSONObject) vehicleInfoApi.insertVehicle(vehicle)).getLongValue("vehicleId");
        // Registering gives the vehicle a session and a cache entry; the finally block removes
        // that entry again by session id.
        String sessionId = vehicleInfoApi.registerVehicle(mac, "127.0.0.1").getVehicleBO().getDto().getSessionId();
        try {
            // Index 0 has status 2 and index 1 status 1; both carry the full ROUTE.
            long chainId = chain(vehicleId, 1, 2L, null, 1, new Date()).getId();
            order(chainId, 0, 2, 101L, ROUTE);
            order(chainId, 1, 1, 103L, ROUTE);
            // The detail query reads the vehicle's state and previous point from the cache, so
            // they are changed there.
            VehicleBO cached = vehicleService.getVehicleCacheInfoById(vehicleId);
            cached.setProcState(VehicleProcStateEnum.DISPATCHING);
            cached.getDto().setPrePoint("A2");
            vehicleService.setVehicleToCache(cached);

            List<OrderPO> detail = orderInfoApi.getOrderChainDetailById(chainId);
            // The status-2 order keeps its whole route, while the status-1 order's route stops at
            // A2.
            assertEquals(ROUTE, detail.get(0).getRoute());
            assertEquals("[{\"id\":101,\"code\":\"A1\"},{\"id\":102,\"code\":\"A2\"}]", detail.get(1).getRoute());

            // Once the vehicle is CHECKED the status-1 order's route comes back as an empty
            // string; an unknown chain id gives an empty list.
            cached.setProcState(VehicleProcStateEnum.CHECKED);
            vehicleService.setVehicleToCache(cached);
            detail = orderInfoApi.getOrderChainDetailById(chainId);
            assertEquals(ROUTE, detail.get(0).getRoute());
            assertEquals("", detail.get(1).getRoute());
            assertTrue(orderInfoApi.getOrderChainDetailById(-1L).isEmpty());
        } finally {
            vehicleInfoApi.removeVehicleFromCache(sessionId);
        }
    }

    @Test
    void statisticsCountRangesStatesAndFinishedShare() {
        long vehicleId = newVehicle(unique("stats-"));
        Date now = new Date();
        Date yesterdayNoon = Timestamp.valueOf(DateUtil.formatToTheDay(DateUtil.getBeforeDaysDate(now, 1)) + " 12:00:00");
        // late on the last day of this month: still this month (and not before today)
        Date monthLastEvening = Timestamp.valueOf(DateUtil.formatToTheDay(DateUtil.getMonthEnd(now)) + " 23:59:00");
        // Four chains: status 2 and 3 now, status 4 yesterday noon, status 2 on the month's last
        // evening.
        chain(vehicleId, 2, 1L, null, 1, now);
        chain(vehicleId, 3, 1L, null, 1, now);
        chain(vehicleId, 4, 1L, null, 1, yesterdayNoon);
        chain(vehicleId, 2, 1L, null, 1, monthLastEvening);
        // Compares the year-and-month part of the two day strings, so on the first day of a month
        // yesterday falls in the previous month and the month count drops from 4 to 3.
        boolean yesterdayInMonth = DateUtil.formatToTheDay(yesterdayNoon).substring(0, 7).equals(DateUtil.formatToTheDay(now).substring(0, 7));

        JSONObject total = (JSONObject) orderInfoApi.getRangeTimeTotal(vehicleId);
        // todayNum 3 counts the two chains from now plus the one later this month; allNum counts
        // all four.
        assertEquals(3, total.getLongValue("todayNum"));
        assertEquals(1, total.getLongValue("yesterdayNum"));
        assertEquals(yesterdayInMonth ? 4 : 3, total.getLongValue("mouthNum"));
        assertEquals(4, total.getLongValue("allNum"));
        // Status 2 occurs twice; a null state counts every chain of the vehicle.
        assertEquals(2, orderInfoApi.getOrderChainNumByState(2, vehicleId));
        assertEquals(4, orderInfoApi.getOrderChainNumByState(null, vehicleId));

        // The two chains inserted at now share one second, so the map has that second as its only
        // key, with value 2.
        String second = DateUtil.formatToTheSecond(now);
        Map<String, Integer> perSecond = orderInfoApi.getVehiclesRangeTimeNum(
                DateUtil.formatToTheSecond(new Date(now.getTime() - 60_000L)), DateUtil.formatToTheSecond(new Date(now.getTime() + 60_000L)), vehicleId);
        assertEquals(Collections.singletonMap(second, 2), perSecond);

        // From two days back to a minute ahead the range holds the three chains inserted up to
        // now: sumCount 3, count 1 matches only the status-4 chain, warnCount 2 the others, and
        // percentage is count over sumCount times 100, that is 100/3 formatted with the default
        // NumberFormat, e.g. 33.333 in an English locale.
        List<OrderCountModel> counts = orderInfoApi.getOrderStatistical(DateUtil.formatToTheDay(DateUtil.getBeforeDaysDate(now, 2)),
                DateUtil.formatToTheSecond(new Date(now.getTime() + 60_000L)), Collections.singletonList(vehicleId));
        assertEquals(1, counts.size());
        OrderCountModel count = counts.get(0);
        assertEquals(vehicleId, count.getId());
        assertEquals(3, count.getSumCount());
        assertEquals(1, count.getCount());
        assertEquals(2, count.getWarnCount());
        assertEquals(NumberFormat.getInstance().format(100f / 3), count.getPercentage());

        List<Integer> actions = orderInfoApi.getOrderTypeList().stream().map(OrderType::getActionType).collect(Collectors.toList());
        // Only a subset is checked, so other action types may exist; an action with no type gives
        // null.
        assertTrue(actions.containsAll(Arrays.asList(2, 3, 5, 7, 13, 33)));
        assertEquals(5, orderInfoApi.getOrderTypeByAction(5).getActionType());
        assertNull(orderInfoApi.getOrderTypeByAction(999));
    }

    @Test
    void routeDiffusionSettingsReachDefaultStrategy() throws Exception {
        // The vehicle stands on map 3, the map that chain() gives domain 2, and the single order
        // goes to endpoint 303.
        VehicleBO vehicle = vehicleAt("diffusion-", 3L, 0.4);
        OrderChainPO chain = chain(null, 3, 2L, null, 1, new Date());
        order(chain.getId(), 0, 3, 303L, null);
        JSONObject settings = new JSONObject();
        settings.put("timeOut", 600);
        settings.put("diffusionFrequency", 4);
        settings.put("timeCoefficient", 0.0);
        try {
            // the route from (0.4, 0) to D3 is 10.4 long
            settings.put("initMaxRouteLength", 10.3);
            // The update returns true and the new values show up on OrderTirggerConfig, which the
            // default strategy reads when it picks a vehicle.
            assertTrue(orderInfoApi.updateOrderRouteDiffusionConfig(settings));
            assertEquals(600, orderTirggerConfig.getTimeOut());
            assertEquals(4, orderTirggerConfig.getDiffusionFrequency());
            assertEquals(10.3, orderTirggerConfig.getInitMaxRouteLength());
            // With a limit of 10.3 under the route's 10.4 no vehicle is chosen; raising it to 10.5
            // returns the very same BO.
            assertNull(defaultNoBindDispatchStrategy.determineWorkerForOrderChain(chain, Collections.singletonList(vehicle)));
            settings.put("initMaxRouteLength", 10.5);
            orderInfoApi.updateOrderRouteDiffusionConfig(settings);
            assertSame(vehicle, defaultNoBindDispatchStrategy.determineWorkerForOrderChain(chain, Collections.singletonList(vehicle)));
        } finally {
            // Runs the bean's initialisation again so the values written here do not carry over
            // into other tests.
            orderTirggerConfig.afterPropertiesSet();
        }
    }

    @Test
    void aChainGoesOnlyToAModelThatEachOfItsOrdersAllows() {
        VehicleBO vehicle = vehicleAt("models-", 3L, 0.4);
        OrderChainPO chain = chain(null, 3, 2L, null, 1, new Date(0));
        // Two orders with actions 3 and 205; with no order type rule limiting 205, the model-1
        // vehicle is chosen.
        order(chain.getId(), 0, 303L, 3, 0);
        order(chain.getId(), 1, 302L, 205, 0);
        assertSame(vehicle, defaultNoBindDispatchStrategy.determineWorkerForOrderChain(chain, Collections.singletonList(vehicle)));
        // Once action 205 is allowed only for model 2, a chain containing it no longer goes to the
        // model-1 vehicle, even though its other order would allow it; the rule row is deleted in
        // finally.
        OrderTypeGroupPO model2Only = new OrderTypeGroupPO();
        model2Only.setOrderAction(205);
        model2Only.setModelId(2L);
        orderTypeGroupPOMapper.insert(model2Only);
        try {
            assertNull(defaultNoBindDispatchStrategy.determineWorkerForOrderChain(chain, Collections.singletonList(vehicle)));
        } finally {
            orderTypeGroupPOMapper.deleteByPrimaryKey(model2Only.getId());
        }
    }

    @Test
    void anUnnumberedChainIsNumberedAlongItsRouteOrGetsNoVehicleWhenAGroupCantBeRouted() {
        VehicleBO vehicle = vehicleAt("unnumbered-", 1L, 0.0);
        // The vehicle stands at A1 on map 1, the map of domain 1.
        vehicle.getDto().setPrePoint("A1");
        OrderChainPO chain = chain(null, 3, 1L, null, 1, new Date());
        // Index -1 leaves the orders unnumbered; first has priority 1, then priority 0.
        OrderPO first = order(chain.getId(), -1, 103L, 3, 1);
        OrderPO then = order(chain.getId(), -1, 106L, 3, 0);
        // Besides choosing the vehicle, the strategy writes the indexes back: read from the
        // database, first gets 0 and then 1.
        assertSame(vehicle, withOutIndexNoBindDispatchStrategy.determineWorkerForOrderChain(chain, Collections.singletonList(vehicle)));
        assertEquals(Arrays.asList(0, 1), Arrays.asList(orderPOMapper.selectByPrimaryKey(first.getId()).getOrderIndex(),
                orderPOMapper.selectByPrimaryKey(then.getId()).getOrderIndex()));

        // The second order's endpoint 202 cannot be routed from the vehicle, so no vehicle is
        // chosen for this chain.
        OrderChainPO offMap = chain(null, 3, 1L, null, 1, new Date());
        order(offMap.getId(), -1, 103L, 3, 1);
        order(offMap.getId(), -1, 202L, 3, 0);
        assertNull(withOutIndexNoBindDispatchStrategy.determineWorkerForOrderChain(offMap, Collections.singletonList(vehicle)));
    }
}
