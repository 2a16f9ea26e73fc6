/*
 * Writes a Message as a 4-byte big-endian body length, then the head fields in order (version
 * byte, serial short, pack type byte, error byte, then the reverse array as it is), then the body
 * serialized by fastjson as UTF-8 JSON. With the default 7-byte reverse array, a body of "{}"
 * gives a prefix of 00000002 and 16 bytes ahead of the body. Everything written before the body is
 * copied out for a hex log line, which also records the JSON, the peer's host and VEHICLE_NAME.
 */
package com.raltafen.vehicle.communication.codec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.raltafen.vehicle.communication.constants.NettyConstant;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.MessageHead;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 发送消息编码器
 */
public class MessageEncoder extends MessageToByteEncoder<Message<? extends MessageBody>> {

    private static final Logger logger = LoggerFactory.getLogger(MessageEncoder.class);

    @Override
    protected void encode(ChannelHandlerContext ctx, Message<? extends MessageBody> msg, ByteBuf out) throws Exception {

        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as $ref references.
        String body = JSON.toJSONString(msg.getMsgBody(), SerializerFeature.DisableCircularReferenceDetect);
        byte[] bytes = body.getBytes(CharsetUtil.UTF_8);

        out.writeInt(bytes.length);
        MessageHead outHead = msg.getMsgHead();
        out.writeByte(outHead.getVersion());
        out.writeShort(outHead.getSerialNo());
        out.writeByte(outHead.getPackType());
        out.writeByte(outHead.getError());
        out.writeBytes(outHead.getReverse());

        // Reads everything written so far, length prefix included; resetReaderIndex then rewinds
        // so those bytes are still sent, and this copy only feeds the log.
        byte[] head = new byte[out.readableBytes()];
        out.readBytes(head);
        out.resetReaderIndex();

        out.writeBytes(bytes);
        ctx.flush();
        String name = null;
        try {
            name = ctx.channel().attr(NettyConstant.VEHICLE_NAME).get();
        } catch (Exception e) {
            logger.warn(e.getLocalizedMessage());
        }
        name = StringUtils.isEmpty(name) ? "" : name;
        logger.info("send message to [" + ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString() + name + "] " +
                "print head:[" + DatatypeConverter.printHexBinary(head) + "]; body:[" + body + "]");
    }
}
