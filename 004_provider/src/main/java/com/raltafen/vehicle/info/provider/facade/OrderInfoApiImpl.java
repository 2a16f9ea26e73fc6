/*
 * Exposes order and order-chain operations as a Dubbo service. Most methods pass straight through
 * to OrderService, OrderChainTemplateService, DispatchService or OrderChainCustomService. A few
 * add their own logic: insertOrderChain dispatches right after inserting, getVehiclesRangeTimeNum
 * counts chains per insert second, updateOrderPOList refuses a null vehicle, and
 * getOrderChainDetailById trims the route of an executing order to the part the vehicle has not
 * yet travelled. The route data comes from the vehicle cache in VehicleService.
 */
package com.raltafen.vehicle.info.provider.facade;

import com.alibaba.dubbo.common.utils.CollectionUtils;
import com.alibaba.dubbo.config.annotation.Service;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.vehicle.info.api.OrderInfoApi;
import com.raltafen.vehicle.info.enums.OrderPOStateEnum;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.OrderCountModel;
import com.raltafen.vehicle.info.model.bo.OrderChainBO;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.bo.order.OrderChainExportDto;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderPO;
import com.raltafen.vehicle.info.model.po.OrderType;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateGroupVO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateVO;
import com.raltafen.vehicle.info.model.vo.OrderChainVO;
import com.raltafen.vehicle.info.provider.config.OrderTirggerConfig;
import com.raltafen.vehicle.info.provider.service.OrderChainTemplateService;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;
import com.raltafen.vehicle.info.provider.service.custom.OrderChainCustomService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@Service(
        protocol = "${dubbo.protocol.id}",
        version = "${service.version}",
        registry = "${dubbo.registry.id}",
        application = "${dubbo.application.id}"
)
public class OrderInfoApiImpl implements OrderInfoApi {
    private static Logger logger = LoggerFactory.getLogger(OrderInfoApiImpl.class);
    @Resource
    OrderService orderService;
    @Resource
    OrderChainTemplateService orderChainTemplateService;
    @Resource
    DispatchService dispatchService;
    @Resource
    VehicleService vehicleService;
    @Resource
    OrderChainCustomService orderChainCustomService;

    /**
     * Receives the JSON given to updateOrderRouteDiffusionConfig; the effect of that update
     * depends on this config class.
     */
    @Resource
    OrderTirggerConfig orderTirggerConfig;

    @Override
    public List<OrderChainBO> getVehicleOrderChain(long vehicleId, Date startTime, Date endTime) {
        return orderService.getVehicleOrderChainList(vehicleId, startTime, endTime);
    }

    @SuppressWarnings("Duplicates")
    @Override
    public Page<OrderChainExportDto> getOrderChainPOListPage(OrderChainVO orderChainVO, Integer pageNum, Integer pageSize) {
        // Times the page query and logs it at debug level only.
        long startTime = System.currentTimeMillis();
        Page<OrderChainExportDto> orderChainPOPage = orderChainCustomService.getOrderChainPOPage(orderChainVO, pageNum, pageSize);
        logger.debug("页面列表查询用时" + (System.currentTimeMillis() - startTime) + "ms");
        return orderChainPOPage;
    }

    @Override
    public List<OrderChainExportDto> getOrderChainPOList(OrderChainVO orderChainVO) {
        long startTime = System.currentTimeMillis();
        // Passes null page number and size to the same query used for paging, and returns only its
        // data list, which feeds the export path.
        List<OrderChainExportDto> data = orderChainCustomService.getOrderChainPOPage(orderChainVO, null, null).getData();
        logger.info("导出查询用时" + (System.currentTimeMillis() - startTime) + "ms");
        return data;
    }

    @Override
    public List<OrderPO> getOrderListByOrderChainId(Long orderChainId) {
        return orderService.getOrderListByOrderChainId(orderChainId);
    }

