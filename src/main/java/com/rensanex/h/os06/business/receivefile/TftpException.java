/*
 * Checked exception with an optional detail message and no added state.
 */
package com.rensanex.h.os06.business.receivefile;

class TftpException extends Exception {

    public TftpException() {
        super();
    }

    public TftpException(String s) {
        super(s);
    }

}
