/*
 * Builds the 12-byte request header: total length, task serial number and command code, written in
 * that order by BytesUtil.int2bytes. Subclasses such as Request append their own body after these
 * bytes.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean;

import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class ReqHeader {
    protected int nTotalLength;
    protected int nTaskSN;
    protected int nCommand;
    /**
     * Static, so every header in the process shares one counter; being atomic, concurrent
     * constructors still get distinct serial numbers.
     */
    private static AtomicInteger count = new AtomicInteger(1);

    public ReqHeader(int nTotalLength, int nCommand) {
        this.nTotalLength = nTotalLength;
        this.nCommand = nCommand;
        // The counter starts at 1 and increments before use, so the first header gets serial
        // number 2.
        this.nTaskSN = count.incrementAndGet();
    }

    public int getTotalLength() {
        return nTotalLength;
    }

    public int getnTaskSN() {
        return nTaskSN;
    }

    public byte[] encode() {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            out.write(BytesUtil.int2bytes(nTotalLength));
            out.write(BytesUtil.int2bytes(nTaskSN));
            out.write(BytesUtil.int2bytes(nCommand));
        } catch (Exception e) {
        }

        return out.toByteArray();
    }

}
