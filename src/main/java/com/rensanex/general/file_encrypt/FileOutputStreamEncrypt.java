package com.rensanex.general.file_encrypt;

import com.rensanex.general.transfer.AESUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a plain 14-byte marker, followed by the data encrypted page by page, which is the format
 * the decrypting input stream expects. Bytes collect in cache up to CACHE_SIZE; each full page is
 * encrypted and written on its own, and close() encrypts whatever partial page remains. pos is the
 * count of cached bytes and is guarded by one lock shared by the writeEncrypt methods,
 * flushEncrypt and close.
 */
public class FileOutputStreamEncrypt extends FileOutputStream {

	private final int CACHE_SIZE = 65536;
	private final String KEY = "YOUR_AES_KEY_16B";
	private final byte[] head = new byte[]{'G', 'V', 'S', 'E', 'N', 'C', 'R', 'Y', 'P', 'T', 'V', '1', '.', '0'};
	
	private byte[] cache = new byte[CACHE_SIZE];
	private int pos = 0;
	private Object lock = new Object();

	public FileOutputStreamEncrypt(File file) throws FileNotFoundException {
		super(file);
		insertHead();
	}

	public FileOutputStreamEncrypt(FileDescriptor fd) {
		super(fd);
		insertHead();
	}

	public FileOutputStreamEncrypt(String path) throws FileNotFoundException {
		super(path);
		insertHead();
	}

	private void insertHead() {
		try {
			// The marker is written raw before any page, so the reader can check it without
			// decrypting; an IOException here is only printed.
			write(head);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeEncrypt(int b) throws IOException {
		synchronized (lock) {
			cache[pos] = (byte) b;
			pos++;
			if (pos >= CACHE_SIZE)
				flushEncrypt();
		}
	}

	public void writeEncrypt(byte[] buffer) throws IOException {
		synchronized (lock) {
			int writeLen = 0;
			// Example: with pos at 60000, a 10000-byte buffer copies 5536 bytes, flushes the full
			// page, then caches the remaining 4464.
			while (buffer.length - writeLen >= CACHE_SIZE - pos) {
				System.arraycopy(buffer, writeLen, cache, pos, CACHE_SIZE - pos);
				writeLen += CACHE_SIZE - pos;
				pos += CACHE_SIZE - pos;
				flushEncrypt();
			}
			System.arraycopy(buffer, writeLen, cache, pos, buffer.length - writeLen);
			pos += buffer.length - writeLen;
		}
	}

	public void writeEncrypt(byte[] buffer, int offset, int length) throws IOException {
		synchronized (lock) {
			int writeLen = 0;
			while (length - writeLen >= CACHE_SIZE - pos) {
				System.arraycopy(buffer, offset + writeLen, cache, pos, CACHE_SIZE - pos);
				writeLen += CACHE_SIZE - pos;
				pos += CACHE_SIZE - pos;
				flushEncrypt();
			}
			System.arraycopy(buffer, offset + writeLen, cache, pos, length - writeLen);
			pos += length - writeLen;
		}
	}
	
	@Override
	public void close() throws IOException {
		synchronized (lock) {
			try {
				flushEncrypt();
			} finally {
				// Placed in finally so the file is closed even when encrypting the last page
				// fails.
				super.close();
			}
		}
	}

	public void flushEncrypt() throws IOException {
		synchronized (lock) {
			try {
				if (pos > 0) {
					byte[] buffer = null;
					// A partial page is copied to an exact-length array so only the real bytes are
					// encrypted.
					if (pos < CACHE_SIZE) {
						byte[] temp = new byte[pos];
						System.arraycopy(cache, 0, temp, 0, pos);
						buffer = AESUtil.encrypt(KEY, temp);
					} else {
						buffer = AESUtil.encrypt(KEY, cache);
					}
					write(buffer, 0, buffer.length);
					flush();
					// pos is reset only after the write succeeds, so a failed write leaves the
					// cached bytes in place.
					pos = 0;
				}
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				// Errors from AESUtil other than IOException are wrapped, so callers see a single
				// exception type.
				throw new IOException(e);
			}
		}
	}
}
