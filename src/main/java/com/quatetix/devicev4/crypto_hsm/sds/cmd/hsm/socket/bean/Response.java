/*
 * Splits a received reply into its 12-byte header and a body whose length is the header's total
 * length minus 12.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean;

import com.quatetix.devicev4.util.BytesUtil;

public class Response extends RespHeader {
    private byte[] header = new byte[12];
    private byte[] data;

    public Response(byte[] recvData) {
        super(recvData);

        System.arraycopy(recvData, 0, header, 0, size());
        // 接收数据长度和数据
        int nDataLength = getTotalLength() - size();
        data = new byte[nDataLength];
        System.arraycopy(recvData, size(), data, 0, data.length);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseHeader=" + BytesUtil.bytes2hex(header) + ",ResponseBody=" + BytesUtil.bytes2hex(data);
    }
}
