/*
 * Declares the service contract for vehicle order chains: querying and paging chains, creating,
 * cancelling and editing chains and their orders, reading order types and statistics, and managing
 * reusable chain templates and their groups. Callers see several shapes of the same data: BO
 * objects for chains and vehicles, PO objects for stored rows, VO objects for query input and
 * template views, and an export DTO for listings. Most write methods report success as a boolean,
 * while insertOrderChain and getRangeTimeTotal return fastjson JSON.
 */
package com.raltafen.vehicle.info.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raltafen.dba.paginator.Page;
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

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 订单（订单链）server层 调用
 *
 */
public interface OrderInfoApi {

    /**
     * The window is given as two java.util.Date bounds, and vehicleId is primitive, so it is
     * always required.
     */
    List<OrderChainBO> getVehicleOrderChain(long vehicleId, Date startTime, Date endTime);


    /**
     * The paged form of getOrderChainPOList, taking the same filter object; pageNum and pageSize
     * are boxed.
     */
    Page<OrderChainExportDto> getOrderChainPOListPage(OrderChainVO orderChainVO, Integer pageNum, Integer pageSize);


    List<OrderChainExportDto> getOrderChainPOList(OrderChainVO orderChainVO);


    List<OrderPO> getOrderListByOrderChainId(Long orderChainId);


    JSON insertOrderChain(OrderChainBO orderChainBO);


    /**
     * Takes the whole chain PO rather than its id.
     */
    OrderPO getNextUnExecutingOrder(OrderChainPO orderChainPO);


    boolean cancelOrderChain(long orderChainId);


    OrderChainPO getOrderChainPO(long orderChainId);


    JSON getRangeTimeTotal(Long vehicleId);


    /**
     * state and vehicleId are boxed and may be null, while the count comes back as a primitive long.
     */
    long getOrderChainNumByState(Integer state, Long vehicleId);


    /**
     * @param startTime  YYYY-mm-dd HH:mm
     * @param endTime    YYYY-mm-dd HH:mm
     */
    Map<String, Integer> getVehiclesRangeTimeNum(String startTime, String endTime, long domainId);


    /**
     * Cancels by vehicle id, not chain id.
     */
    boolean cancelOrderByVehicleId(long vehicleId, boolean isAll);


    List<OrderType> getOrderTypeList();


    OrderType getOrderTypeByAction(Integer action);


    /**
     * Same arguments as updateOrderChain plus a VehicleBO.
     */
    boolean updateOrderPOList(VehicleBO vehicleBO, Long orderChainId, List<OrderPO> orderPOList, boolean override);


    List<OrderChainPO> getOrderChainByIds(List<Long> ids);


    void updateOrderChainPOById(OrderChainPO orderChainPO);


    List<OrderPO> getOrderChainDetailById(long orderChainId);


    boolean updateOrderChain(Long orderChainId, List<OrderPO> orderPOList, boolean override);
    /**
     * Times are passed as Strings here, unlike the Date bounds of getVehicleOrderChain.
     */
    List<OrderCountModel> getOrderStatistical(String startTime,String endTime,List<Long> ids);

    boolean changeOrderChainPriority(Long orderChainId, Integer priority);


    /**
     * Kept in a list per user id, newest first; getOrderChainTemplateFromCache reads that list back
     * by the same user id.
     */
    boolean setOrderChainTemplateToCache(OrderChainBO orderChainBO, Long userId);


    List<OrderChainBO> getOrderChainTemplateFromCache(Long userId);


    // 完成确定站点信息的订单
    boolean finishedConfirmingOrder(VehicleBO vehicleBO, OrderPO orderPO);

    boolean insertOrderChainTemplate(OrderChainTemplateVO orderChain);

    boolean editOrderChainTemplate(OrderChainTemplateVO orderChain);

    boolean deleteOrderInTemplate(Long orderTemplateId);

    boolean deleteOrderChainTemplate(List<Long> templateIds);

    boolean enableOrderChainTemplate(Long templateId, Boolean enabled);

    /**
     * Filters by a list of group ids and a name, and returns the page as VOs.
     */
    Page<OrderChainTemplateVO> listOrderChainTemplate(Integer pageNum, Integer pageSize, List<Long> groupIds, String name);

    List<OrderChainTemplateGroupVO> listOrderChainTemplateByGroupId();

    OrderChainTemplateVO getOrderChainTemplateDetail(Long orderChainTemplateId);

    /**
     * Returns a boxed Boolean, whereas checkOrderChainTemplate also takes a domainId and returns a
     * primitive boolean.
     */
    Boolean checkName(Long groupId, String name);
    // 取消等待执行的订单链
    boolean cancelWaitingOrderChains(List<Long> orderChainIds);

    List<OrderPO> getOrdersById(List<Long> orderIds);

    List<OrderPO> getOrdersByOrderChain(List<Long> orderChainIds);

    boolean checkOrderChainTemplate(String name, Long domainId, Long groupId);

    /**
     * The configuration arrives as a raw fastjson JSONObject rather than a typed model.
     */
    boolean updateOrderRouteDiffusionConfig(JSONObject configJson);
}
