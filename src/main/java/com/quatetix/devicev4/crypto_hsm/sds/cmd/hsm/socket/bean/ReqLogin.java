/*
 * Builds the login packet: total length, protocol version and session id, then the password field,
 * zero padding and two 16-byte fields that stay zero. The password passed to setConnectPwd decides
 * the layout. An 8-byte password is sent as given in a 0x3c-byte packet. Any other input is read
 * as hex text, SM4-decrypted and hashed with SM3 into 32 bytes for a 0x6c-byte packet. Call
 * setConnectPwd before encode, since connectPwd starts as null.
 */
package com.quatetix.devicev4.crypto_hsm.sds.cmd.hsm.socket.bean;

import com.quatetix.devicev4.sfot.sm3.SM3Digest;
import com.quatetix.devicev4.sfot.sm4.SM4;
import com.quatetix.devicev4.sfot.sm4.SM4_Context;
import com.quatetix.devicev4.util.BytesUtil;

import java.io.ByteArrayOutputStream;

public class ReqLogin {
    private int nTotalLength;
    private int nProtocolVersion;
    private int nSessionID;
    private byte[] connectPwd = null;
    private byte[] prikeyAuthenCode = new byte[16];
    private byte[] reserved = new byte[16];


    public ReqLogin(int nTotalLength, int nProtocolVersion, int nSessionID) {
        this.nTotalLength = nTotalLength;
        this.nProtocolVersion = nProtocolVersion;
        this.nSessionID = nSessionID;
    }

    public ReqLogin() {
        // 0x3c matches the 8-byte password layout; setConnectPwd overwrites the length either way.
        this(0x3c, 0x1000000, 0x7b);
    }

    public void setConnectPwd(byte[] sConnectPwd) {
        if (8 == sConnectPwd.length) {
            this.nTotalLength = 0x3c;
            this.connectPwd = sConnectPwd;
        } else {
            this.nTotalLength = 0x6c;
            // getPlainPSD returns null when decryption throws.
            this.connectPwd = getPlainPSD(BytesUtil.hex2bytes(new String(sConnectPwd)));
        }
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(BytesUtil.int2bytes(nTotalLength));
            out.write(BytesUtil.int2bytes(nProtocolVersion));
            out.write(BytesUtil.int2bytes(nSessionID));
            out.write(connectPwd);
            // Pads the password field to nTotalLength - 44 bytes (12 header bytes plus 32 trailing
            // bytes): 0x3c = 60 gives 16, so an 8-byte password gets 8 zeros, and 0x6c = 108 gives
            // 64, so the 32-byte digest gets 32 zeros.
            for (int i = connectPwd.length; i < nTotalLength - 44; i++) {
                out.write(0x00);
            }
            out.write(prikeyAuthenCode);
            out.write(reserved);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private byte[] getPlainPSD(byte[] cipherPWD) {
        SM4_Context sm4Context = new SM4_Context();
        // Padding is off, so cipherPWD must be a whole number of 16-byte SM4 blocks.
        sm4Context.isPadding = false;
        sm4Context.mode = 0;
        byte[] key = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] pwd = null;
        SM4 sm4 = new SM4();
        try {
            sm4.sm4_setkey_dec(sm4Context, key);
            pwd = sm4.sm4_crypt_ecb(sm4Context, cipherPWD);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        byte[] md = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        // Only the first 8 decrypted bytes are hashed, giving a 32-byte SM3 digest.
        sm3.update(pwd, 0, 8);
        sm3.doFinal(md, 0);
        return md;
    }

    /**
     * Runs getPlainPSD on a fixed hex value and discards the result.
     */
    public static void main(String[] args) {
        ReqLogin reqLogin = new ReqLogin();
        reqLogin.getPlainPSD(BytesUtil.hex2bytes("1F60FFFDF9C13EBECCC2800160C04C84"));
    }
}
