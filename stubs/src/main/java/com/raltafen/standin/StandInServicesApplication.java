/*
 * Stand-in program for the outside services of other products that the project calls over
 * Dubbo: map service, route service, traffic management and device management. Its config file
 * is standin.properties.
 */
package com.raltafen.standin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the stand-in services without a web server; the Dubbo starter keeps the program running
 * until it is stopped.
 */
@SpringBootApplication
public class StandInServicesApplication {

    private static final Logger LOGGER = LoggerFactory.getLogger(StandInServicesApplication.class);

    public static void main(String[] args) {
        start(args);
        LOGGER.info("Stand-in services started");
    }

    /**
     * Starts the stand-in services with standin.properties and returns at once.
     */
    public static ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(StandInServicesApplication.class)
                .web(WebApplicationType.NONE)
                .properties("spring.config.name=standin")
                .run(args);
    }
}
