/*
 * Checks order chain templates through OrderInfoApi (name checks, validation, listing, editing,
 * enabling and deleting), the per-user template cache in Redis, and vehicle time statistics both
 * through VehicleTimeStaticsJob and through VehicleTimeStatics directly. Template tests build
 * OrderChainTemplateVO objects with the static helpers, always in domain 2, and use nanoTime-based
 * names and new groups so that rows from other runs do not change the counts. The job test
 * registers a real vehicle, drives its status through the vehicle cache with sleeps in between,
 * calls the job's private insert by reflection and reads the stored period back through
 * VehicleStaticsApi. Cache entries are removed in finally blocks.
 */
package com.raltafen.vehicle.info.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.vehicle.info.api.OrderInfoApi;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.api.VehicleStaticsApi;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.VehicleTimeStatics;
import com.raltafen.vehicle.info.model.dto.TimeSpot;
import com.raltafen.vehicle.info.model.dto.VehicleTimeStaticsDto;
import com.raltafen.vehicle.info.model.po.GroupPO;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateNameVO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateVO;
import com.raltafen.vehicle.info.model.vo.OrderTemplateVO;
import com.raltafen.vehicle.info.model.vo.VehicleTimeStaticsInfoVo;
import com.raltafen.vehicle.info.model.vo.VehicleTimeStaticsVo;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.task.VehicleTimeStaticsJob;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.annotation.Resource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Order chain templates and their cache, and the vehicle time statistics.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("test")
class OrderTemplateTimeStaticsTest {

    @Resource
    OrderInfoApi orderInfoApi;
    @Resource
    VehicleInfoApi vehicleInfoApi;
    @Resource
    VehicleStaticsApi vehicleStaticsApi;
    @Resource
    VehicleService vehicleService;
    @Resource
    VehicleTimeStaticsJob vehicleTimeStaticsJob;
    @Resource
    OrderChainPOMapper orderChainPOMapper;
    /**
     * Selected by bean name; used only to delete the Redis key that the cache test writes.
     */
    @Resource(name = "orderChainBORedisTemplate")
    RedisTemplate<String, OrderChainBO> orderChainBORedisTemplate;

    @BeforeAll
    static void startStandIns() {
        ProviderTestSupport.startStandIns();
    }

    /**
     * Each call makes a new group in domain 2, the domain every template here uses.
     */
    long newGroup() {
        GroupPO group = new GroupPO();
        group.setName("tpl-group-" + System.nanoTime());
        group.setDomainId(2L);
        return vehicleInfoApi.addVehicleGroup(group).getId();
    }

    /**
     * Action is a Long so that a null action can be sent to test rejection.
     */
    static OrderTemplateVO step(Long mapId, Long action, long endPointId) {
        OrderTemplateVO order = new OrderTemplateVO();
        order.setMapId(mapId);
        order.setAction(action);
        order.setEndPointId(endPointId);
        return order;
    }

    /**
     * Every template is enabled, priority 1, not repeating and in domain 2; with no orders given
     * the list is empty, not null.
     */
    static OrderChainTemplateVO template(String name, Long groupId, Long workerId, OrderTemplateVO... orders) {
        OrderChainTemplateVO template = new OrderChainTemplateVO();
        template.setOrderChainTemplateName(name);
        template.setGroupId(groupId);
        template.setWorkerId(workerId);
        template.setDomainId(2L);
        template.setPriority(1);
        template.setEnable(true);
        template.setRepeatFlag(false);
        template.setOrders(Arrays.asList(orders));
        return template;
    }

    /**
     * Returns only the page's data and drops the total.
     */
    List<OrderChainTemplateVO> list(Integer pageNum, Integer pageSize, List<Long> groupIds, String fuzzyName) {
        return orderInfoApi.listOrderChainTemplate(pageNum, pageSize, groupIds, fuzzyName).getData();
    }

