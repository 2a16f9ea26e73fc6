/*
 * Starts the vehicle-info provider as a Spring Boot application. It turns on transaction
 * management and scheduled tasks, and it registers the MyBatis mappers found in the dal.dao
 * package.
 */
package com.raltafen.vehicle.info.provider;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableTransactionManagement
@SpringBootApplication
@MapperScan(basePackages = {"com.raltafen.vehicle.info.dal.dao"})
@EnableScheduling
public class VehicleInfoServiceProviderApplication {

    public static void main(String[] args) {
        // WebApplicationType.NONE stops Spring Boot from starting an embedded web server, so the
        // process serves no HTTP.
        new SpringApplicationBuilder(VehicleInfoServiceProviderApplication.class)
                .web(WebApplicationType.NONE)
                .run(args);
    }
}
