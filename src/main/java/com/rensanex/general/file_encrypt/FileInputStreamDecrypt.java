/*
 * Reads a file written by the encrypting stream and returns plain bytes, or passes an unmarked
 * file through unchanged. Each constructor reads the first head-length bytes to decide isEncrypt.
 * For marked files the rest is read in ciphertext chunks of CACHE_SIZE+16 bytes and decrypted into
 * cache, and readPos, counted in plain bytes, selects the page and the offset within it. For
 * unmarked files the header bytes already consumed are replayed from headTemp before reading
 * continues from the underlying stream. All three readDecrypt variants share readPos and the cache
 * under one lock.
 */
package com.rensanex.general.file_encrypt;

import com.rensanex.general.transfer.AESUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileInputStreamDecrypt extends FileInputStream {
	private final int CACHE_SIZE = 65536;
	private final String KEY = "YOUR_AES_KEY_16B";
	private final byte[] head = new byte[]{'G', 'V', 'S', 'E', 'N', 'C', 'R', 'Y', 'P', 'T', 'V', '1', '.', '0'};
	private final byte[] headTemp = new byte[head.length];

	private byte[] cache;
	/**
	 * -1 means no page is loaded yet, which forces the first read to call loadCache.
	 */
	private int cachePage = -1;
	private Object lock = new Object();
	private boolean isEncrypt = false;
	/**
	 * Counts the plain bytes handed out; in pass-through mode it only matters for tracking how
	 * much of headTemp has been replayed.
	 */
	private int readPos = 0;
	private boolean fileEndFlag = false;
	private int headLen = 0;
	
	public FileInputStreamDecrypt(File file) throws FileNotFoundException {
		super(file);
		isEncrypt = checkEncrypt();
	}

	public FileInputStreamDecrypt(FileDescriptor fd) {
		super(fd);
		isEncrypt = checkEncrypt();
	}

	public FileInputStreamDecrypt(String path) throws FileNotFoundException {
		super(path);
		isEncrypt = checkEncrypt();
	}
	
	private boolean checkEncrypt() {
		try {
			// read returns -1 on an empty file, so the value is clamped to 0 to keep headLen a
			// valid count of bytes to replay.
			headLen = Math.max(read(headTemp), 0);
			if (headLen != head.length)
				return false;
			for (int i = 0; i < head.length; i++) {
				if (headTemp[i] != head[i]) {
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	/**
	 * Loads the next ciphertext chunk from the current stream position; page only records which
	 * page is now cached, so pages must be requested in order.
	 */
	private int loadCache(int page) {
		int loadLen = 0;
		// an encrypted page is the plain page plus one AES block of padding
		byte[] bytes = new byte[CACHE_SIZE+16];
		try {
			loadLen = super.read(bytes);
			if (loadLen > 0) {
				// A read shorter than a full encrypted page is taken as the last page of the file.
				if (loadLen != CACHE_SIZE+16) {
					byte[] newBytes = new byte[loadLen];
					System.arraycopy(bytes, 0, newBytes, 0, loadLen);
					bytes = newBytes;
					fileEndFlag = true;
				}
				cache = AESUtil.decrypt(KEY, bytes);
				cachePage = page;
				return cache.length;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	public int readDecrypt() throws IOException {
		synchronized (lock) {
			if (isEncrypt) {
				// Example: readPos 70000 gives page 1 and offset 4464 within that page.
				int page = readPos / CACHE_SIZE;
				int pagePos = readPos % CACHE_SIZE;
				if (cachePage != page) {
					int loadLen = loadCache(page);
					if (loadLen <= 0)
						return -1;
				}
				// A short last page can end before pagePos, which signals the end of the data.
				if (pagePos >= cache.length)
					return -1;
				byte ch = cache[pagePos];
				readPos++;
				return ch & 0xFF;
			} else {
				if (readPos < headLen) {
					byte ch = headTemp[readPos];
					readPos++;
					return ch & 0xFF;
				} else {
					return read();
				}
			}
		}
	}

	public int readDecrypt(byte[] buffer) throws IOException {
		synchronized (lock) {
			if (isEncrypt) {
				int readLen = 0;
				while (readLen < buffer.length) {
					int page = readPos / CACHE_SIZE;
					int pagePos = readPos % CACHE_SIZE;
					if (cachePage != page) {
						int loadLen = loadCache(page);
						if (loadLen <= 0) {
							break;
						}
					}
					// When the rest of the page fits, all of it is copied; readPos then lands on
					// the next page boundary, so the next pass through the loop loads that page.
					if (buffer.length - readLen >= cache.length - pagePos) {
						System.arraycopy(cache, pagePos, buffer, readLen, cache.length - pagePos);
						readPos += cache.length - pagePos;
						readLen += cache.length - pagePos;
						// After the last page is copied there is nothing further to load, so the
						// method stops with a partly filled buffer.
						if (fileEndFlag) {
							break;
						}
					} else {
						System.arraycopy(cache, pagePos, buffer, readLen, buffer.length - readLen);
						readPos += buffer.length - readLen;
						readLen += buffer.length - readLen;
					}
				}
				// Returns -1 only when nothing was copied into a non-empty buffer, following the
				// end-of-stream convention of InputStream.
				return (readLen == 0 && buffer.length > 0) ? -1 : readLen;
			} else {
				if (readPos < headLen) {
					if (buffer.length >= headLen - readPos) {
						System.arraycopy(headTemp, readPos, buffer, 0, headLen - readPos);
						int readLen = headLen - readPos;
						readPos += headLen - readPos;
						// After the replayed header, the remaining space is filled straight from
						// the underlying stream; a -1 at end of file is ignored so the header
						// bytes are still returned.
						int len = read(buffer, readLen, buffer.length - readLen);
						if (len > 0) {
							readLen += len;
						}
						return readLen;
					} else {
						System.arraycopy(headTemp, readPos, buffer, 0, buffer.length);
						readPos += buffer.length;
						return buffer.length;
					}
				} else {
					return read(buffer);
				}
			}
		}
	}

	public int readDecrypt(byte[] buffer, int offset, int length) throws IOException {
		synchronized (lock) {
			if (isEncrypt) {
				int readLen = 0;
				while (readLen < length) {
					int page = readPos / CACHE_SIZE;
					int pagePos = readPos % CACHE_SIZE;
					if (cachePage != page) {
						int loadLen = loadCache(page);
						if (loadLen <= 0) {
							break;
						}
					}
					// Uses the same paging as readDecrypt(byte[]), with positions in buffer
					// shifted by offset and the request capped at length.
					if (length - readLen >= cache.length - pagePos) {
						System.arraycopy(cache, pagePos, buffer, offset + readLen, cache.length - pagePos);
						readLen += cache.length - pagePos;
						readPos += cache.length - pagePos;
						if (fileEndFlag) {
							break;
						}
					} else {
						System.arraycopy(cache, pagePos, buffer, offset + readLen, length - readLen);
						readPos += length - readLen;
						readLen += length - readLen;
					}
				}

				return (readLen == 0 && length > 0) ? -1 : readLen;
			} else {
				if (readPos < headLen) {
					if (length >= headLen - readPos) {
						System.arraycopy(headTemp, readPos, buffer, offset, headLen - readPos);
						int readLen = headLen - readPos;
						readPos += headLen - readPos;
						int len = read(buffer, offset + readLen, length - readLen);
						if (len > 0) {
							readLen += len;
						}
						return readLen;
					} else {
						System.arraycopy(headTemp, readPos, buffer, offset, length);
						readPos += length;
						return length;
					}
				} else {
					return read(buffer, offset, length);
				}
			}
		}
	}
}