    @Test
    void templatesAreValidatedListedEditedAndDeleted() {
        long groupId = newGroup();
        long otherGroupId = newGroup();
        String name = "tpl-" + System.nanoTime();
        String name2 = name + "-second";
        // true means the name is still free in that group.
        assertTrue(orderInfoApi.checkName(groupId, name));
        assertTrue(orderInfoApi.insertOrderChainTemplate(template(name, groupId, null, step(3L, 2L, 301), step(3L, 2L, 303))));
        assertFalse(orderInfoApi.checkName(groupId, name));
        // A second template with the same name is refused in the same group but accepted in
        // another, so names are unique per group.
        assertFalse(orderInfoApi.insertOrderChainTemplate(template(name, groupId, null, step(3L, 2L, 301))));
        assertTrue(orderInfoApi.insertOrderChainTemplate(template(name, otherGroupId, null, step(3L, 2L, 301))));
        // Each refused insert changes one thing in an otherwise valid template: map 99, group -1,
        // worker -1, a null action, an empty order list, then a null order list.
        assertFalse(orderInfoApi.insertOrderChainTemplate(template(name2, groupId, null, step(99L, 2L, 301))));
        assertFalse(orderInfoApi.insertOrderChainTemplate(template(name2, -1L, null, step(3L, 2L, 301))));
        assertFalse(orderInfoApi.insertOrderChainTemplate(template(name2, groupId, -1L, step(3L, 2L, 301))));
        assertFalse(orderInfoApi.insertOrderChainTemplate(template(name2, groupId, null, step(3L, null, 301))));
        assertFalse(orderInfoApi.insertOrderChainTemplate(template(name2, groupId, null)));
        OrderChainTemplateVO noOrders = template(name2, groupId, null);
        noOrders.setOrders(null);
        assertFalse(orderInfoApi.insertOrderChainTemplate(noOrders));
        assertTrue(orderInfoApi.insertOrderChainTemplate(template(name2, groupId, null, step(3L, 2L, 302))));

        // With page size 1 the group's total is 2; pages 1 and 2 hold one template each, compared
        // as a set since their order is not asserted.
        assertEquals(2, orderInfoApi.listOrderChainTemplate(1, 1, Collections.singletonList(groupId), null).getTotal());
        List<String> pages = IntStream.of(1, 2).mapToObj(page -> list(page, 1, Collections.singletonList(groupId), null))
                .map(data -> data.get(0).getOrderChainTemplateName()).collect(Collectors.toList());
        assertEquals(new HashSet<>(Arrays.asList(name, name2)), new HashSet<>(pages));
        // The name filter matches by substring, so name also matches name2 and the copy in the
        // other group: 3 with both groups or with no group filter.
        assertEquals(3, orderInfoApi.listOrderChainTemplate(null, null, Arrays.asList(groupId, otherGroupId), name).getTotal());
        assertEquals(3, orderInfoApi.listOrderChainTemplate(null, null, null, name).getTotal());
        List<OrderChainTemplateVO> fuzzy = list(null, null, Collections.singletonList(groupId), "-second");
        assertEquals(1, fuzzy.size());
        assertEquals(302L, fuzzy.get(0).getOrders().get(0).getEndPointId());
        // An empty group list matches nothing.
        assertEquals(0, orderInfoApi.listOrderChainTemplate(1, 10, Collections.emptyList(), null).getTotal());
        List<String> groupNames = orderInfoApi.listOrderChainTemplateByGroupId().stream()
                .filter(group -> group.getGroupId() == groupId).findFirst().get()
                .getNameList().stream().map(OrderChainTemplateNameVO::getOrderChainTemplateName).collect(Collectors.toList());
        assertEquals(new HashSet<>(Arrays.asList(name, name2)), new HashSet<>(groupNames));

        // The first template's id is found by exact name because page order is not fixed.
        Long firstId = list(null, null, Collections.singletonList(groupId), null).stream()
                .filter(t -> t.getOrderChainTemplateName().equals(name)).findFirst().get().getOrderChainTemplateId();
        Long secondId = fuzzy.get(0).getOrderChainTemplateId();
        OrderChainTemplateVO first = orderInfoApi.getOrderChainTemplateDetail(firstId);
        assertEquals(Arrays.asList(301L, 303L), first.getOrders().stream().map(OrderTemplateVO::getEndPointId).collect(Collectors.toList()));
        OrderChainTemplateVO second = orderInfoApi.getOrderChainTemplateDetail(secondId);
        // Renaming the second template to the first's name is refused.
        second.setOrderChainTemplateName(name);
        assertFalse(orderInfoApi.editOrderChainTemplate(second));
        String renamed = name + "-renamed";
        // The edit replaces the two orders with one and renames the template, which frees the old
        // name; saving again unchanged succeeds, so a template's own name is not counted as a
        // duplicate.
        first.setOrderChainTemplateName(renamed);
        first.setOrders(Collections.singletonList(step(3L, 2L, 302)));
        assertTrue(orderInfoApi.editOrderChainTemplate(first));
        first = orderInfoApi.getOrderChainTemplateDetail(firstId);
        assertEquals(renamed, first.getOrderChainTemplateName());
        assertEquals(1, first.getOrders().size());
        assertTrue(orderInfoApi.checkName(groupId, name));
        assertTrue(orderInfoApi.editOrderChainTemplate(first));

        assertTrue(orderInfoApi.enableOrderChainTemplate(firstId, false));
        assertFalse(orderInfoApi.getOrderChainTemplateDetail(firstId).getEnable());
        // true until a chain row of status 1 with the same name, domain and group exists; that row
        // is inserted through the mapper.
        assertTrue(orderInfoApi.checkOrderChainTemplate(renamed, 2L, groupId));
        OrderChainPO running = new OrderChainPO();
        running.setName(renamed);
        running.setDomainId(2L);
        running.setGroupId(groupId);
        running.setStatus(1);
        running.setInsertTime(new Date());
        orderChainPOMapper.insert(running);
        assertFalse(orderInfoApi.checkOrderChainTemplate(renamed, 2L, groupId));

        // Deleting the template's only order makes its detail null.
        assertTrue(orderInfoApi.deleteOrderInTemplate(orderInfoApi.getOrderChainTemplateDetail(firstId).getOrders().get(0).getOrderTemplateId()));
        assertNull(orderInfoApi.getOrderChainTemplateDetail(firstId));
        // An unknown order id and an empty id list both give false.
        assertFalse(orderInfoApi.deleteOrderInTemplate(-1L));
        assertTrue(orderInfoApi.deleteOrderChainTemplate(Collections.singletonList(secondId)));
        assertNull(orderInfoApi.getOrderChainTemplateDetail(secondId));
        assertFalse(orderInfoApi.deleteOrderChainTemplate(Collections.emptyList()));
    }

