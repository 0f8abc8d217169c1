package com.rensanex.general.serial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * Stand-in for the device's serial port (the real one opens the tty through JNI).
 * Nothing is looped back: every write is appended as one hex line to target/serial/NAME.log
 * (NAME: the device's file name, e.g. ttyS3, relative to the working directory); reads block
 * until the reading thread is interrupted, as a port on which the chip never answers.
 */
public class SerialPort {
    private final File log;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        log = new File("target/serial", device.getName() + ".log");
        log.getParentFile().mkdirs();
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    synchronized (this) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return -1;
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) throws IOException {
                StringBuilder line = new StringBuilder();
                for (int i = off; i < off + len; i++) {
                    line.append(String.format("%02X", b[i] & 0xFF));
                }
                line.append('\n');
                try (FileOutputStream out = new FileOutputStream(log, true)) {
                    out.write(line.toString().getBytes());
                }
            }
        };
    }
}