    @Override
    public JSON insertOrderChain(OrderChainBO orderChainBO) {
        // Triggers dispatch for the new chain's domain right after the insert, so the chain can be
        // assigned without waiting for another trigger. A failure in dispatch is thrown after the
        // insert has already happened.
        JSON json = orderService.insertOrderChain(orderChainBO);
        dispatchService.dispatch(orderChainBO.getPo().getDomainId());
        return json;
    }

    @Override
    public OrderPO getNextUnExecutingOrder(OrderChainPO orderChainPO) {
        // Only the chain's id is used; the other fields of the passed object are ignored.
        return orderService.getOrderChainNextOrder(orderChainPO.getId());
    }

    @Override
    public boolean cancelOrderChain(long orderChainId) {
        return dispatchService.cancelOrder(orderChainId);
    }

    @Override
    public OrderChainPO getOrderChainPO(long orderChainId) {
        return orderService.getOrderChainPO(orderChainId);
    }

    @Override
    public JSON getRangeTimeTotal(Long workerId) {
        // Builds four counts under fixed keys (todayNum, yesterdayNum, mouthNum, allNum). Callers
        // read these exact key names.
        JSONObject object = new JSONObject();
        object.put("todayNum", orderService.getTotalTodayNewOrderChain(workerId));
        object.put("yesterdayNum", orderService.getTotalYesterdayNewOrderChain(workerId));
        object.put("mouthNum", orderService.getTotalNowMonthNewOrderChain(workerId));
        object.put("allNum", orderService.getTotalAllNewOrderChain(workerId));
        return object;
    }

    @Override
    public long getOrderChainNumByState(Integer state, Long workerId) {
        return orderService.getOrderChainNumByState(state, workerId);
    }

    @Override
    public Map<String, Integer> getVehiclesRangeTimeNum(String startTime, String endTime, long workerId) {
        // Groups the returned chains by insert time formatted to the second and counts them. For
        // example, two chains inserted in the same second and one in the next second give two keys
        // with values 2 and 1.
        List<OrderChainPO> orderChainPOList = orderService.getVehiclesRangeTimeNum(startTime, endTime, workerId);
        Map<String, Integer> map = new HashMap<>();
        // A null or empty result gives an empty map, not null.
        if (!CollectionUtils.isEmpty(orderChainPOList)) {
            for (OrderChainPO orderChainPO : orderChainPOList) {
                String insertTime = DateUtil.formatToTheSecond(orderChainPO.getInsertTime());
                if (map.containsKey(insertTime)) {
                    Integer old = map.get(insertTime);
                    map.put(insertTime, (old + 1));
                } else {
                    map.put(insertTime, 1);
                }
            }
        }
        return map;
    }

    //取消订单方法
    @Override
    public boolean cancelOrderByVehicleId(long vehicleId, boolean isAll) {
        return dispatchService.cancelOrderByVehicle(vehicleId, isAll);
    }

    @Override
    public List<OrderType> getOrderTypeList() {
        return orderService.getOrderTypeList();
    }

    @Override
    public OrderType getOrderTypeByAction(Integer orderAction) {
        return orderService.getOrderTypeByAction(orderAction);
    }

    /**
     * 更新订单列表
     */
    @Override
    public boolean updateOrderPOList(VehicleBO vehicleBO, Long orderchainId, List<OrderPO> orderPOList, boolean override) {
        // Returns false either when vehicleBO is null or when the service rejects the update. Both
        // cases log the same message.
        boolean ret = false;
        logger.info("UPDATE ORDER PO LIST VEHICLE: {}", vehicleBO);
        if (vehicleBO != null
                && orderService.updateOrderPOList(vehicleBO.getPo().getId(), orderchainId, orderPOList, override)) {
            ret = true;
        } else {
            logger.info("Override order is illegal when vehicle is not online");
        }
        return ret;
    }

    @Override
    public List<OrderChainPO> getOrderChainByIds(List<Long> ids) {
        FilterExample example = new FilterExample();
        // Copies the ids into a new list before building the ID IN filter.
        example.createCriteria().andFieldIn("ID", new ArrayList<>(ids));
        return orderService.getOrderChainByExample(example);
    }