    @Test
    void templateCacheKeepsTenMostRecentFirst() {
        // A nanoTime user id makes the cache key fresh for this run.
        long userId = System.nanoTime();
        // Twelve BOs, more than the cache keeps; endpoints cycle through 101 to 108 by i % 8.
        List<OrderChainBO> templates = IntStream.range(0, 12).mapToObj(i -> {
            OrderChainBO bo = new OrderChainBO();
            bo.setPo(new OrderChainPO());
            bo.getPo().setName("cached-" + i);
            bo.getPo().setDomainId(1L);
            OrderPO order = new OrderPO();
            order.setAction(2);
            order.setEndPointId(101L + i % 8);
            bo.setOrders(Collections.singletonList(order));
            return bo;
        }).collect(Collectors.toList());
        try {
            // After twelve writes only the ten latest remain, newest first: indexes 11 down to 2.
            templates.forEach(bo -> assertTrue(orderInfoApi.setOrderChainTemplateToCache(bo, userId)));
            assertEquals(Arrays.asList(11, 10, 9, 8, 7, 6, 5, 4, 3, 2).stream().map(templates::get).collect(Collectors.toList()),
                    orderInfoApi.getOrderChainTemplateFromCache(userId));
            // Writing index 5 again moves it to the front instead of adding a second copy, so ten
            // entries remain and index 2 is kept.
            orderInfoApi.setOrderChainTemplateToCache(templates.get(5), userId);
            assertEquals(Arrays.asList(5, 11, 10, 9, 8, 7, 6, 4, 3, 2).stream().map(templates::get).collect(Collectors.toList()),
                    orderInfoApi.getOrderChainTemplateFromCache(userId));
        } finally {
            orderChainBORedisTemplate.delete("order_chain_template:" + userId);
        }
    }

    /**
     * Reads the cached vehicle, sets its status and writes it back, where the statistics job picks
     * the status up.
     */
    void reportStatus(long vehicleId, VehicleStatusEnum status) {
        VehicleBO cached = vehicleService.getVehicleCacheInfoById(vehicleId);
        cached.getDto().setStatus(status);
        vehicleService.setVehicleToCache(cached);
    }

