/*
 * Builds a request packet in a byte buffer: the short opcode 2, then the file name and the request
 * type, each followed by a zero byte, and reads both strings back.
 */
package com.rensanex.h.os06.business.receivefile;

final class TFTPwrite extends TFTPpacket {

    protected TFTPwrite() {
    }

    public TFTPwrite(String fileName, String requestType) {
        // Each string adds one byte for its zero terminator, so "a.bin" with "octet" gives 2 + 6 +
        // 6 = 14 bytes.
        length =
            2                            //opCode
            + fileName.length() + 1    //fileName
            + requestType.length() + 1 ;    //transMode

        message = new byte[length];
        put(0, (short) 2);
        put(2, fileName, (byte) 0);
        put(2 + fileName.length() + 1, requestType, (byte) 0 );
    }

    public String fileName() {
        return get(2, (byte) 0);
    }

    public String requestType() {
        // The request type starts just past the file name's terminator, so the name is read first
        // to find that offset.
        int p = 2 + fileName().length() + 1;

        return get(p, (byte) 0);
    }

}
