package com.raltafen.vehicle.communication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A vehicle on a TCP connection to the communication server: writes and reads frames (4-byte body
 * length, 12-byte head: version, serial, pack type, error, 7 reserved; then the JSON body).
 */
public class VehicleClient implements AutoCloseable {

    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    short serial;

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
