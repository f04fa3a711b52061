/*
 * Decodes the device's description from the answer bytes: three text fields, then six ints, in the
 * order read below. toString prints them one per line.
 */
package com.quatetix.devicev4.gb.struct;

import com.quatetix.devicev4.util.BytesUtil;

import java.nio.ByteBuffer;

/**
 * DEVICEINFO of GB/T 0018, as the device sends it.
 */
public class DeviceInfo {
    private String issuerName;
    private String deviceName;
    private String deviceSerial;
    private int deviceVersion;
    private int standardVersion;
    private int asymAlgAbility;
    private int symAlgAbility;
    private int hashAlgAbility;
    private int bufferSize;

    public DeviceInfo(byte[] encoded) {
        ByteBuffer in = ByteBuffer.wrap(encoded);
        // No charset is given, so the platform default decodes the names.
        issuerName = new String(BytesUtil.field(in));
        deviceName = new String(BytesUtil.field(in));
        deviceSerial = new String(BytesUtil.field(in));
        // ByteBuffer reads big-endian by default; fewer than 24 bytes after the text fields throw
        // BufferUnderflowException.
        deviceVersion = in.getInt();
        standardVersion = in.getInt();
        asymAlgAbility = in.getInt();
        symAlgAbility = in.getInt();
        hashAlgAbility = in.getInt();
        bufferSize = in.getInt();
    }

    @Override
    public String toString() {
        // Versions and abilities print as eight hex digits and the buffer size prints in decimal.
        return String.format("IssuerName=%s\nDeviceName=%s\nDeviceSerial=%s\nDeviceVersion=0x%08X\n"
                        + "StandardVersion=0x%08X\nAsymAlgAbility=0x%08X\nSymAlgAbility=0x%08X\n"
                        + "HashAlgAbility=0x%08X\nBufferSize=%d", issuerName, deviceName, deviceSerial,
                deviceVersion, standardVersion, asymAlgAbility, symAlgAbility, hashAlgAbility, bufferSize);
    }
}
