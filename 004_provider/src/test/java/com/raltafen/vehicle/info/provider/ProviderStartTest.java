/*
 * Checks that the provider answers over Dubbo's telnet port through ProviderTestSupport.invoke,
 * reading the first line of each reply.
 */
package com.raltafen.vehicle.info.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
@ActiveProfiles("test")
class ProviderStartTest {

    @BeforeAll
    static void startStandIns() {
        ProviderTestSupport.startStandIns();
    }

    @Test
    void exportedServicesAnswerFromMariaDb() throws Exception {
        // The text must match exactly, so the type list must hold one row, id 1 named AGV; the
        // order type for action 5 is parsed and only actionType is read.
        assertEquals("[{\"id\":1,\"name\":\"AGV\"}]",
                ProviderTestSupport.invoke("com.raltafen.vehicle.info.api.VehicleInfoApi.getVehicleTypeList()"));
        JSONObject orderType = JSON.parseObject(
                ProviderTestSupport.invoke("com.raltafen.vehicle.info.api.OrderInfoApi.getOrderTypeByAction(5)"));
        assertEquals(5, orderType.getIntValue("actionType"));
    }
}
