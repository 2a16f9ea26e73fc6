package com.raltafen.vehicle.info.provider;

import com.raltafen.standin.StandInServicesApplication;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in services once per test run, on the test database, and calls the provider
 * the way its users do: through Dubbo's telnet port.
 */
public final class ProviderTestSupport {

    public static final String TEST_DATABASE =
            "--spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/vehicle_info_test?createDatabaseIfNotExist=true";

    private static boolean standInsStarted;

    private ProviderTestSupport() {
    }

    public static synchronized void startStandIns() {
        if (!standInsStarted) {
            StandInServicesApplication.start(TEST_DATABASE);
            standInsStarted = true;
        }
    }

    /**
     * A MAC address (with '-') that no earlier call gave.
     */
    public static String uniqueMac() {
        String hex = String.format("%010X", System.nanoTime() & 0xFFFFFFFFFFL);
        return "0A-" + hex.replaceAll("(..)(?!$)", "$1-");
    }

    /**
     * A vehicle of type 1 and model 1 bound to the domain, not yet inserted.
     */
    public static VehiclePOExt vehicle(String name, String mac, Long domainId) {
        VehiclePOExt vehicle = new VehiclePOExt();
        vehicle.setName(name);
        vehicle.setMacAddr(mac);
        vehicle.setVehicleTypeId(1L);
        vehicle.setModelId(1L);
        vehicle.setDomainId(domainId);
        return vehicle;
    }

    /**
     * Sends "invoke " + call to the provider's Dubbo port and returns the answer, the JSON line
     * before "elapsed".
     */
    public static String invoke(String call) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", 20880)) {
            socket.setSoTimeout(20000);
            socket.getOutputStream().write(("invoke " + call + "\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            while (!answer.toString(StandardCharsets.UTF_8).contains("dubbo>")) {
                answer.write(in.read());
            }
            return answer.toString(StandardCharsets.UTF_8).split("\r?\n")[0];
        }
    }
}
