/*
 * Wraps each outgoing payload in a frame and unwraps replies. The frame holds STX, a 2-byte random
 * nonce, a 2-byte content length, a 2-byte head length, the serialized PackageV2Head, a 2-byte
 * payload length, the payload, ETX and a final LRC byte. write builds a fresh head in request,
 * encodes it and sends it. read takes whole frames until one carries the nonce of the last frame
 * sent, then checks that its payload is non-empty and its version matches. The fields payload,
 * nonce, responseNonce and head are overwritten by each encode and decode, so one exchange must
 * finish before the next starts.
 */
package com.zallalin.device.link.packet;

import android.util.Log;

import com.zallalin.device.error.CancelReason;
import com.zallalin.device.error.ChannelException;
import com.zallalin.device.bluetooth2.DeviceException;
import com.zallalin.device.bluetooth2.DeviceLink;
import com.zallalin.device.bluetooth2.ErrorType;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

/**
 * 使用TLV协议通信的数据包通道。
 */
public class TlvPacketChannel extends BasePacketChannel {

    /**
     * 数据包的结尾字节。
     */
    private static byte ETX = 0x03;

    /**
     * 数据包的开头字节。
     */
    static byte STX = 0x02;

    /**
     * 按消息头长度和载荷长度计算数据包的总长度。
     */
    private static int frameLength(int headLength, int dataLength) {
        // The 7 covers STX, the nonce, the content length and the head length; the 2 is the
        // payload length; the last two bytes are ETX and LRC. A 10-byte head and a 5-byte payload
        // give 26.
        return headLength + 7 + 2 + dataLength + 1 + 1;
    }

    /**
     * 当前发送或接收到的载荷数据。
     */
    private byte[] payload;

    private byte[] nonce;

    /**
     * 当前接收到的数据包中的随机标识，与nonce相等时为对应的响应。
     */
    private byte[] responseNonce;

    /**
     * False until a frame has been decoded. After that, it compares the nonce of the last frame
     * encoded with the nonce in the last frame decoded.
     */
    private boolean nonceMatches() {
        return this.responseNonce == null ? false : Arrays.equals(this.nonce, this.responseNonce);
    }

    /**
     * 当前使用的消息头。
     */
    private PackageV2Head head;

    public void setHead(PackageV2Head packageHead) {
        this.head = packageHead;
    }

    public TlvPacketChannel(DeviceLink session) {
        super(session);
    }

    @Override
    public void write(byte[] buffer) {
        this.sendRaw(this.request(buffer));
    }

    @Override
    @SneakyThrows
    public byte[] transceive(byte[] request, int timeout) {
        byte[] frame = null;
        // Frames whose nonce does not match the last one sent are decoded and dropped, so a stale
        // reply to an earlier request is skipped. A decode error ends the loop as a
        // DeviceException of type Data. Read exceptions such as TimeoutException pass out
        // unchanged.
        while (frame == null || !nonceMatches()) {
            frame = this.readPacket(timeout);
            try {
                decode(frame);
            } catch (IOException e) {
                throw new DeviceException(ErrorType.Data, e.getMessage(), e);
            }
        }
        Log.i(getClass().getSimpleName(), "" + Converter.bytesToHexString(frame));
        if (getResponse().length == 0) {
            throw new DeviceException(ErrorType.Data, "从POS读取数据为空");
        }
        // head here is the one decode just built from the reply, not the one sent.
        if (head.getVersion() != getVersion()) {
            throw new DeviceException(ErrorType.Data, "POS通信协议版本不一致");
        }
        return getResponse();
    }

    @Override
    public byte[] read(int timeout) {
        return transceive(payload, timeout);
    }

    @Override
    public byte[] request(byte[] payload) {
        // Every outgoing head uses the channel version, encryption method 0, a fixed project name
        // and code, an empty product name, and no random seed or cipher key version, so serialize
        // omits those last two fields.
        PackageV2Head packageHead = new PackageV2Head(this);
        packageHead.setVersion(getVersion());
        packageHead.setEncryptMethod((byte) 0);
        packageHead.setProjectName("EasyPay");
        packageHead.setProjectCode("00");
        packageHead.setProductName("");
        packageHead.setRandomSeed(null);
        packageHead.setCipherKeyVersion(null);
        setHead(packageHead);
        byte[] frame = encode(payload);
        Log.i(getClass().getSimpleName(), "" + Converter.bytesToHexString(frame));
        return frame;
    }

    @Override
    protected byte[] readPacket(final int timeout) throws ChannelException, DeviceException, TimeoutException {
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        buffer.put(this.getSession().readWithTimeout(timeout));
        /* 强制读满5个字节(含内容长度)才允许继续读. */
        while (buffer.position() < 5) {
            buffer.put(this.getSession().readWithTimeout(timeout));
        }
        if (buffer.get(0) != STX) {
            throw new DeviceException(ErrorType.Read, "数据包头字节不正确");
        }
        // The declared content length counts the head length field, the head, the payload length
        // field and the payload. The 7 added bytes are STX, the nonce, this length field, ETX and
        // LRC, so a declared 19 expects 26 bytes.
        int expectedPacketLength = (buffer.get(0x03) & 0xff) * 256 + (buffer.get(0x04) & 0xff) /* 声明的内容长度 */
                + 5 + 1 + 1;
        if (expectedPacketLength > buffer.capacity()) {
            throw new DeviceException(ErrorType.Read, MessageFormat.format("数据包长度({0})超出缓冲区大小", expectedPacketLength));
        }
        // Stops early once cancel has set the flag, which becomes a ChannelException below. Any
        // bytes read beyond the expected length stay in this local buffer and are dropped.
        while (!this.cancelled && buffer.position() < expectedPacketLength) {
            buffer.put(this.getSession().readWithTimeout(timeout));
            Log.d(this.getClass().getSimpleName(), MessageFormat.format("当前收到数据{0}，期望收到数据{1}。", buffer.position(), expectedPacketLength));
        }
        if (this.cancelled) {
            throw new ChannelException(CancelReason.Pad, "用户已从PAD取消");
        }
        ((Buffer) buffer).flip();
        byte[] frame = new byte[expectedPacketLength];
        buffer.get(frame);
        return frame;
    }

