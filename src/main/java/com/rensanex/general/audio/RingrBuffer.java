/*
 * Fixed-capacity circular byte buffer whose reads and writes clamp to the stored data or free
 * space and return the count actually moved. All state sits behind one private lock, so one thread
 * can write while another reads.
 */
package com.rensanex.general.audio;

public class RingrBuffer {
	private int rpos=0;
	private int wpos=0;
	private int length=0;
	private int size;
	private byte []buff;
	private Object lock;
	public RingrBuffer(int size) {
		super();
		buff=new byte[size];
		this.size = size;
		lock=new Object();
	}
	/**
	 * 从缓冲区读
	 * @return 实际读取的字节数
	 */
	public int read(byte[] buffer, int offset, int count)
	{
		synchronized (lock) {
			// Clamp to the stored bytes, so reading an empty buffer returns 0.
			if(length<count) count=length;
			if(size-rpos>=count){
				System.arraycopy(buff, rpos,buffer, offset, count);
				rpos+=count;
				if(rpos>=size) rpos=0;
				length-=count;
			}else {
				// Wrap case: for example size 8, rpos 6, count 4 copies 2 bytes from the end, then
				// 2 from index 0, leaving rpos at 2.
				System.arraycopy(buff, rpos,buffer, offset,size-rpos);
				System.arraycopy(buff, 0,buffer, offset+(size-rpos), count-(size-rpos));
				rpos=count-(size-rpos);
				length-=count;
			}
			return count;
		}
	}
	/**
	 * 写到缓冲区
	 * @return 实际写入的字节数
	 */
	public int write(byte[] buffer, int offset, int count)
	{
		synchronized (lock) {
			if((size-length)<count) count=size-length;
			if(size-wpos>=count){
				System.arraycopy(buffer, offset,buff, wpos, count);
				wpos+=count;
				if(wpos>=size) wpos=0;
				length+=count;
			}else {
				System.arraycopy(buffer, offset,buff, wpos,size-wpos);
				System.arraycopy(buffer, offset+(size-wpos),buff, 0, count-(size-wpos));
				// Same split as read: the new wpos equals the number of bytes copied to the front.
				wpos=count-(size-wpos);
				length+=count;
			}
			return count;
		}
	}
	/**
	 * 获取当前可读数据大小
	 */
	public int getLength()
	{
		synchronized (lock) {
			return length;
		}
	}
	/**
	 * 获取当前可写空间大小
	 */
	public int getIdelLength()
	{
		synchronized (lock) {
			return size-length;
		}
	}
	/**
	 * 清空缓冲区
	 */
	public void reset()
	{
		synchronized (lock) {
			length=0;
			rpos=0;
			wpos=0;
		}
	}
}
