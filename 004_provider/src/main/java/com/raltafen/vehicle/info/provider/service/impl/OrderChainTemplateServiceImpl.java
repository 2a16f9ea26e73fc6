/*
 * Stores and serves order-chain templates. Each template is one template row plus its step rows,
 * and each step row is linked to its template by ORDER_CHAIN_TEMPLATE_ID. Insert and edit first
 * run checkParam, which rejects a request with missing step fields, an unknown vehicle, map or
 * group, or no steps. They then require the name to be unused within the group before writing the
 * template row and its steps. Reads convert rows back to view objects and attach steps fetched by
 * template id. Deleting a template also deletes its steps, and deleting the last step of a
 * template deletes the template too.
 */
package com.raltafen.vehicle.info.provider.service.impl;

import com.alibaba.dubbo.config.annotation.Reference;
import com.alibaba.dubbo.config.annotation.Service;
import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Map;
import com.raltafen.vehicle.info.dal.dao.GroupPOMapper;
import com.raltafen.vehicle.info.dal.dao.OrderChainTemplateMapper;
import com.raltafen.vehicle.info.dal.dao.OrderTemplateMapper;
import com.raltafen.vehicle.info.enums.OrderChainStateEnum;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.OrderChainTemplate;
import com.raltafen.vehicle.info.model.po.OrderTemplate;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateGroupVO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateNameVO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateVO;
import com.raltafen.vehicle.info.model.vo.OrderTemplateVO;
import com.raltafen.vehicle.info.provider.service.OrderChainTemplateService;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.VehicleService;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class OrderChainTemplateServiceImpl implements OrderChainTemplateService {
    private static Logger logger = LoggerFactory.getLogger(OrderChainTemplateServiceImpl.class);
    @Resource
    OrderChainTemplateMapper orderChainTemplateMapper;
    @Resource
    OrderTemplateMapper orderTemplateMapper;
    @Resource
    GroupPOMapper groupPOMapper;
    @Resource
    OrderService orderService;
    @Resource
    VehicleService vehicleService;
    /**
     * Remote map service; its version comes from the map.service.version property. It is used only
     * by checkMapInfo to confirm that each step's map exists.
     */
    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean insertOrderChainTemplate(OrderChainTemplateVO orderChainTemplateVO) {
        // checkParam returns true when the request is invalid, so true here means reject. The
        // caller gets false rather than an exception.
        if (checkParam(orderChainTemplateVO)){
            return false;
        }
        // True means another template in the same group already has this name, so duplicates are
        // refused.
        if (checkNameExists(orderChainTemplateVO.getOrderChainTemplateName(),orderChainTemplateVO.getGroupId())){
            return false;
        }
        OrderChainTemplate target = new OrderChainTemplate();
        // These view properties are left out of the bean copy. The name is set explicitly below,
        // and the steps are written separately by insertOrdersTemplate.
        String [] ignore = {"orderChainTemplateId","orderChainTemplateName","orders"};
        BeanUtils.copyProperties(orderChainTemplateVO,target,ignore);
        target.setName(orderChainTemplateVO.getOrderChainTemplateName());
        target.setInsertTime(new Date());
        // A null cycle flag is stored as false.
        target.setCycle(orderChainTemplateVO.getCycle() == null ? false:orderChainTemplateVO.getCycle());
        orderChainTemplateMapper.insertSelective(target);
        // Reads the key that insertSelective filled into target. The steps use it as their parent
        // id, so they can only be inserted after the template row.
        Long orderChainTemplateId = target.getId();
        insertOrdersTemplate(orderChainTemplateVO, orderChainTemplateId);
        return true;
    }

    /**
     * Inserts one step row per view, in list order, each pointing at the given template id. Both
     * callers run checkParam first, which guarantees the list is non-null and non-empty.
     */
    private void insertOrdersTemplate(OrderChainTemplateVO orderChainTemplateVO, Long orderChainTemplateId) {
        List<OrderTemplateVO> sourceOrdersTemplateList = orderChainTemplateVO.getOrders();
        sourceOrdersTemplateList.forEach(order -> {
            OrderTemplate orderTemplate = new OrderTemplate();
            // The view's step id is excluded from the copy, so every step is inserted as a new
            // row. On edit this happens after the old rows are deleted.
            BeanUtils.copyProperties(order,orderTemplate,new String []{"orderTemplateId"});
            orderTemplate.setOrderChainTemplateId(orderChainTemplateId);
            orderTemplateMapper.insertSelective(orderTemplate);
        });
    }

    /**
     * Returns true for an invalid request. checkOrderTemplateVO must run first: it catches a null
     * step list, which later checks stream over without a null guard. An empty list passes the
     * first checks and is only rejected by checkOrders, after the group lookup.
     */
    private boolean checkParam(OrderChainTemplateVO orderChainTemplateVO) {

        //校验点位信息
        if (checkOrderTemplateVO(orderChainTemplateVO.getOrders())){
            return true;
        }
        if (checkVehicle(orderChainTemplateVO)){
            return true;
        }
        if (checkMapInfos(orderChainTemplateVO)){
            return true;
        }
        if (checkGroup(orderChainTemplateVO.getGroupId())){
            return true;
        }
        if (checkOrders(orderChainTemplateVO.getOrders())){
            return true;
        }
        return false;
    }

    /**
     * Null is already caught by checkOrderTemplateVO, so in practice this rejects an empty step
     * list.
     */
    private boolean checkOrders(List<OrderTemplateVO> orders) {
        return CollectionUtils.isEmpty(orders);
    }

    /**
     * True if the list is null or any step lacks a map id, an action or an end point id.
     */
    private boolean checkOrderTemplateVO(List<OrderTemplateVO> orders) {
        return null == orders || orders.stream().anyMatch(s -> null == s.getMapId() ||
                null ==s.getAction() || null == s.getEndPointId());
    }

    /**
     * True when no group row matches the id.
     */
    private boolean checkGroup(Long groupId) {
        return null == groupPOMapper.selectByPrimaryKey(groupId);
    }

    /**
     * True means the name is already taken within the group.
     */
    private boolean checkNameExists(String templateName,Long groupId) {
        List<OrderChainTemplate> orderChainTemplates = getOrderChainTemplates(templateName, groupId);
        return !CollectionUtils.isEmpty(orderChainTemplates);
    }

    /**
     * Exact-match query on NAME and GROUP_ID. The name checks in insert, edit and checkName all
     * share it.
     */
    private List<OrderChainTemplate> getOrderChainTemplates(String templateName, Long groupId) {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        criteria.andFieldEqualTo("NAME",templateName);
        criteria.andFieldEqualTo("GROUP_ID",groupId);
        return orderChainTemplateMapper.selectByExample(example);
    }

    /**
     * Makes one remote map lookup per step and stops at the first missing map. For example, with
     * three steps where the second map is unknown, it makes two calls.
     */
    private boolean checkMapInfos(OrderChainTemplateVO orderChainTemplateVO) {
        return orderChainTemplateVO.getOrders().stream().anyMatch(this::checkMapInfo);

    }

    private boolean checkMapInfo(OrderTemplateVO orderTemplateVO) {
        Long mapId = orderTemplateVO.getMapId();
        Map mapInfo = mapInfoApi.getMapInfo(mapId);
        return null == mapInfo;
    }

    /**
     * The worker is optional. A null id passes, but a given id must resolve to a vehicle.
     */
    private boolean checkVehicle(OrderChainTemplateVO orderChainTemplateVO) {
        Long workerId = orderChainTemplateVO.getWorkerId();
        if (null == workerId){
            return false;
        }
        VehiclePO vehicleInfoByPrimary = vehicleService.getVehicleInfoByPrimary(workerId);
        return null == vehicleInfoByPrimary;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean editOrderChainTemplate(OrderChainTemplateVO orderChainTemplateVO) {
        logger.info("[edit orderTemplate] param is [{}]",orderChainTemplateVO);
        if (checkParam(orderChainTemplateVO)){
            return false;
        }
        // The template is located by the id in the view. If no such template exists, the edit
        // returns false.
        OrderChainTemplate orderChainTemplate = orderChainTemplateMapper.selectByPrimaryKey(orderChainTemplateVO.getOrderChainTemplateId());
        if (null == orderChainTemplate){
            return false;
        }
        // On a rename, the new name must be free in the group. If the name is unchanged, the edit
        // fails when any other template shares it. Example: template 7 keeps name A in group 2,
        // and the query returns rows 7 and 9; row 9 is a different id, so the edit returns false.
        if (!orderChainTemplate.getName().equals(orderChainTemplateVO.getOrderChainTemplateName())){
            if (checkNameExists(orderChainTemplateVO.getOrderChainTemplateName(),orderChainTemplateVO.getGroupId())){
                return false;
            }
        }else{
            List<OrderChainTemplate> orderChainTemplates = getOrderChainTemplates(orderChainTemplateVO.getOrderChainTemplateName(), orderChainTemplateVO.getGroupId());
            boolean anyMatch = orderChainTemplates.stream().filter(Objects::nonNull)
                    .anyMatch(s -> !s.getId().equals(orderChainTemplate.getId()));
            if (anyMatch){
                return false;
            }
        }
        String [] ignore = {"orderChainTemplateId","orderChainTemplateName","orders"};
        // Non-ignored view properties overwrite the loaded row. The selective update then writes
        // the row back by primary key.
        BeanUtils.copyProperties(orderChainTemplateVO,orderChainTemplate,ignore);
        orderChainTemplate.setName(orderChainTemplateVO.getOrderChainTemplateName());
        orderChainTemplateMapper.updateByPrimaryKeySelective(orderChainTemplate);
        // checkParam has already rejected empty step lists, so on this path the steps are always
        // replaced.
        if (!CollectionUtils.isEmpty(orderChainTemplateVO.getOrders())){
            Long orderChainTemplateId = orderChainTemplate.getId();
            FilterExample example = new FilterExample();
            example.createCriteria().andFieldEqualTo("ORDER_CHAIN_TEMPLATE_ID",orderChainTemplateId);
            // The old steps are deleted before the new ones are inserted. Both happen in one
            // transaction, so an exception during insertion also rolls back the delete.
            orderTemplateMapper.deleteByExample(example);
            insertOrdersTemplate(orderChainTemplateVO,orderChainTemplateId);
        }

        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteOrderInTemplate(Long orderTemplateId) {
        // Returns false if the step does not exist.
        OrderTemplate orderTemplate = orderTemplateMapper.selectByPrimaryKey(orderTemplateId);
        if (null == orderTemplate){
            return false;
        }
        // The parent id is read before the row is deleted, because it is needed afterwards to
        // count the remaining steps.
        Long orderChainTemplateId = orderTemplate.getOrderChainTemplateId();
        orderTemplateMapper.deleteByPrimaryKey(orderTemplateId);
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldEqualTo("ORDER_CHAIN_TEMPLATE_ID",orderChainTemplateId);
        // Counts the steps left after the delete, inside the same transaction. If none remain, the
        // template is removed too, so this path never leaves a template without steps.
        long count = orderTemplateMapper.countByExample(example);
        if (0 == count){
            // 删除orderChain
            orderChainTemplateMapper.deleteByPrimaryKey(orderChainTemplateId);
        }
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteOrderChainTemplate(List<Long> orderChainTemplateIds) {
        // A null or empty id list deletes nothing and returns false.
        if (CollectionUtils.isEmpty(orderChainTemplateIds)){
            return false;
        }
        FilterExample orderChainTemplateExample = new FilterExample();
        // Deletes the templates by id, then their steps by parent id, in one transaction. Ids with
        // no matching rows are ignored, and the method returns true regardless of how many rows
        // were deleted.
        orderChainTemplateExample.createCriteria().andFieldIn("ID",Lists.newArrayList(orderChainTemplateIds));
        orderChainTemplateMapper.deleteByExample(orderChainTemplateExample);

        FilterExample example = new FilterExample();
        example.createCriteria().andFieldIn("ORDER_CHAIN_TEMPLATE_ID",Lists.newArrayList(orderChainTemplateIds));
        orderTemplateMapper.deleteByExample(example);
        return true;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean enableOrderChainTemplate(Long orderChainTemplateId, Boolean enable) {
        // Returns false for an unknown id. Otherwise the enable value is written as given.
        OrderChainTemplate orderChainTemplate = orderChainTemplateMapper.selectByPrimaryKey(orderChainTemplateId);
        if (null == orderChainTemplate){
            return false;
        }
        orderChainTemplate.setEnable(enable);
        orderChainTemplateMapper.updateByPrimaryKeySelective(orderChainTemplate);
        return true;
    }

    @Override
    public Page<OrderChainTemplateVO> listOrderChainTemplate(Integer pageNum,Integer pageSize,List<Long> groupIds, String fuzzyName) {
        Page<OrderChainTemplateVO> result = new Page();
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // An explicit empty group list yields an empty page without querying. An empty IN list
        // would not match anything anyway. A null group list means no filter on the group.
        if(groupIds!=null&&groupIds.size()==0){
            result.setTotal(0);
            result.setData(Lists.newArrayList());
            return result;
        }
        if(groupIds!=null){
            criteria.andFieldIn("GROUP_ID",Lists.newArrayList(groupIds));
        }
        // Substring match. Any % or _ in fuzzyName is passed into LIKE unchanged.
        if (!StringUtils.isEmpty(fuzzyName)){
            criteria.andFieldLike("NAME","%" + fuzzyName + "%");
        }
        // Both branches return the newest templates first.
        example.setOrderByClause("INSERT_TIME DESC");
        // Pagination applies only when both pageNum and pageSize are given. Otherwise the whole
        // filtered list is returned, with total equal to its size.
        if ((null != pageNum) && (null != pageSize)) {
            PageParam pageParam = new PageParam();
            pageParam.setPageSize(pageSize);
            pageParam.setPageNum(pageNum);
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
            List<OrderChainTemplate> orderChainTemplates = orderChainTemplateMapper.selectByExampleWithRowbounds(example,pageRowBounds);
            List<OrderChainTemplateVO> orderChainTemplateVOList = getOrderChainTemplateVOList(orderChainTemplates);
            // An empty page skips conversion, so the method returns the Page constructed above
            // with neither total nor data set.
            if (!CollectionUtils.isEmpty(orderChainTemplateVOList)){
                result = PaginatorHelper.convertListToPage(orderChainTemplateVOList, pageRowBounds);
            }
        } else {
            List<OrderChainTemplate> orderChainTemplates = orderChainTemplateMapper.selectByExample(example);
            List<OrderChainTemplateVO> orderChainTemplateVOList = getOrderChainTemplateVOList(orderChainTemplates);
            result.setTotal(orderChainTemplateVOList.size());
            result.setData(orderChainTemplateVOList);
        }
        return result;
    }

    /**
     * Loads the steps of all the given templates in one query and groups them by parent id. This
     * replaces one query per template. A template with no step rows gets null orders, whereas
     * getOrderChainTemplateVO gives an empty list.
     */
    private List<OrderChainTemplateVO> getOrderChainTemplateVOList(List<OrderChainTemplate> orderChainTemplates) {
        if (CollectionUtils.isEmpty(orderChainTemplates)){
            return Lists.newArrayList();
        }
        List<Long> ids = orderChainTemplates.stream().map(OrderChainTemplate::getId).collect(Collectors.toList());
        FilterExample orderExample = new FilterExample();
        orderExample.createCriteria().andFieldIn("ORDER_CHAIN_TEMPLATE_ID",Lists.newArrayList(ids));
        List<OrderTemplate> orderTemplates = orderTemplateMapper.selectByExample(orderExample);
        java.util.Map<Long, List<OrderTemplateVO>> orderTemplateVOMap = orderTemplates.stream().map(order -> {
            OrderTemplateVO orderTemplateVO = new OrderTemplateVO();
            // The row's id does not carry over to the view by name, so it is set as
            // orderTemplateId instead.
            BeanUtils.copyProperties(order, orderTemplateVO,"id");
            orderTemplateVO.setOrderTemplateId(order.getId());
            return orderTemplateVO;
        }).collect(Collectors.groupingBy(OrderTemplateVO::getOrderChainTemplateId));
        // Id and name are re-exposed under the view's own names; insertTime is not returned.
        String [] ignore = {"id","name","insertTime"};
        List<OrderChainTemplateVO> orderChainTemplateVOS = orderChainTemplates.stream().map(s -> {
            OrderChainTemplateVO orderChainTemplateVO = new OrderChainTemplateVO();
            BeanUtils.copyProperties(s, orderChainTemplateVO, ignore);
            Long orderChainTemplateId = s.getId();
            orderChainTemplateVO.setOrderChainTemplateId(orderChainTemplateId);
            orderChainTemplateVO.setOrderChainTemplateName(s.getName());
            orderChainTemplateVO.setOrders(orderTemplateVOMap.get(s.getId()));
            return orderChainTemplateVO;
        }).collect(Collectors.toList());
        return orderChainTemplateVOS;
    }

    /**
     * Converts a single template and queries its steps by template id. A template with no steps
     * gets an empty list.
     */
    private OrderChainTemplateVO getOrderChainTemplateVO(OrderChainTemplate orderChainTemplate) {
        OrderChainTemplateVO orderChainTemplateVO = new OrderChainTemplateVO();
        String [] ignore = {"id","name","insertTime"};
        BeanUtils.copyProperties(orderChainTemplate, orderChainTemplateVO, ignore);
        Long orderChainTemplateId = orderChainTemplate.getId();
        orderChainTemplateVO.setOrderChainTemplateId(orderChainTemplateId);
        orderChainTemplateVO.setOrderChainTemplateName(orderChainTemplate.getName());

        FilterExample orderExample = new FilterExample();
        orderExample.createCriteria().andFieldEqualTo("ORDER_CHAIN_TEMPLATE_ID",orderChainTemplateId);
        List<OrderTemplate> orderTemplates = orderTemplateMapper.selectByExample(orderExample);
        List<OrderTemplateVO> orderTemplateVOList = orderTemplates.stream().map(order -> {
            OrderTemplateVO orderTemplateVO = new OrderTemplateVO();
            BeanUtils.copyProperties(order, orderTemplateVO,"id");
            orderTemplateVO.setOrderTemplateId(order.getId());
            return orderTemplateVO;
        }).collect(Collectors.toList());
        orderChainTemplateVO.setOrders(orderTemplateVOList);
        return orderChainTemplateVO;
    }

    @Override
    public List<OrderChainTemplateGroupVO> listOrderChainTemplateByGroupId() {
        FilterExample filterExample = new FilterExample();
        // The empty example selects every template, with no filter or paging.
        List<OrderChainTemplate> orderChainTemplates = orderChainTemplateMapper.selectByExample(filterExample);

        // Groups templates by group id, each group listing its templates' ids and names.
        // Collectors.groupingBy rejects a null key, so every row needs a group id. The order of
        // the groups is not defined.
        return orderChainTemplates.stream().
                collect(Collectors.collectingAndThen(Collectors.groupingBy(OrderChainTemplate::getGroupId, Collectors.mapping((s) -> {
                    OrderChainTemplateNameVO orderChainTemplateNameVO = new OrderChainTemplateNameVO();
                    orderChainTemplateNameVO.setOrderChainTemplateId(s.getId());
                    orderChainTemplateNameVO.setOrderChainTemplateName(s.getName());
                    return orderChainTemplateNameVO;
                }, Collectors.toList())),
                        r -> r.entrySet().stream().map((s) -> {
                            OrderChainTemplateGroupVO orderChainTemplateGroupVO = new OrderChainTemplateGroupVO();
                            orderChainTemplateGroupVO.setGroupId(s.getKey());
                            orderChainTemplateGroupVO.setNameList(s.getValue());
                            return orderChainTemplateGroupVO;
                        }).collect(Collectors.toList())));
    }

    @Override
    public OrderChainTemplateVO getOrderChainTemplateDetail(Long id) {
        OrderChainTemplate orderChainTemplate = orderChainTemplateMapper.selectByPrimaryKey(id);
        if (null == orderChainTemplate){
            // Returns null when no template has this id.
            return null;
        }
        return getOrderChainTemplateVO(orderChainTemplate);
    }

    @Override
    public Boolean checkName(Long groupId, String templateName) {
        // Inverts checkNameExists: true means the name is free in the group.
        return !checkNameExists(templateName,groupId);
    }

    @Override
    public boolean checkOrderChainTemplate(String fullName, Long domainId, Long groupId) {
        FilterExample filterExample = new FilterExample();
        filterExample.createCriteria().andFieldEqualTo("NAME",fullName)
                .andFieldEqualTo("DOMAIN_ID",domainId)
                .andFieldEqualTo("GROUP_ID",groupId)
                .andFieldEqualTo("ENABLE",false);
        List<OrderChainTemplate> orderChainTemplates = orderChainTemplateMapper.selectByExample(filterExample);
        // True unless exactly one disabled template matches this name, domain and group. Zero
        // matches or several matches both return true.
        if (orderChainTemplates.size() != 1){
            return true;
        }
        OrderChainTemplate orderChainTemplate = orderChainTemplates.get(0);
        // A template marked as repeatable also returns true.
        if (orderChainTemplate.getRepeatFlag()){
            return true;
        }
        // Clears the earlier criteria so the same example can be reused for the order-chain query.
        filterExample.clear();
        filterExample.createCriteria().andFieldEqualTo("NAME",fullName)
                .andFieldEqualTo("DOMAIN_ID",domainId)
                .andFieldEqualTo("GROUP_ID",groupId)
                .andFieldIn("STATUS",Lists.newArrayList(OrderChainStateEnum.WAITING.ordinal(), OrderChainStateEnum.EXECUTING.ordinal()));
        List<OrderChainPO> orderChainPOS = orderService.getOrderChainByExample(filterExample);
        // False only when exactly one disabled, non-repeatable template matches and a chain with
        // the same name, domain and group is waiting or executing. Any other case returns true.
        if (orderChainPOS.size()==0){
            return true;
        }
        return false;
    }

}
