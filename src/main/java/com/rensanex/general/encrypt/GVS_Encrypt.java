/*
 * Java wrapper over a native library that encrypts byte blocks. It exposes TEA encrypt and decrypt
 * entry points and a UDP encrypt, which is also offered at caller-chosen offsets.
 */
package com.rensanex.general.encrypt;

public class GVS_Encrypt {
    public static void UDP_Encrypt(byte [] origin_data, byte [] return_data)
    {
        udpEecrypt(origin_data, return_data);
    }

    /**
     * Encrypts one 8-byte block at any offsets by copying it through scratch arrays. Both arrays
     * need at least offset plus 8 bytes, or arraycopy throws.
     */
    static public void UDP_Encrypt(
            byte [] origin_data,
            int origin_offset,
            byte [] return_data,
            int ruturn_offset)
    {
        byte[] origin = new byte[8];
        byte[] return_out = new byte[8];
        System.arraycopy(origin_data, origin_offset, origin, 0, 8);
        udpEecrypt(origin, return_out);
        System.arraycopy(return_out, 0, return_data, ruturn_offset, 8);
    }

    public static byte TEA_key[] = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };

    public static native void teaEncrypt(byte origin_data[], byte return_data[]);

    public static native void teaDecrypt(byte origin_data[], byte return_data[]);

    public static native void udpEecrypt(byte origin_data[], byte return_data[]);

    static {
        // Runs when the class loads; if the library cannot be loaded, using the class throws an
        // error and no native method is reachable.
        System.loadLibrary("encrypt");
    }
}