    @Override
    public byte[] encode(byte[] payload) {
        this.payload = payload;

        byte[] head;
        try {
            head = this.head.serialize();
        } catch (DeviceException e) {
            throw new RuntimeException("序列化包头出错", e);
        }
        this.nonce = new byte[2];
        new Random().nextBytes(this.nonce);
        int totalLength = frameLength(head.length, payload.length);

        ByteBuffer packetBuffer = ByteBuffer.allocate(totalLength);
        /* 1. 数据开始符 */
        packetBuffer.put(STX);
        /* 2. 数据包唯一标识 */
        packetBuffer.put(nonce);
        int contentLength = head.length + 2 + 2 + payload.length;
        packetBuffer.put(Converter.intToTwoBytes(contentLength));
        packetBuffer.put(Converter.intToTwoBytes(head.length));
        /* 3. 消息头 */
        packetBuffer.put(head);
        packetBuffer.put(Converter.intToTwoBytes(payload.length));
        /* 4. 消息数据 */
        packetBuffer.put(payload);
        /* 5. 数据结尾符 */
        packetBuffer.put(ETX);
        ((Buffer) packetBuffer).position(0);
        // The LRC covers every byte before the last one, from STX through ETX. For a 26-byte frame
        // that is the first 25 bytes, and the result fills index 25.
        byte[] data = new byte[packetBuffer.array().length - 1];
        packetBuffer.get(data);
        /* 6. 校验位 */
        byte lrc = Converter.Lrc(data);
        ((Buffer) packetBuffer).position(packetBuffer.array().length - 1);
        packetBuffer.put(lrc);
        return packetBuffer.array();
    }

    @Override
    public void decode(byte[] frame) throws IOException {
        if (frame.length < frameLength(0, 0)) {
            throw new IOException(MessageFormat.format("反序列化的数据长度({0})不足", frame.length));
        }

        // frameLength(0, 0) is 11, so this is frame.length minus 7; a 26-byte frame must declare
        // 19.
        int contentLength = frame.length - frameLength(0, 0) + 2
                + 2;
        int declaredLength = (frame[3] & 0xff) * 256 + (frame[4] & 0xff);
        if (declaredLength != contentLength) {// 校验数据长度
            throw new IOException(MessageFormat.format("读取的数据长度({0})和期望的长度{1}不相等.", declaredLength, contentLength));
        }
        responseNonce = new byte[2];
        responseNonce[0] = frame[1];
        responseNonce[1] = frame[2];
        int headSize = (frame[5] & 0xff) * 256 + (frame[6] & 0xff);
        if (headSize > frame.length - frameLength(0, 0)) {
            throw new IOException(MessageFormat.format("消息头长度({0})超出数据包长度({1})", headSize, frame.length));
        }
        // Fetch data from frame for head
        byte[] headBytes = new byte[headSize];
        System.arraycopy(frame, 7, headBytes, 0, headBytes.length);
        head = new PackageV2Head(this);
        try {
            head.parseFromBytes(headBytes);
        } catch (Exception e) {
            // 解析时可能抛出未声明的DeviceException
            if (e instanceof DeviceException) {
                // parseFromBytes can raise a DeviceException without declaring it, so that
                // exception is wrapped in a RuntimeException. A NullPointerException or
                // NumberFormatException from a bad version field passes through.
                throw new RuntimeException("消息解析出错", e);
            }
            throw e;
        }
        int payloadLength = 0;
        // With a 26-byte frame and a 10-byte head, the head is bytes 7 to 16, the payload length
        // is at 17 and 18, and the payload starts at 19.
        int dataPos = 7 + headSize;
        payloadLength = (frame[dataPos] & 0xff) * 256 + (frame[dataPos + 1] & 0xff);
        dataPos += 2;
        // The 2 leaves room for ETX and LRC. In the 26-byte example, 19 plus 5 plus 2 fills the
        // frame exactly.
        if (payloadLength > frame.length - dataPos - 2) {
            throw new IOException(MessageFormat.format("消息数据长度({0})超出数据包长度({1})", payloadLength, frame.length));
        }
        // Fetch data from frame for payload
        payload = new byte[payloadLength];
        System.arraycopy(frame, dataPos, payload, 0, payload.length);
        dataPos += payload.length;
        // Check LRC
        final byte lrc = frame[frame.length - 1];
        byte[] data = new byte[frame.length - 1];
        System.arraycopy(frame, 0, data, 0, data.length);
        byte expectedLrc = Converter.Lrc(data);
        if (lrc != expectedLrc) {
            throw new IOException(MessageFormat.format("LRC校验错误: 收到{0}, 计算得{1}", lrc, expectedLrc));
        }
    }

    @Override
    public byte[] getResponse() {
        return payload;
    }

}