    @Test
    void timeStaticsJobAccountsConnectedVehiclesAndApiReportsPeriods() throws Exception {
        String mac = ProviderTestSupport.uniqueMac();
        VehiclePOExt vehicle = ProviderTestSupport.vehicle("time-" + System.nanoTime(), mac, 1L);
        long vehicleId = ((JSONObject) vehicleInfoApi.insertVehicle(vehicle)).getLongValue("vehicleId");
        String sessionId = vehicleInfoApi.registerVehicle(mac, "127.0.0.1").getVehicleBO().getDto().getSessionId();
        // A fixed even hour far in the past keeps the stored period clear of other data.
        LocalDateTime evenHour = LocalDateTime.of(2000, 1, 1, 2, 0, 0);
        try {
            reportStatus(vehicleId, VehicleStatusEnum.IDLE);
            // the job learns the vehicle ids at start
            vehicleTimeStaticsJob.afterPropertiesSet();
            // Each status is held for about 2.2 seconds, the final idle for 1.5 seconds.
            Thread.sleep(2200);
            reportStatus(vehicleId, VehicleStatusEnum.MOVING);
            Thread.sleep(2200);
            reportStatus(vehicleId, VehicleStatusEnum.CHARGING);
            Thread.sleep(2200);
            reportStatus(vehicleId, VehicleStatusEnum.IDLE);
            Thread.sleep(1500);
            // insert is private, so it is called by reflection; it stores the accumulated times as
            // a period ending at evenHour.
            ReflectionTestUtils.invokeMethod(vehicleTimeStaticsJob, "insert", evenHour);
        } finally {
            vehicleInfoApi.removeVehicleFromCache(sessionId);
        }

        VehicleTimeStaticsDto query = new VehicleTimeStaticsDto();
        query.setVehicleIds(Collections.singletonList(vehicleId));
        query.setStartTime("2000-01-01 00:00:00");
        query.setEndTime("2000-01-01 02:00:00");
        List<VehicleTimeStaticsInfoVo> result = vehicleStaticsApi.getVehicleTimeStaticsList(query);
        assertEquals(1, result.size());
        assertEquals(vehicle.getName(), result.get(0).getVehicleName());
        assertEquals(1, result.get(0).getDetails().size());
        VehicleTimeStaticsVo period = result.get(0).getDetails().get(0);
        // The stored period starts two hours before the hour passed to insert.
        assertEquals(evenHour.minusHours(2), period.getStartTime());
        assertEquals(evenHour, period.getEndTime());
        // Sleeps are not exact, so each time may be between 1 and 3 seconds.
        for (long seconds : new long[] {period.getRestTime(), period.getWorkTime(), period.getChargeTime()}) {
            assertTrue(seconds >= 1 && seconds <= 3, period.toString());
        }
        assertEquals(0, period.getErrorTime());
        // actionRadio is the work share as a percentage, rounded HALF_UP to two places: work 2,
        // rest 3, charge 2 gives 200/7 = 28.571… and so 28.57.
        double ratio = new BigDecimal((double) period.getWorkTime() / (period.getWorkTime() + period.getRestTime() + period.getChargeTime()) * 100)
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
        assertEquals(ratio, period.getActionRadio());
        query.setVehicleIds(Collections.singletonList(-1L));
        // An unknown vehicle gives an empty list.
        assertTrue(vehicleStaticsApi.getVehicleTimeStaticsList(query).isEmpty());
    }

    @Test
    void timeAccountingFollowsStatusGroups() {
        // Traced: work 10 (moving and waiting, +0 to +10); rest 20, because the idle interval from
        // +10 runs on through the warnings to charging at +30; error 8, from the first warning at
        // +12 to idle at +20; charge 2970, from 09:10:30 to 10:00:00.
        LocalDateTime t = LocalDateTime.of(2026, 1, 1, 9, 10, 0);
        VehicleTimeStatics statics = new VehicleTimeStatics(1L);
        statics.statics(new TimeSpot(VehicleStatusEnum.MOVING, t));
        // moving to waiting stays work and starts no new interval
        statics.statics(new TimeSpot(VehicleStatusEnum.WAITING, t.plusSeconds(5)));
        statics.statics(new TimeSpot(VehicleStatusEnum.IDLE, t.plusSeconds(10)));
        // a warning reported every second from +12 to +15, over by +20
        statics.statics(new TimeSpot(VehicleStatusEnum.WARNING, t.plusSeconds(12)));
        statics.statics(new TimeSpot(VehicleStatusEnum.WARNING, t.plusSeconds(13)));
        statics.statics(new TimeSpot(VehicleStatusEnum.WARNING, t.plusSeconds(15)));
        statics.statics(new TimeSpot(VehicleStatusEnum.IDLE, t.plusSeconds(20)));
        statics.statics(new TimeSpot(VehicleStatusEnum.CHARGING, t.plusSeconds(30)));
        // an even hour closes the running interval whatever the status
        statics.statics(new TimeSpot(VehicleStatusEnum.CHARGING, LocalDateTime.of(2026, 1, 1, 10, 0, 0)));
        assertEquals(Arrays.asList(10L, 8L, 20L, 2970L), Arrays.asList(statics.getPo().getWorkTime(),
                statics.getPo().getErrorTime(), statics.getPo().getRestTime(), statics.getPo().getChargeTime()));
    }
}
