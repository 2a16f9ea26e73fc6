package com.raltafen.vehicle.communication;

import com.raltafen.standin.StandInServicesApplication;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import com.raltafen.vehicle.info.provider.VehicleInfoServiceProviderApplication;
import java.net.URL;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Starts, once per test run, the three programs as their users start them: the stand-in services,
 * the provider (with its own application.properties) and the communication server, all on the
 * test database.
 */
public final class Programs {

    private static final String TEST_DATABASE =
            "--spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/vehicle_info_test?createDatabaseIfNotExist=true";

    private static ConfigurableApplicationContext provider;

    private Programs() {
    }

    public static synchronized ConfigurableApplicationContext start() throws Exception {
        if (provider == null) {
            StandInServicesApplication.start(TEST_DATABASE);
            URL location = VehicleInfoServiceProviderApplication.class.getProtectionDomain().getCodeSource().getLocation();
            String config = location.getPath().endsWith(".jar") ? "jar:" + location + "!/application.properties"
                    : new URL(location, "application.properties").toString();
            provider = new SpringApplicationBuilder(VehicleInfoServiceProviderApplication.class)
                    .web(WebApplicationType.NONE).run("--spring.config.location=" + config, TEST_DATABASE);
            // Chains that earlier runs left waiting or executing would be dispatched to the test
            // vehicles: they are cancelled first.
            provider.getBean(JdbcTemplate.class).update("UPDATE order_chain SET STATUS = 3 WHERE STATUS IN (0, 1)");
            VehicleCommunicationApplication.main(new String[0]);
        }
        return provider;
    }

    /**
     * Adds a vehicle of type 1 and model 1 bound to domain 1 and returns its MAC address.
     */
    public static String newVehicle(String name) {
        String mac = String.format("AA-00-%08X", System.nanoTime() & 0xFFFFFFFFL).replaceAll("(..)(..)(..)(..)$", "$1-$2-$3-$4");
        VehiclePOExt vehicle = new VehiclePOExt();
        vehicle.setName(name + "-" + mac);
        vehicle.setMacAddr(mac);
        vehicle.setVehicleTypeId(1L);
        vehicle.setModelId(1L);
        vehicle.setDomainId(1L);
        provider.getBean(VehicleInfoApi.class).insertVehicle(vehicle);
        return mac;
    }
}
