/*
 * Holds one thread's id, pack size, long file start offset and int length, all set in the
 * constructor.
 */
package com.rensanex.general.update;

public class UpdateThreadBean
{
    public int threadId;
    public int packSize;
    public long  fileStart;
    public int len;

    public UpdateThreadBean(int _threadId, int _packSize, long _fileStart, int _len)
    {
        threadId = _threadId;
        packSize = _packSize;
        fileStart = _fileStart;
        len = _len;
    }
}
