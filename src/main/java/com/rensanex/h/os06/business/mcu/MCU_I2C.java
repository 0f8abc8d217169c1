/*
 * Talks to the MCU over I2C through the native i2c library. start opens the device, exports the
 * interrupt GPIO as a both-edge input, passes its value file to native code and spawns a poll
 * thread. That thread reads a frame each time poll returns 0, checks its length byte and passes a
 * copy of the payload to recvCallback. destory undoes these steps in reverse order, and sendData
 * writes a buffer to the slave with retries. Device path and pin come from hardware config.
 */
package com.rensanex.h.os06.business.mcu;

import android.os.SystemClock;
import android.util.Log;

import com.rensanex.general.gpio.GpioControl;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.h.os06.MyApp;

import java.util.Arrays;

public class MCU_I2C{
	private static final String TAG = "MCU_I2C";

	private static final byte SALAVE_ADDR = 0x52;
	private static String DEVICE_NAME = "/dev/i2c-0";
	private static int I2C_INTERRUPT_PIN = 232;
	
	private static MCU_I2C mcuI2C = null;
	
	private boolean initFlag = false;
	private Thread pollThread = null;
	private boolean pollFlag = false;
	/**
	 * Reused for every 16-byte read; only the poll thread writes it.
	 */
	private byte[] recvBuff = new byte[50];
	private int recvLen;
	private MCU_Recv_Callback recvCallback = null;
	
	static {
        System.loadLibrary("i2c");
    }
	
	public MCU_I2C(){
		// Overwrites the static defaults, so the config lookups decide the device and pin for all
		// later calls.
		DEVICE_NAME = HardwareSetConfig.getInstance().getStringConfigByName(MyApp.getAppContext(),"MCU_DeviceName");
		I2C_INTERRUPT_PIN = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(),"MCU_Pin");
		LogUtil.d(TAG,String.format("DeviceName:%s, pin:%d",DEVICE_NAME,I2C_INTERRUPT_PIN));
	}
	
	public static MCU_I2C getInstance(){
		synchronized(MCU_I2C.class){
			if(mcuI2C == null){
				mcuI2C = new MCU_I2C();
			}
		}
		return mcuI2C;
	}
	
	/**
	 * 初始化I2C中断管脚
	 */
	private void gpioInit(){
		//将I2C 中断管脚放开使用
		GpioControl.gpio_export(I2C_INTERRUPT_PIN);
		GpioControl.gpio_direction(I2C_INTERRUPT_PIN, "in");
		GpioControl.gpio_edge(I2C_INTERRUPT_PIN, "both");
		setInterruptPin("/sys/class/gpio/gpio"+I2C_INTERRUPT_PIN+"/value");
	}
	
	private void gpioRemove(){
		releaseInterruptPin();
		GpioControl.gpio_unexport(I2C_INTERRUPT_PIN);
	}
	
	/**
	 * 创建轮询线程
	 */
	private void creatPollingThread(){
		pollFlag = true;
		pollThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(pollFlag){
					if(poll() == 0){
						recvLen = read(SALAVE_ADDR, recvBuff, 0x10);
						if(recvLen > 4){
							// Byte 3 is the payload length and must be 0 to 49 and below recvLen;
							// for example, recvLen 16 with byte 3 equal to 9 copies bytes 1 to 9.
							if(recvBuff[3] < 50 && recvBuff[3] < recvLen && recvBuff[3] >= 0){
								if(recvBuff[3] > 50){
									LogUtil.w(TAG,"Mcu i2c read len erro!---->"+recvBuff[3]);
									continue;
								}else{
									// A fresh array per frame lets the callback keep the data
									// while recvBuff is overwritten by the next read.
									byte[] data = new byte[recvBuff[3]];
									System.arraycopy(recvBuff, 1, data, 0, recvBuff[3]);
									if(recvCallback != null){
										recvCallback.recvDeal(data,data.length);
									}
								}
							}else{
								LogUtil.e(TAG,"MCU read len erro--->"+recvBuff[3]);
							}
						}else{
							LogUtil.w(TAG,"MCU_I2C read fail!--->"+recvLen);
						}
					}
				}
			}
		});
		pollThread.start();
	}
	
	/**
	 * The loop tests pollFlag only after poll returns, so join waits until the current poll comes
	 * back.
	 */
	private void destoryPollingThread(){
		pollFlag = false;
		try {
			pollThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A second call returns true at once; an open failure returns false before the GPIO or thread
	 * are set up.
	 */
	public boolean start(){
		synchronized(this){
			if(initFlag){
				LogUtil.d(TAG,"MCU_I2C is already start!");
				return true;
			}
			
			if(open(DEVICE_NAME) < 0){
				LogUtil.e(TAG,"MCU_I2C is open erro!");
				return false;
			}
			
			gpioInit();
			creatPollingThread();
			
			initFlag = true;
			return true;
		}
	}
	
	/**
	 * The poll thread is stopped before close, so no read runs on a closed device.
	 */
	public void destory(){
		synchronized(this){
			if(initFlag){
				destoryPollingThread();
				close();
				gpioRemove();
				initFlag = false;
				LogUtil.d(TAG,"MCU_I2C close success!");
			}
		}
	}
	
	public void setRecvCallback(MCU_Recv_Callback callback){
		this.recvCallback = callback;
	}
	
	public int sendData(byte[] buff, int length){
		synchronized(this){
			if(initFlag){
				int retryCount=0;
				int sendStatus = -1;
				// At most three writes are made, with a 20 ms pause after the first and second
				// failures; nothing is written unless start has succeeded.
				while(sendStatus != 0){
					sendStatus = write(SALAVE_ADDR,buff, length);
					retryCount++;
					if(sendStatus !=0){
						if(retryCount<3) {
							Log.e(TAG,"sendData:retry Count " + retryCount+" buff ==> "+ Arrays.toString(buff));
						}else{
							Log.e(TAG,"sendData:retry Count More than 3 times ，Don't send again.");
							break;
						}
						SystemClock.sleep(20);
					}
				}
			}	
		}
		return 0;
	}
	
	public interface MCU_Recv_Callback{
		void recvDeal(byte[] buff,int length);
	}
	
	private static native int open(String dev_name);
	
	private static native int read(byte addr,byte[] readbuf,int length);
	
	private static native int write(byte addr,byte[] writebuf,int length);
	
	private static native int poll();
	
	private static native int close();
	
	private static native int setInterruptPin(String value_path);
	
	private static native int releaseInterruptPin();

}
