/*
 * Callbacks for a numbered thread: completion, writing received bytes at a file offset, and
 * requesting a file range.
 */
package com.rensanex.general.update;

public interface IUpdateThreadCallback {
    public void recvDoneCallback(int threadID, boolean done);
    public void writeFile(byte[] buff, int len, long offset, int threadID);
    public void sendFileAsk(int threadID, long fileSeek, long nReadLen);
}
