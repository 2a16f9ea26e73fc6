/*
 * Builds a warning notification for one vehicle warning log and hands it off. pushWarnLog fills a
 * WarnLogMessageVO from the log, the configured company sign, a remote map lookup, and the
 * caller's vehicle name and description. It then writes one Redis key per log record, whose
 * lifetime is the threshold time of the matching warning definition. Finally it registers the
 * message with RedisMessageListener under the log id. A failed assertion anywhere along this path
 * throws before the listener is called.
 */
package com.raltafen.vehicle.info.provider.service.warnlog;

import com.alibaba.dubbo.config.annotation.Reference;
import com.raltafen.common.utils.date.DateUtil;
import com.raltafen.map.info.api.MapInfoApi;
import com.raltafen.map.info.model.Map;
import com.raltafen.vehicle.info.model.po.VehicleWarnList;
import com.raltafen.vehicle.info.model.po.VehicleWarnLog;
import com.raltafen.vehicle.info.model.vo.WarnLogMessageVO;
import com.raltafen.vehicle.info.provider.config.RedisMessageListener;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleWarnLogService;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * 模块描述：车辆异常信息精准推送
 *
 */
@Service
@ConditionalOnProperty(value = "lanxin.warn.push", havingValue = "true")
public class VehicleWarnLogNotifyServiceImpl implements VehicleWarnLogNotifyService {

    @Resource
    private RedisTemplate<String, String> redisTemplate;

    /**
     * Remote Dubbo reference, versioned by the map.service.version property, used only to resolve
     * the map name.
     */
    @Reference(version = "${map.service.version}")
    private MapInfoApi mapInfoApi;

    /**
     * Copied unchanged into every message built here.
     */
    @Value("${lanxin.company.sign}")
    private String companySign;

    @Autowired
    private RedisMessageListener redisMessageListener;

    @Resource
    private VehicleWarnLogService warnLogService;

    @Override
    public void pushWarnLog(VehicleWarnLog warnLog, String vehicleName, String message, Long warnId) {
        // Spring Assert throws IllegalArgumentException on null, so a missing log or warning id
        // stops the push before any Redis write.
        Assert.notNull(warnLog, "异常原始信息不能为空");
        Assert.notNull(warnId, "异常原始信息不能为空");

        WarnLogMessageVO warnLogMessageVO = new WarnLogMessageVO();
        warnLogMessageVO.setWarnId(warnId);
        warnLogMessageVO.setCompanySign(companySign);

        //设置公共属性
        buildCommonMessage(warnLog, warnLogMessageVO);

        //设置地图信息
        setMapInfo(warnLog.getMapId(), warnLogMessageVO);

        //设置车辆名称
        warnLogMessageVO.setVehicleName(vehicleName);

        //设置异常信息
        warnLogMessageVO.setWarnDescription(message);

        //有效的主键id
        Long warnLogId = warnLog.getId();
        // Checked only after the map lookup has already run, but still before the Redis key and
        // the listener call, so a log without a primary key reaches neither.
        Assert.notNull(warnLogId, "异常日志记录主键缺失");

        setWarnKeyToRedis(warnId, warnLogId);

        redisMessageListener.setElement(warnLogId, warnLogMessageVO);
    }

    /**
     * 设置key 并设定存在时间
     *
     * @param warnId
     * @param warnLogId
     */
    private void setWarnKeyToRedis(Long warnId, Long warnLogId) {
        // One key per log record, e.g. warnLogId 42 gives "warn_message_notify:42"; this method
        // only sets its lifetime, so the key is written together with it.
        String warnMessageKey = "warn_message_notify:" + warnLogId;

        // 设置超时时间
        VehicleWarnList warnList = warnLogService.getVehicleWarnByWarnId(warnId);
        Assert.notNull(warnList, "异常阈值时间信息缺失");

        // The lifetime is warnTime read as seconds and truncated to int; for example, warnTime 300
        // makes the key expire 300 seconds after the push. Pushing the same log again overwrites
        // the key and restarts that lifetime.
        redisTemplate.opsForValue().set(warnMessageKey, "", warnList.getWarnTime().intValue(), TimeUnit.SECONDS);
    }

    /**
     * 构造地图信息
     * @param mapId
     * @param warnLogMessageVO
     */
    private void setMapInfo(Long mapId, WarnLogMessageVO warnLogMessageVO) {
        Assert.notNull(mapId, "地图主键不存在");
        warnLogMessageVO.setMapId(mapId);

        Map mapInfo = mapInfoApi.getMapInfo(mapId);
        // A null result still leaves the map id set and substitutes a fixed placeholder name
        // instead of failing.
        warnLogMessageVO.setMapName(null != mapInfo ? mapInfo.getName() : "暂无地图信息");
    }

    /**
     * 构造公共属性
     * @param warnLog
     * @param warnLogMessageVO
     */
    private void buildCommonMessage(VehicleWarnLog warnLog, WarnLogMessageVO warnLogMessageVO) {
        warnLogMessageVO.setOrderChainId(warnLog.getOrderChainId());
        warnLogMessageVO.setPoint(warnLog.getPoint());
        warnLogMessageVO.setStartTime(DateUtil.formatToTheSecond(warnLog.getStartTime()));
        warnLogMessageVO.setVehicleId(warnLog.getVehicleId());
    }

}
