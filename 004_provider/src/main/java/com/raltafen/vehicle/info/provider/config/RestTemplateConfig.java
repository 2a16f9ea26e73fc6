/*
 * Provides a default RestTemplate bean, which RedisMessageListener uses to post warn messages over
 * HTTP.
 */
package com.raltafen.vehicle.info.provider.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplate restTemplate(){
        return new RestTemplate();
    }
}
