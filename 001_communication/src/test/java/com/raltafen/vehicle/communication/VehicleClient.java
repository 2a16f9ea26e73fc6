package com.raltafen.vehicle.communication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.Assertions;

/**
 * A vehicle on a TCP connection to the communication server: writes and reads frames (4-byte body
 * length, 12-byte head: version, serial, pack type, error, 7 reserved; then the JSON body).
 */
public class VehicleClient implements AutoCloseable {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    short serial;
    private final List<Frame> pending = new ArrayList<>();

    public VehicleClient() throws IOException {
        socket = new Socket("127.0.0.1", 9090);
        socket.setSoTimeout(20000);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /**
     * One received frame: its head's pack type and error byte, and its body.
     */
    public static class Frame {
        public byte packType;
        public byte error;
        public JSONObject body;
    }

    public void send(int packType, Object body) throws IOException {
        byte[] bytes = (body instanceof String ? (String) body : JSON.toJSONString(body)).getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.writeByte(1);
        out.writeShort(++serial);
        out.writeByte(packType);
        out.writeByte(0);
        out.write(new byte[7]);
        out.write(bytes);
        out.flush();
    }

    public Frame read() throws IOException {
        return pending.isEmpty() ? readFrame() : pending.remove(0);
    }

    /**
     * The next frame of this pack type; frames of other types stay for later reads.
     */
    public Frame read(int packType) throws IOException {
        for (Iterator<Frame> it = pending.iterator(); it.hasNext(); ) {
            Frame frame = it.next();
            if (frame.packType == packType) {
                it.remove();
                return frame;
            }
        }
        Frame frame = readFrame();
        while (frame.packType != packType) {
            pending.add(frame);
            frame = readFrame();
        }
        return frame;
    }

    private Frame readFrame() throws IOException {
        byte[] body = new byte[in.readInt()];
        Frame frame = new Frame();
        in.readByte();
        in.readShort();
        frame.packType = in.readByte();
        frame.error = in.readByte();
        in.readFully(new byte[7]);
        in.readFully(body);
        frame.body = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        return frame;
    }

    /**
     * Registers the vehicle and returns its session id.
     */
    public String register(String mac) throws IOException {
        send(0x01, new JSONObject().fluentPut("macAddr", mac));
        return read().body.getString("sessionId");
    }

    public static JSONObject body(String sessionId) {
        return new JSONObject().fluentPut("sessionId", sessionId);
    }

    /**
     * Registers a new vehicle of domain 1, checks its maps, relocates it to A1 of map 1 and
     * reports it idle there with 80 % battery; returns its session id.
     */
    public String ready(String name) throws IOException {
        String sessionId = register(Programs.newVehicle(name).replace('-', ':'));
        send(0x07, body(sessionId).fluentPut("mapMd5",
                Arrays.asList("f5fdc6d5dddf978be674710396e50b47", "b8313fd53d28be6970f47063f8daa853")));
        read(0x07);
        send(0x09, body(sessionId).fluentPut("mapId", "1").fluentPut("pointCode", "A1").fluentPut("robotReloc", true));
        Assertions.assertEquals(0, read(0x09).body.getIntValue("warnId"));
        report(sessionId, 0.0, 0.0, 80, "A1");
        return sessionId;
    }

    /**
     * An idle info report (status 1) on map 1 at the point.
     */
    public void report(String sessionId, double x, double y, double ele, String point) throws IOException {
        send(0x02, body(sessionId).fluentPut("x", x).fluentPut("y", y).fluentPut("ele", ele).fluentPut("status", 1)
                .fluentPut("prePoint", point).fluentPut("nextPoint", point).fluentPut("mapId", 1).fluentPut("carryState", 0));
        read(0x02);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        Assertions.assertTrue(condition.getAsBoolean());
    }

    /**
     * True when the server has closed the connection.
     */
    public boolean closedByServer() throws IOException {
        return in.read() == -1;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
