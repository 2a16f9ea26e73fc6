/*
 * Records, closes and summarizes vehicle warning events using two tables: a catalog of warning
 * definitions and a log of warning occurrences. At startup the enabled definitions are cached in a
 * static list, and the statistics method checks that list before doing any work. addVehicleWarnLog
 * turns a reported warnId into its definition, skips it when an open log for the same vehicle and
 * definition exists, and otherwise inserts an open log and may push a notification.
 * closeVehicleWarnLog marks every open log of a vehicle as closed, and the query methods read the
 * log table through filter examples.
 */
package com.raltafen.vehicle.info.provider.service.vehiclelog;

import com.alibaba.dubbo.config.annotation.Reference;
import com.github.pagehelper.PageRowBounds;
import com.google.common.collect.Lists;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Spot;
import com.raltafen.vehicle.info.dal.dao.VehicleWarnListMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleWarnLogMapper;
import com.raltafen.vehicle.info.dal.dao.custom.VehicleWarnLogCustomMapper;
import com.raltafen.vehicle.info.model.WarnLogCountOfVehicle;
import com.raltafen.vehicle.info.model.WarnlogCountModel;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.po.VehicleWarnList;
import com.raltafen.vehicle.info.model.po.VehicleWarnLog;
import com.raltafen.vehicle.info.model.po.VehicleWarnLogExt;
import com.raltafen.vehicle.info.model.vo.VehicleWarnLogVO;
import com.raltafen.vehicle.info.provider.service.warnlog.VehicleWarnLogNotifyServiceImpl;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class VehicleWarnLogServiceImpl  implements  VehicleWarnLogService,InitializingBean {

    @Resource
    private VehicleWarnListMapper vehicleWarnListMapper;

    @Resource
    VehicleWarnLogMapper vehicleWarnLogMapper;

    @Resource
    VehicleWarnLogCustomMapper vehicleWarnLogCustomMapper;

    @Autowired
    private ApplicationContext context;

    /**
     * When true, addVehicleWarnLog looks up the notify service and pushes each new log right after
     * the insert attempt.
     */
    @Value("${lanxin.warn.push}")
    private boolean push;

    /**
     * Static and shared by every instance of this class, filled once in afterPropertiesSet;
     * getWarnList hands out this same mutable list rather than a copy.
     */
    private final static List<VehicleWarnList> warnList = new ArrayList<>();

    @Reference(version = "${map.service.version}")
    MapInfoApi mapInfoApi;
    private Logger logger = LoggerFactory.getLogger(VehicleWarnLogService.class);
    @Override
    public void afterPropertiesSet() throws Exception {
        // Runs after injection, so the mapper is ready; only definitions with ENABLE true are
        // cached, and later changes to the catalog are not reflected here.
        FilterExample  example =new FilterExample();
        example.createCriteria().andFieldEqualTo("ENABLE",true);
        List<VehicleWarnList> vehicleWarnLists =vehicleWarnListMapper.selectByExample(example);
        warnList.addAll(vehicleWarnLists);
    }

    @Override
    public List<VehicleWarnList> getWarnList() {
        return warnList;
    }

    @Override
    public List<VehicleWarnLog> getUnCloseLogByVehicle(Long vehicleId,Long warnListId)
    {
        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // A log counts as open when WARN_STATE and WARN_TYPE are both 0, which are the values
        // addVehicleWarnLog writes on insert; closing sets WARN_STATE to 1, so closed rows drop
        // out of this query.
        criteria.andFieldEqualTo("WARN_STATE",0);
        criteria.andFieldEqualTo("WARN_TYPE",0);
        criteria.andFieldEqualTo("VEHICLE_ID",vehicleId);
        // A null warnListId means open logs of every definition are returned, which is how
        // closeVehicleWarnLog uses it.
        if (warnListId!=null){
            criteria.andFieldEqualTo("WARN_LIST_ID",warnListId);
        }
        return vehicleWarnLogMapper.selectByExample(example);
    }

    /**
     * 从VEHICLE_WARN_LOG表中分页获取数据
     * @param vo 查询条件
     * @return Page<VehicleWarnLogExt>
     */
    @Override
    public Page<VehicleWarnLogExt> getVehicleWarnLogExtPage(VehicleWarnLogVO vo) {

        FilterExample example = new FilterExample();
        FilterExample.Criteria criteria = example.createCriteria();
        // Columns are qualified with the table name because the custom mapper's query returns
        // extended rows, so unqualified names could be ambiguous.
        if (vo.getVehicleId() != null){
            criteria.andFieldEqualTo("vehicle_warn_log.VEHICLE_ID",vo.getVehicleId());
        }

        // The start-time range applies only when both bounds are non-empty; a single bound is
        // ignored rather than used as an open range.
        if (!StringUtils.isEmpty(vo.getBeginStartTime()) && !StringUtils.isEmpty(vo.getEndStartTime())){
            criteria.andFieldBetween("vehicle_warn_log.START_TIME",vo.getBeginStartTime(),vo.getEndStartTime());
        }
        if(vo.getWarnListId()!=null){
            criteria.andFieldEqualTo("vehicle_warn_log.WARN_LIST_ID",vo.getWarnListId());
        }
        if(vo.getWarnState()!=null){
            criteria.andFieldEqualTo("vehicle_warn_log.WARN_STATE",vo.getWarnState());
        }
        if(vo.getWarnType()!=null){
            criteria.andFieldEqualTo("vehicle_warn_log.WARN_TYPE",vo.getWarnType());
        }

        example.setOrderByClause("ID DESC");
        Page<VehicleWarnLogExt> page;
        // Paging happens only when both pageNum and pageSize are given; otherwise every matching
        // row is returned and the total is just the list size.
        if (vo.getPageNum() != null && vo.getPageSize() != null){
            PageParam pageParam = new PageParam();
            pageParam.setPageNum(vo.getPageNum());
            pageParam.setPageSize(vo.getPageSize());
            PageRowBounds pageRowBounds = PaginatorHelper.makePageRowBounds(pageParam);
            List<VehicleWarnLogExt> warnLogExts = vehicleWarnLogCustomMapper.selectVehicleWarnLogExtListWithRowbounds(example,pageRowBounds);
            page = PaginatorHelper.convertListToPage(warnLogExts, pageRowBounds);
        }else{
            List<VehicleWarnLogExt> warnLogExts = vehicleWarnLogCustomMapper.selectVehicleWarnLogExtList(example);
            page = new Page<>();
            page.setTotal(warnLogExts.size());
            page.setData(warnLogExts);
        }
        return page;
    }


    /**
     * 根据warnId，从VEHICLE_WARN_LIST表中查询异常原始信息
     * @param warnId
     * @return VehicleWarnList
     */
    @Override
    public VehicleWarnList getVehicleWarnByWarnId(Long warnId) {
        FilterExample  example =new FilterExample();
        example.createCriteria().andFieldEqualTo("WARN_ID",warnId);
        List<VehicleWarnList> vehicleWarnLists = vehicleWarnListMapper.selectByExample(example);
        // Throws instead of returning null when nothing matches; when several rows share the
        // warnId, the first one returned is used.
        if(CollectionUtils.isEmpty(vehicleWarnLists)){
            throw new RuntimeException("根据warnId找不到对应的异常原始信息");
        }
        return vehicleWarnLists.get(0);
    }

    @Override
    public boolean addVehicleWarnLog(VehicleBO vehicleBO){
        long warnId = vehicleBO.getDto().getWarnId();
        VehicleWarnList vehicleWarn = getVehicleWarnByWarnId(warnId);
        if(vehicleWarn!=null){
            Long vehicleId = vehicleBO.getPo().getId();
            // Prevents duplicates: a warning reported again while its earlier log is still open
            // returns false without inserting.
            List<VehicleWarnLog> oldVehicleWarnLog = getUnCloseLogByVehicle(vehicleId,vehicleWarn.getId());
            if(!CollectionUtils.isEmpty(oldVehicleWarnLog)){
                logger.info("this vehicle["+vehicleId+"] warn["+vehicleWarn.getWarnId()+"] already keep before");
                // 第一次上报已经做了插入，故此处无需再向数据库插入数据
                return  false;
            }

            VehicleWarnLog warnLog = new VehicleWarnLog();
            warnLog.setWarnListId(vehicleWarn.getId());

            long mapId = vehicleBO.getDto().getMapId();
            warnLog.setMapId(mapId);
            // Formats with two decimals, e.g. x=3.456 and y=7.1 give "3.46,7.10"; String.format
            // uses the default locale, so the decimal mark follows it.
            warnLog.setPos(String.format("%.2f", vehicleBO.getDto().getX())+","+String.format("%.2f", vehicleBO.getDto().getY()));

            long orderChainId = vehicleBO.getDto().getOrderChainId();
            warnLog.setOrderChainId(orderChainId);

            // The previous point is preferred, and the next point is used only when the previous
            // one is empty.
            String point = StringUtils.isEmpty(vehicleBO.getDto().getPrePoint())?vehicleBO.getDto().getNextPoint():vehicleBO.getDto().getPrePoint();
            // A mapId of 0 is treated as no map, so no remote spot lookup is made and point stays
            // unset.
            if (0L != mapId && !StringUtils.isEmpty(point)){
                Spot spot = mapInfoApi.getSpotByCode(mapId, point);
                if(spot != null){
                    // Stores the spot alias, falling back to its code when the alias is empty.
                    warnLog.setPoint(StringUtils.isEmpty(spot.getAlias()) ? spot.getCode() : spot.getAlias());
                }
            }

            warnLog.setWarnState(0);
            warnLog.setVehicleId(vehicleId);
            Date startTime = new Date();
            warnLog.setStartTime(startTime);
            warnLog.setWarnType(0);
            String vehicleName = vehicleBO.getPo().getName();
            String warnName = vehicleWarn.getWarnName();
            // The mapper returns the affected row count, so success means exactly one row; the
            // push below runs whatever that result is.
            boolean inserted = vehicleWarnLogMapper.insert(warnLog)==1;
            if(push){
                // The notify service is fetched from the context at call time instead of being
                // injected.
                context.getBean(VehicleWarnLogNotifyServiceImpl.class).pushWarnLog(warnLog,vehicleName,warnName,warnId);
            }
            return inserted;
        }
        return true;
    }

    @Override
    public boolean closeVehicleWarnLog(VehicleBO vehicleBO) {
            // Closes open logs of all definitions for this vehicle; each row gets its own close
            // time and is written back whole by primary key, and the method returns true even when
            // nothing was open.
            List<VehicleWarnLog> list = getUnCloseLogByVehicle(vehicleBO.getPo().getId(),null);

            if (!CollectionUtils.isEmpty(list)){
                for (VehicleWarnLog warnLog: list) {
                    warnLog.setCloseTime(new Date());
                    warnLog.setWarnState(1);
                    vehicleWarnLogMapper.updateByPrimaryKey(warnLog);
                }
            }
            return true;
    }

    /**
     * 根据所传参数，统计每个小车每种异常的发生次数
     * @param startTime
     * @param endTime
     * @param vehicleIdList
     * @return List<WarnlogCountModel>
     */
    @Override
    public List<WarnlogCountModel> getWarnStatistical(String startTime,String endTime,List<Long> vehicleIdList) {
        List<WarnlogCountModel> list = Lists.newArrayList();
        // With no enabled definitions cached at startup, an empty list is returned without
        // querying.
        if(!CollectionUtils.isEmpty(warnList)){

            //我们需要得到每一个异常的其中一个的id，以及异常的名称
            //每个异常的所有信息
            FilterExample exampleSum = new FilterExample();
            FilterExample.Criteria criteriaSum = exampleSum.createCriteria();
            // No state or type filter is applied, so both open and closed logs in the range are
            // counted.
            criteriaSum.andFieldBetween("START_TIME",startTime,endTime);
            criteriaSum.andFieldIn("VEHICLE_ID",vehicleIdList);
            List<VehicleWarnLog> vehicleWarnLogsSum = vehicleWarnLogMapper.selectByExample(exampleSum);
            if(CollectionUtils.isEmpty(vehicleWarnLogsSum)){
                return list;
            }
            // The denominator includes logs whose definition lookup fails below, so those logs
            // lower every percentage without getting a row of their own.
            long countSum = vehicleWarnLogsSum.size();

            //将查询出的数据，按照warnListId，分成多个list
            Map<Long,List<VehicleWarnLog>> mapListByWarn = vehicleWarnLogsSum.stream().collect(Collectors.groupingBy(VehicleWarnLog::getWarnListId, Collectors.toList()));

            mapListByWarn.forEach((warnListId,warnLogs)->{
                // One primary-key query per distinct warnListId; definitions are read from the
                // table, not from the cached enabled list.
                VehicleWarnList vehicleWarnList = vehicleWarnListMapper.selectByPrimaryKey(warnListId);
                if (vehicleWarnList==null){
                    return;
                }
                //不同异常的集合
                WarnlogCountModel model = new WarnlogCountModel();
                List<WarnLogCountOfVehicle> warnLogCountOfVehicleList =  Lists.newArrayList();
                model.setId(vehicleWarnList.getId());
                model.setWarnName(vehicleWarnList.getWarnName());
                model.setCount((long) warnLogs.size());

                Map<Long,List<VehicleWarnLog>> mapListByVehicle = warnLogs.stream().collect(Collectors.groupingBy(VehicleWarnLog::getVehicleId, Collectors.toList()));
                mapListByVehicle.forEach((vehicleId,vehicleWarnLogs)->{
                    //单个车次的多次异常
                    WarnLogCountOfVehicle  warnLogCountOfVehicle = new WarnLogCountOfVehicle();
                    warnLogCountOfVehicle.setId(vehicleId);
                    warnLogCountOfVehicle.setCount((long) vehicleWarnLogs.size());
                    warnLogCountOfVehicleList.add(warnLogCountOfVehicle);
                });

                model.setWarnLogCountOfVehicleList(warnLogCountOfVehicleList);
                list.add(model);
            });

            // Sorts using WarnlogCountModel's own ordering, and that order determines how the
            // running total below accumulates.
            Collections.sort(list);

            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(1);//百分占比小数点后保留1位
            // Running total over the sorted list, so percentageSum is the cumulative share up to
            // and including each model.
            Long countAccumulate = 0L;

            for(WarnlogCountModel model : list) {
                countAccumulate += model.getCount();

                // E.g. countSum 8 with counts 5, 2, 1 in sorted order gives percentages 62.5, 25
                // and 12.5 and cumulative 62.5, 87.5 and 100; 1 of 3 shows as 33.3 because at most
                // one fraction digit is kept.
                String percentage = numberFormat.format((float) model.getCount() / (float) countSum*100);
                String percentageSum = numberFormat.format((float) countAccumulate / (float) countSum*100);

                model.setPercentage(percentage);
                model.setPercentageSum(percentageSum);
            }
        }
        return list;
    }

    @Override
    public VehicleWarnLog getWarnLogById(Long warnLogId) {
        return vehicleWarnLogMapper.selectByPrimaryKey(warnLogId);
    }
}
