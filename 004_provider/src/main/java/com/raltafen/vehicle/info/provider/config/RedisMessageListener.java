/*
 * Handles Redis key-expiry events and runs work chosen by the key's prefix, reading each key as
 * prefix:id. When lanxin.warn.push is true, an expired warn_message_notify key publishes the
 * message stored through setElement if the warn log is still open. An expired rest_warn_message
 * key posts a newly built warn message for the vehicle to a configured URL. An order_trigger key
 * starts dispatch for its id whatever the push setting is.
 */
package com.raltafen.vehicle.info.provider.config;

import com.alibaba.fastjson.JSON;
import com.raltafen.vehicle.info.model.po.VehicleWarnLog;
import com.raltafen.vehicle.info.model.vo.WarnLogMessageVO;
import com.raltafen.vehicle.info.provider.facade.observer.VehicleWarnTempObserver;
import com.raltafen.vehicle.info.provider.service.OrderService;
import com.raltafen.vehicle.info.provider.service.dispatch.DispatchService;
import com.raltafen.vehicle.info.provider.service.vehiclelog.VehicleWarnLogService;
import com.raltafen.vehicle.info.provider.service.warnlog.MessagePublisher;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class RedisMessageListener implements MessageListener, ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Value("${lanxin.warn.push}")
    private boolean WARN_PUSH;

    @Resource
    private RestTemplate restTemplate;

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisMessageListener.class);

    private static final String REGEX = ":";

    @Resource
    private VehicleWarnLogService warnLogService;

    @Resource
    private VehicleWarnTempObserver warnTempObserver;

    /**
     * Keyed by warn log id, and held only in this process's memory. An entry is removed when its
     * warn_message_notify key expires, whether or not anything was sent.
     */
    private Map<Long, Object> warnLogMessageContainer = new ConcurrentHashMap<>();

    @Resource
    DispatchService dispatchService;

    @Resource
    OrderService orderService;

    public void onMessage(Message message, byte[] pattern) {
        // The message body is the name of the expired key, decoded with the platform default
        // charset.
        String body = new String(message.getBody());
        LOGGER.debug("<----------------------------->  receive message is {}", body);
        consume(body);
    }

    @Value("${lanxin.warn.message.url}")
    private String URL;

    /**
     * redis中保存的过期key 样例： 自定义前缀:唯一标识
     * warn_message_notify:warnlogid
     */
    @SuppressWarnings("Duplicates")
    private void consume(String expireKey) {
        // For warn_message_notify:17 the prefix is warn_message_notify and split[1] is 17. A
        // matched prefix needs an id part that parses as a long, or the array access or
        // Long.valueOf throws.
        String[] split = expireKey.split(REGEX);
        //key的前缀，不同前缀可用于不同的业务判断
        String prefix = split[0];
        // 不同前缀，处理不同业务
        if (WARN_PUSH) {
            if ("warn_message_notify".equals(prefix)) {
                String warnLogIdSource = split[1];
                LOGGER.info("expire key about warn message is {}", expireKey);
                Long warnLogId = Long.valueOf(warnLogIdSource);
                VehicleWarnLog warnLogById = warnLogService.getWarnLogById(warnLogId);
                if (null != warnLogById) {
                    // 未关闭，则发送消息
                    Date closeTime = warnLogById.getCloseTime();
                    if (null == closeTime) {
                        Object elementFromContainer = getElementFromContainer(warnLogId);
                        try {
                            // MessagePublisher is looked up from the context on each use. A
                            // failure in the lookup or in publish is only logged, so the map entry
                            // is still removed afterwards.
                            MessagePublisher messagePublisher = applicationContext.getBean(MessagePublisher.class);
                            messagePublisher.publish(JSON.toJSON(elementFromContainer));
                        } catch (Exception e) {
                            LOGGER.warn(e.getLocalizedMessage());
                        }
                    }
                }
                // 从容器里清除
                removeElement(warnLogId);
            }

            if ("rest_warn_message".equals(prefix)) {
                String vehicleIdSource = split[1];
                // The message comes from warnTempObserver, and only its vehicle id is set here
                // before it is posted.
                WarnLogMessageVO warnLogMessageVO = warnTempObserver.buildMessage();
                Long vehicleId = Long.valueOf(vehicleIdSource);
                warnLogMessageVO.setVehicleId(vehicleId);
                URI uri = null;
                try {
                    uri = new URI(URL);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                // The response body is read as a String and ignored; an error response makes
                // RestTemplate throw out of consume.
                restTemplate.postForEntity(uri, warnLogMessageVO, String.class);
            }

        }
        //订单触发任务事件
        if("order_trigger".equals(prefix)){
            String domainId = split[1];
            // For order_trigger:5, dispatch is called with 5.
            dispatchService.dispatch(Long.valueOf(domainId));
        }
    }

    private Object getElementFromContainer(Long warnLogId) {
        return warnLogMessageContainer.get(warnLogId);
    }

    /**
     * Public so that other beans can store the message to send when the matching
     * warn_message_notify key expires; a second call for the same id replaces the first message.
     */
    public void setElement(Long warnLogId, Object message) {
        warnLogMessageContainer.put(warnLogId, message);
    }

    private void removeElement(Long warnLogId) {
        warnLogMessageContainer.remove(warnLogId);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }
}
