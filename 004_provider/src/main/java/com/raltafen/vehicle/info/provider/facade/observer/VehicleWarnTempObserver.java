/*
 * Tracks each vehicle's entry into and exit from the TRAFFIC_REQUIRE status by comparing the old
 * and new records it is handed. On entry it writes an empty Redis value under a per-vehicle key
 * with a 20-minute expiry, and on exit it deletes that key. While the vehicle stays in that status
 * the key exists, unless it has expired first. buildMessage separately assembles a fixed warning
 * message stamped with the current time and the configured company sign.
 */
package com.raltafen.vehicle.info.provider.facade.observer;

import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.bo.VehicleBO;
import com.raltafen.vehicle.info.model.vo.WarnLogMessageVO;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class VehicleWarnTempObserver implements Observer<VehicleBO> {
    private Logger logger = LoggerFactory.getLogger(VehicleWarnTempObserver.class);
    /**
     * 过期时间
     */
    private static final Long SECONDS = 20 * 60L;
    /**
     * 提示消息标识前缀
     */
    public static final String REST_SEND_MESSAGE_PREFIX = "rest_warn_message";

    /**
     * Filled from configuration at startup and copied into every message that buildMessage
     * creates.
     */
    @Value("${lanxin.company.sign}")
    private String companySign;

    /**
     * Creates a new object on each call. Every field is fixed except the start time and the
     * company sign, and the start time is the current local time in "yyyy-MM-dd HH:mm:ss" form.
     */
    public WarnLogMessageVO buildMessage() {
        WarnLogMessageVO warnLogMessageVO = new WarnLogMessageVO();
        warnLogMessageVO.setWarnId(9999L);
        warnLogMessageVO.setPoint("");
        warnLogMessageVO.setOrderChainId(9999L);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        warnLogMessageVO.setStartTime(formatter.format(LocalDateTime.now()));
        warnLogMessageVO.setCompanySign(companySign);
        warnLogMessageVO.setMapId(1L);
        warnLogMessageVO.setMapName("交管测试地图");
        warnLogMessageVO.setVehicleName("测试车辆");
        warnLogMessageVO.setWarnDescription("交管测试出现异常");
        return warnLogMessageVO;
    }

    @Resource
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public void update(VehicleBO oldRecord,VehicleBO newRecord) {
        VehicleStatusEnum oleStatus = oldRecord.getDto().getStatus();
        VehicleStatusEnum newStatus = newRecord.getDto().getStatus();
        long orderChainId = oldRecord.getDto().getOrderChainId();
        Long vehicleId = oldRecord.getPo().getId();
        if (intoTraffic(oleStatus, newStatus)) {
            logger.info("the vehicle {} into traffic status and orderChainId is {}",vehicleId,orderChainId);
            // Entering again after an exit writes the key afresh, with a new 20-minute lifetime.
            redisTemplate.opsForValue().set(REST_SEND_MESSAGE_PREFIX + ":" + vehicleId, "", SECONDS, TimeUnit.SECONDS);
        }
        if (outTraffic(oleStatus, newStatus)) {
            logger.info("the vehicle {} out traffic status and orderChainId is {}",vehicleId,orderChainId);
            // Deleting a key that has already expired has no effect in Redis.
            redisTemplate.delete(REST_SEND_MESSAGE_PREFIX + ":" + vehicleId);
        }
    }

    private boolean intoTraffic(VehicleStatusEnum oldStatus, VehicleStatusEnum newStatus) {
        // True only on the transition itself. A null old status counts as "not TRAFFIC_REQUIRE".
        return (oldStatus != VehicleStatusEnum.TRAFFIC_REQUIRE && newStatus == VehicleStatusEnum.TRAFFIC_REQUIRE);
    }

    private boolean outTraffic(VehicleStatusEnum oldStatus, VehicleStatusEnum newStatus) {
        return (oldStatus == VehicleStatusEnum.TRAFFIC_REQUIRE && newStatus != VehicleStatusEnum.TRAFFIC_REQUIRE);
    }
}
