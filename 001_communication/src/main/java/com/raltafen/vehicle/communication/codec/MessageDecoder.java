/*
 * Turns one inbound frame into a Message. The frame is a fixed 12-byte head (version, serial
 * number, pack type, error and 7 reserved bytes), followed by a UTF-8 JSON body whose target class
 * comes from the pack type through PackTypeEnum. The head bytes in hex and the raw JSON are logged
 * together with the peer's host and the channel's VEHICLE_NAME attribute. If the body fails to
 * decode, the decoder answers on the same channel with a copy of the head carrying FORMAT_ERR or
 * CONTENT_ERR and an OperationStatus.fail(0) body, and passes nothing down the pipeline.
 */
package com.raltafen.vehicle.communication.codec;

import com.alibaba.fastjson.JSON;
import com.raltafen.vehicle.communication.constants.NettyConstant;
import com.raltafen.vehicle.communication.entity.Message;
import com.raltafen.vehicle.communication.entity.MessageBody;
import com.raltafen.vehicle.communication.entity.MessageHead;
import com.raltafen.vehicle.communication.entity.OperationStatus;
import com.raltafen.vehicle.communication.enums.ErrorEnum;
import com.raltafen.vehicle.communication.enums.PackTypeEnum;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 解码器
 */
public class MessageDecoder extends ByteToMessageDecoder {

    private static final Logger logger = LoggerFactory.getLogger(MessageDecoder.class);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        MessageBody body;
        MessageHead head = new MessageHead();
        // These head reads sit outside the try, so a buffer shorter than 12 bytes throws out of
        // decode instead of producing an error reply.
        head.setVersion(in.readByte());
        head.setSerialNo(in.readShort());
        head.setPackType(in.readByte());
        head.setError(in.readByte());
        // The 7 reserved bytes are skipped, not stored, so a decoded head keeps its default
        // zero-filled reverse array, and error replies send those zeros back.
        in.skipBytes(7);
        try {
            // The array is sized to the reader index after the head and then re-read from the
            // marked index, so the reader index ends at the start of the body again; these bytes
            // only feed the hex log.
            byte[] headBytes = new byte[in.readerIndex()];
            in.resetReaderIndex();
            in.readBytes(headBytes);

            String jsonStr = in.toString(in.readerIndex(), in.readableBytes(), CharsetUtil.UTF_8);

            String name = null;
            try {
                name = ctx.channel().attr(NettyConstant.VEHICLE_NAME).get();
            } catch (Exception e) {
                logger.warn(e.getLocalizedMessage());
            }
            name = StringUtils.isEmpty(name) ? "" : name;
            logger.info("Receive message from[" + ((InetSocketAddress) ctx.channel().remoteAddress()).getHostString() + name + "]: " +
                    "head:[" + DatatypeConverter.printHexBinary(headBytes) + "]; body:[" + jsonStr + "]");
            //消费剩余数据
            in.readerIndex(in.writerIndex());
            // The body is consumed before parsing, so a body that fails here is still dropped and
            // the finally's discardReadBytes frees it; any exception from the lookup or the parse
            // goes to the catches below.
            body = JSON.parseObject(jsonStr, PackTypeEnum.getPackTypeEnum(head.getPackType()).getInBoundClass());

        } catch (IllegalArgumentException e) {
            // IllegalArgumentException is answered with FORMAT_ERR and every other exception with
            // CONTENT_ERR; both replies work on a copy, so the original head keeps its error byte.
            logger.warn(e.getMessage());
            MessageHead rehead = head.duplicate();
            rehead.setError(ErrorEnum.FORMAT_ERR.getErrCode());
            body =  OperationStatus.fail(0);
            Message msg = new Message(rehead, body);
            ctx.writeAndFlush(msg);
            return;
        } catch (Exception e) {
            logger.warn(e.getMessage());
            MessageHead rehead = head.duplicate();
            rehead.setError(ErrorEnum.CONTENT_ERR.getErrCode());
            body =  OperationStatus.fail(0);
            Message msg = new Message(rehead, body);
            ctx.writeAndFlush(msg);
            return;
        } finally {
            in.discardReadBytes();
        }
        // Reached only when parsing succeeded; the decoded Message keeps the original head
        // unchanged.
        Message msg = new Message(head, body);
        out.add(msg);
    }
}