    @Override
    public void updateOrderChainPOById(OrderChainPO orderChainPO) {
        orderService.updateOrderChainPO(orderChainPO);
    }

    @Override
    public List<OrderPO> getOrderChainDetailById(long orderChainId) {
        // Returns the chain's orders, with the route of each executing order cut down for display.
        // A chain that is not found gives an empty list.
        OrderChainPO orderChain = orderService.getOrderChainByPrimaryKey(orderChainId);
        if (orderChain == null) {
            return Lists.newArrayList();
        }
        Long workerId = orderChain.getWorkerId();
        String targetCode = "";
        VehicleBO vehicleBO = null;
        if (null != workerId) {
            vehicleBO = vehicleService.getVehicleCacheInfoById(workerId);
            if (null != vehicleBO) {
                String prePoint = vehicleBO.getDto().getPrePoint();
                // The vehicle's previous point is used as the split point, and its next point only
                // when the previous point is empty. If there is no worker or no cached vehicle,
                // the target stays empty.
                targetCode = StringUtils.isEmpty(prePoint) ? vehicleBO.getDto().getNextPoint() : prePoint;
            }
        }
        List<OrderPO> orderListByOrderChainId = orderService.getOrderListByOrderChainId(orderChainId);
        // These copies exist because the lambda below can only capture effectively final locals.
        String finalTargetCode = targetCode;
        VehicleBO finalVehicleBO = vehicleBO;
        orderListByOrderChainId.forEach(s -> {
            // Matches status against the ordinal of EXECUTING, so the stored status numbers depend
            // on the order of the enum constants.
            boolean orderIsExecuting = OrderPOStateEnum.EXECUTING.ordinal() == s.getStatus();
            // The route is kept only while the vehicle is in DISPATCHING. Without a cached
            // vehicle, or in any other state, the route of an executing order is blanked.
            boolean routeNeedBeNull = null == finalVehicleBO || !VehicleProcStateEnum.DISPATCHING.equals(finalVehicleBO.getProcState());
            if (orderIsExecuting) {
                if (routeNeedBeNull) {
                    s.setRoute("");
                } else {
                    String route = s.getRoute();
                    if (!StringUtils.isEmpty(finalTargetCode)) {
                        // splitRoute trims the stored route at the target code. Orders that are
                        // not executing keep their full route.
                        String routeResult = orderService.splitRoute(route, finalTargetCode);
                        s.setRoute(routeResult);
                    } else {
                        // With no point to split at, the route is blanked rather than returned in
                        // full.
                        s.setRoute("");
                    }
                }
            }
        });
        return orderListByOrderChainId;
    }

    @Override
    public boolean updateOrderChain(Long orderChainId, List<OrderPO> orders, boolean override) {
        return orderService.updateOrderChain(orderChainId, orders, override);
    }

    @Override
    public List<OrderCountModel> getOrderStatistical(String startTime, String endTime, List<Long> vehicleIdList) {
        return orderService.getOrderStatistical(startTime, endTime, vehicleIdList);
    }

    @Override
    public boolean changeOrderChainPriority(Long orderChainId, Integer priority) {
        return orderService.changeOrderChainPriority(orderChainId, priority);
    }

    @Override
    public boolean setOrderChainTemplateToCache(OrderChainBO orderChainBO, Long userId) {
        return orderService.setOrderChainTemplateToCache(orderChainBO, userId);
    }

    @Override
    public List<OrderChainBO> getOrderChainTemplateFromCache(Long userId) {
        return orderService.getOrderChainTemplateFromCache(userId);
    }

    /**
     * 确认订单完成
     *
     * @param vehicleBO 小车信息
     * @param orderPO   订单
     * @return 处理结果
     */
    @Override
    public boolean finishedConfirmingOrder(VehicleBO vehicleBO, OrderPO orderPO) {
        return dispatchService.finishedConfirmingOrder(vehicleBO, orderPO);
    }

