/*
 * A process-wide singleton that holds the frame format used to read, pack and parse messages. The
 * read threads and the static helpers all use whichever format was set last.
 */
package com.dralero.bluetooth.ibridge.constants;

import com.dralero.bluetooth.ibridge.parse.PackageParse;
import com.dralero.bluetooth.model.Respond;

import java.io.IOException;

/**
 * 通道配置：选择报文格式，1 为拉卡拉格式，2 为中设格式（默认）
 */
public class ChannelConfig {

    private static final ChannelConfig instance = new ChannelConfig();

    private PackageParse packageParse = PackageParse.DraleroFormat;

    public static ChannelConfig getInstance() {
        return instance;
    }

    public void setChannel(int channel) {
        // Any value other than 1, for example 0 or 2, selects the Dralero format.
        packageParse = channel == 1 ? PackageParse.LKLFormat : PackageParse.DraleroFormat;
    }

    public PackageParse getPackageParse() {
        return packageParse;
    }

    /**
     * Packs with the format current at call time, so setChannel has to be called before building
     * requests for a given channel.
     */
    public static byte[] requestPack(byte packageId, byte[] cmd, byte[] params) throws IOException {
        return instance.packageParse.requestPack(packageId, cmd, params);
    }

    public static Respond respondParse(byte packageId, byte[] frame, byte[] cmd) {
        return instance.packageParse.respondPack(packageId, frame, cmd);
    }
}
