package com.raltafen.vehicle.info.provider;

import com.raltafen.standin.StandInServicesApplication;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;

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
            new SpringApplicationBuilder(StandInServicesApplication.class).web(WebApplicationType.NONE)
                    .properties("spring.config.name=standin").run(TEST_DATABASE);
            standInsStarted = true;
        }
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
