package com.raltafen.vehicle.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.raltafen.vehicle.info.api.VehicleInfoApi;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RegisterTest {

    static VehicleInfoApi vehicleInfoApi;

    @BeforeAll
    static void startPrograms() throws Exception {
        vehicleInfoApi = Programs.start().getBean(VehicleInfoApi.class);
    }

    @Test
    void aKnownVehicleGetsItsSessionAndTheMapsOfItsDomain() throws Exception {
        String mac = String.format("AA-00-00-%06X", System.nanoTime() & 0xFFFFFF);
        VehiclePOExt vehicle = new VehiclePOExt();
        vehicle.setName("reg-" + mac);
        vehicle.setMacAddr(mac);
        vehicle.setVehicleTypeId(1L);
        vehicle.setModelId(1L);
        vehicle.setDomainId(1L);
        vehicleInfoApi.insertVehicle(vehicle);

        try (VehicleClient client = new VehicleClient()) {
            client.send(0x01, new JSONObject().fluentPut("macAddr", mac.replace('-', ':')));
            VehicleClient.Frame reply = client.read();
            assertEquals(0, reply.error);
            assertEquals(0, reply.body.getIntValue("warnId"));
            assertEquals("reg-" + mac, reply.body.getString("name"));
            assertNotNull(vehicleInfoApi.queryCacheVehicleById(reply.body.getString("sessionId")));
            assertEquals("[{\"name\":\"hall-1\",\"id\":\"1\"},{\"name\":\"hall-2\",\"id\":\"2\"}]",
                    reply.body.getJSONArray("mapInfo").toJSONString());
        }
    }

    @Test
    void anUnknownVehicleIsRefusedAndDisconnected() throws Exception {
        try (VehicleClient client = new VehicleClient()) {
            client.send(0x01, new JSONObject().fluentPut("macAddr", "FF:FF:FF:FF:FF:FF"));
            VehicleClient.Frame reply = client.read();
            assertEquals(2, reply.error);
            assertEquals(1, reply.body.getIntValue("warnId"));
            assertTrue(client.closedByServer());
        }
    }
}
