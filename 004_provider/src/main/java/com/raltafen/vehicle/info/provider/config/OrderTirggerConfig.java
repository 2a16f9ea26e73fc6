/*
 * Holds the order route diffusion settings: timeout, diffusion frequency, initial maximum radius
 * and a time coefficient. After Spring has injected the resource, afterPropertiesSet reads
 * order-route-diffusion.json as JSON and loads the four values through updateConfiguration. That
 * method is public, so it can also replace the values at runtime. The getters return whatever was
 * loaded last.
 */
package com.raltafen.vehicle.info.provider.config;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.common.utils.json.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
public class OrderTirggerConfig implements InitializingBean {

    //订单超时时间
    private long timeOut;

    //扩散频率
    private int diffusionFrequency;

    //初始最大扩散半径
    private double initMaxRouteLength;

    //时间系数 路程较近时所需要的时间
    private double timeCoefficient;

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The value is a literal resource location, not a placeholder, so Spring resolves the file
     * itself into a Resource.
     */
    @Value("order-route-diffusion.json")
    private Resource resourceConfig;

    public long getTimeOut() {
        return timeOut;
    }

    public int getDiffusionFrequency() {
        return diffusionFrequency;
    }

    public double getInitMaxRouteLength() {
        return initMaxRouteLength;
    }

    public double getTimeCoefficient() {
        return timeCoefficient;
    }

    @Override
    public void afterPropertiesSet() throws Exception {

        JSONObject object = JsonUtil.fromResourceToJsonObject(this.resourceConfig);
        this.logger.info("INIT Order Route Diffusion Config");
        updateConfiguration(object);
    }

    /**
     * Keys missing from the JSON read as 0 or 0.0 through fastjson's primitive getters, so a
     * partial update sets those settings to zero. The method always returns true.
     */
    public synchronized boolean updateConfiguration(JSONObject object) {
        this.logger.info("Update Order Route Diffusion Config {}", object);
        this.timeOut = object.getLongValue("timeOut");
        this.diffusionFrequency = object.getIntValue("diffusionFrequency");
        this.initMaxRouteLength = object.getDoubleValue("initMaxRouteLength");
        this.timeCoefficient = object.getDoubleValue("timeCoefficient");
        return true;
    }

    @Override
    public String toString() {
        return "OrderRouteDiffusionConfig{" +
                "timeOut=" + timeOut +
                ", diffusionFrequency=" + diffusionFrequency +
                ", initMaxRouteLength=" + initMaxRouteLength +
                ", timeCoefficient=" + timeCoefficient +
                '}';
    }
}
