/*
 * Parses the first 12 bytes of a reply into total length, task serial number and error code, read
 * at offsets 0, 4 and 8. The error code is turned into text through GBErrorCode_SDR.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean;

import com.quatetix.devicev4.gb.GBErrorCode_SDR;
import com.quatetix.devicev4.util.BytesUtil;

public class RespHeader {
    protected int nTotalLength;
    protected int nTaskSN;
    protected int nErrorCode;

    public RespHeader(byte[] header) {
        this.nTotalLength = BytesUtil.bytes2int(header);
        this.nTaskSN = BytesUtil.bytes2int(header, 4);
        this.nErrorCode = BytesUtil.bytes2int(header, 8);
    }

    public int getTotalLength() {
        return nTotalLength;
    }

    public int getTaskSN() {
        return nTaskSN;
    }

    public int getErrorCode() {
        return nErrorCode;
    }

    public int size() {
        // Fixed header length; Response uses it to find where the body starts.
        return 12;
    }


    public String getErrorInfo() {
        return GBErrorCode_SDR.toErrorInfo(nErrorCode);
    }
}