    /**
     * 创建订单模板及数据
     *
     * @param orderChainTemplateVO 订单模板数据
     * @return 成功为true
     */
    @Override
    public boolean insertOrderChainTemplate(OrderChainTemplateVO orderChainTemplateVO) {
        return orderChainTemplateService.insertOrderChainTemplate(orderChainTemplateVO);
    }

    /**
     * 编辑订单模板及数据
     *
     * @param orderChainTemplateVO 订单模板数据
     * @return 成功为true
     */
    @Override
    public boolean editOrderChainTemplate(OrderChainTemplateVO orderChainTemplateVO) {
        return orderChainTemplateService.editOrderChainTemplate(orderChainTemplateVO);
    }

    /**
     * 删除订单模板中的某条记录
     *
     * @param orderTemplateId 订单模板ID
     * @return 成功为true
     */
    @Override
    public boolean deleteOrderInTemplate(Long orderTemplateId) {
        return orderChainTemplateService.deleteOrderInTemplate(orderTemplateId);
    }

    /**
     * 删除指定ID的订单模板及数据
     *
     * @param orderChainTemplateIds 订单模板IDs数据
     * @return 成功为true
     */
    @Override
    public boolean deleteOrderChainTemplate(List<Long> orderChainTemplateIds) {
        return orderChainTemplateService.deleteOrderChainTemplate(orderChainTemplateIds);
    }

    /**
     * 更新订单模板是否可用状态
     *
     * @param orderChainTemplateId 订单模板ID
     * @param enable               订单模板可用状态
     * @return 成功为true
     */
    @Override
    public boolean enableOrderChainTemplate(Long orderChainTemplateId, Boolean enable) {
        return orderChainTemplateService.enableOrderChainTemplate(orderChainTemplateId, enable);
    }

    /**
     * 分页获取订单模板列表
     *
     * @return 订单模板分页数据
     */
    @Override
    public Page<OrderChainTemplateVO> listOrderChainTemplate(Integer pageNum, Integer pageSize, List<Long> groupIds, String fuzzyName) {
        return orderChainTemplateService.listOrderChainTemplate(pageNum, pageSize, groupIds, fuzzyName);
    }

    /**
     * 根据分组获取订单模板的分组列表
     *
     * @return 成功为订单模板分组数据集合
     */
    @Override
    public List<OrderChainTemplateGroupVO> listOrderChainTemplateByGroupId() {
        return orderChainTemplateService.listOrderChainTemplateByGroupId();
    }

    /**
     * 获取订单模板详情
     *
     * @param id 模板ID
     * @return 单个订单模板
     */
    @Override
    public OrderChainTemplateVO getOrderChainTemplateDetail(Long id) {
        return orderChainTemplateService.getOrderChainTemplateDetail(id);
    }

    /**
     * 判断订单模板名称是否存在
     *
     * @param groupId      模板组ID
     * @param templateName 名称
     * @return true为存在
     */
    @Override
    public Boolean checkName(Long groupId, String templateName) {
        return orderChainTemplateService.checkName(groupId, templateName);
    }

    /**
     * 根据订单链ID批量取消订单
     */
    @Override
    public boolean cancelWaitingOrderChains(List<Long> orderchainIds) {
        return orderService.cancelWaitingOrderChains(orderchainIds);
    }

    /**
     * 根据订单ID获取订单内容
     *
     * @param ids orderIds
     */
    @Override
    public List<OrderPO> getOrdersById(List<Long> ids) {
        return orderService.getOrdersById(ids);
    }

    /**
     * 根据订单链ids获取订单
     */
    @Override
    public List<OrderPO> getOrdersByOrderChain(List<Long> orderchainIds) {
        return orderService.getOrdersByOrderChain(orderchainIds);
    }

    /**
     * 根据组ID和全名来判断名称是否重复
     */
    @Override
    public boolean checkOrderChainTemplate(String fullName, Long domainId, Long groupId) {
        return orderChainTemplateService.checkOrderChainTemplate(fullName, domainId, groupId);
    }

    @Override
    public boolean updateOrderRouteDiffusionConfig(JSONObject json) {
        return orderTirggerConfig.updateConfiguration(json);
    }
}
