/*
 * Pairs a ReqHeader with an optional parameter block and encodes the two back to back. The
 * header's total length is 12 plus the parameter length, so a command without parameters is sent
 * as the bare header.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean;

import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;


public class Request extends ReqHeader {

    private byte[] reqParams;
    /**
     * Both constructors set this to false; it is only read through forSync().
     */
    private boolean forSync;

    public boolean forSync() {
        return forSync;
    }

    public Request(int nCommand, byte[] reqParams) {
        super(12 + (reqParams == null ? 0 : reqParams.length), nCommand);
        this.reqParams = reqParams;
        forSync = false;
    }

    public Request(int nCommand) {
        this(nCommand, null);
    }

    @Override
    public byte[] encode() {
        if (reqParams == null) {
            return super.encode();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            out.write(super.encode());
            out.write(reqParams);
        } catch (Exception e) {
        }

        return out.toByteArray();
    }

    @Override
    public String toString() {
        // Hex text of the full encoded request; each call encodes again.
        return BytesUtil.bytes2hex(encode());
    }

}
