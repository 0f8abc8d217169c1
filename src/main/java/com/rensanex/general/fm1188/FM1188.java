/*
 * Drives an audio chip over a serial port and GPIO lines. The constructor reads port and pin
 * settings, opens the port, starts a reader thread, parses the register table and launches an
 * asynchronous chip reset. Register writes are single frames with no reply awaited. Register reads
 * send a request and then poll a flag that the reader thread sets in onDataReceived. Both paths
 * are serialized on mLock, so one read's request and reply never interleave with other register
 * traffic. While chipReset's worker runs, initingFlag is true and further reset requests are
 * dropped.
 */
package com.rensanex.general.fm1188;

import com.rensanex.general.audio.PAControl;
import com.rensanex.general.gpio.GpioControl;
import com.rensanex.general.hardware.HardwareSetConfig;
import com.rensanex.general.serial.SerialPort;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.PrintUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.MyApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FM1188 {
    private final String TAG = FM1188.class.getSimpleName();
    /**
     * Read wait budget: readRegValue counts this many 1 ms sleeps per reply, so each wait lasts at
     * least about half a second before giving up.
     */
    private final int FM1188_READ_TIMEOUT = 500;//ms
    /**
     * Defaults only; the constructor overwrites these four from HardwareSetConfig.
     */
    private String SERIAL_NAME = "/dev/ttyS3";
    private int RESET_PIN = 231;
    private int PWD_PIN = 230;
    private int POWER_ENABLE_PIN = 361;
    /**
     * Command bytes placed third in each frame, after the two lead bytes 0xFC 0xF3.
     */
    private final byte MEM_WRITE = (byte) 0x3B;
    private final byte MEM_READ = (byte) 0x37;
    private final byte REG_WRITE = (byte) 0x6A;
    private final byte REG_READ = (byte) 0x60;
    /**
     * True while chipReset's worker thread is running; it stops a second reset from starting.
     */
    private boolean initingFlag = false;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private SerialPort mSerialPort;
    private ReadThread mReadThread;
    /**
     * Handshake between the reader thread, which sets it, and readRegValue, which clears it before
     * each request and then polls it.
     */
    private boolean serialRecvFlag = false;
    /**
     * Latest received chunk; readRegValue uses only byte 0 of it.
     */
    private byte[] serialRecvBuff = new byte[50];
    private int serialRecvLen = 0;
    private static FM1188 fm1188=null;
    /**
     * Register/value pairs from the hardware config, written in list order after each successful
     * reset.
     */
    private List<FM1188_Config> regValueList = new ArrayList<>();
    /**
     * Serializes whole register transactions; chipReset locks the instance itself, which is a
     * different monitor.
     */
    private Object mLock = new Object();
    /**
     * One entry of the register table built by loadConfig.
     */
    public class FM1188_Config{
        public short reg;
        public short value;
    }

    /**
     * If opening the port throws, the streams stay null, yet loadConfig and chipReset still run:
     * sendData then sends nothing and every read times out. chipReset returns at once and the chip
     * is initialised on a background thread, so a fresh instance is not yet ready while
     * getInitFlag reports true.
     */
    public FM1188() {
        SERIAL_NAME = HardwareSetConfig.getInstance().getStringConfigByName(MyApp.getAppContext(), "FM1188_DeviceName");
        RESET_PIN = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(), "FM1188_ResetPin");
        PWD_PIN = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(), "FM1188_PowerDownPin");
        POWER_ENABLE_PIN = HardwareSetConfig.getInstance().getIntConfigByName(MyApp.getAppContext(), "FM1188_PowerEnablePin");

        try {
            mSerialPort = new SerialPort(new File(SERIAL_NAME), 9600, 0);
            mInputStream = mSerialPort.getInputStream();
            mOutputStream = mSerialPort.getOutputStream();
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadConfig();
        chipReset();
    }

    /**
     * Lazy singleton guarded by the class lock; the first call pays for opening the port and
     * starts chip initialisation.
     */
    public static FM1188 getInstance(){
        synchronized (FM1188.class){
            if(fm1188==null){
                fm1188=new FM1188();
            }
        }
        return fm1188;
    }

    /**
     * Each config entry must be "reg,value" in hex. A "0x" prefix and spaces are stripped before
     * parsing, so "0x1E3E, 0x0100" becomes "1E3E" and "0100". Entries without exactly two
     * comma-separated fields are logged and skipped. The list is cleared first, so a reload
     * replaces the table rather than appending to it.
     */
    private void loadConfig(){
        MyApp.getAppContext().getResources();
        String[] configs = HardwareSetConfig.getInstance().getFm1188Config(MyApp.getAppContext());

        String[] oneConfigArray;
        regValueList.clear();
        for(int i = 0; i < configs.length;i++){
            oneConfigArray = configs[i].split(",");
            if(oneConfigArray.length == 2){
                oneConfigArray[0] = oneConfigArray[0].replace("0x","");
                oneConfigArray[1] = oneConfigArray[1].replace("0x","");
                oneConfigArray[0] = oneConfigArray[0].replace(" ","");
                oneConfigArray[1] = oneConfigArray[1].replace(" ","");

                FM1188_Config fm1188_value = new FM1188_Config();
                // The hex text is turned into bytes and then into a short through ChangNumUtils,
                // with its flag set to true.
                fm1188_value.reg = ChangNumUtils.getShort(ChangNumUtils.hexStr2Bytes(oneConfigArray[0]), true);
                fm1188_value.value = ChangNumUtils.getShort(ChangNumUtils.hexStr2Bytes(oneConfigArray[1]), true);
                regValueList.add(fm1188_value);
            }else{
                LogUtil.e(TAG, "invalid fm1188 configs:" + configs[i]);
            }
        }
    }
    public boolean getInitFlag(){
        return initingFlag;
    }
    /**
     * Exports the pin and sets it as an output on every call, and leaves it exported; true drives
     * it high.
     */
    public void powerEnable(boolean flag){
        GpioControl.gpio_export(POWER_ENABLE_PIN);
        GpioControl.gpio_direction(POWER_ENABLE_PIN,"out");
        if(flag){
            GpioControl.gpio_write(POWER_ENABLE_PIN, 1);
        }else{
            GpioControl.gpio_write(POWER_ENABLE_PIN, 0);
        }
    }

    /**
     * Active low: true drives the pin to 0 and false to 1. Unlike powerEnable, it unexports the
     * pin afterwards.
     */
    public void powerdownEnable(boolean flag){
        GpioControl.gpio_export(PWD_PIN);
        GpioControl.gpio_direction(PWD_PIN,"out");
        if(flag){
            GpioControl.gpio_write(PWD_PIN, 0);
        }else{
            GpioControl.gpio_write(PWD_PIN, 1);
        }
        GpioControl.gpio_unexport(PWD_PIN);
    }

    /**
     * Writes 0 to the register when flag is true and 0xFFFF (short -1) when false; nothing is read
     * back.
     */
    public void setSpkMute(boolean flag){
        Short reg = 0x1E3F;
        if(flag){
            writeRegValue(reg,(short)0);
        }else{
            writeRegValue(reg,(short)-1);
        }
    }

    public void setMicMute(boolean flag){
        Short reg = 0x1E40;
        if(flag){
            writeRegValue(reg,(short)0);
        }else{
            writeRegValue(reg,(short)-1);
        }
    }

    /**
     * The raw value is written unchanged, with no range check here.
     */
    public void setSpkVol(short val){
        Short reg = 0x1E3E;
        writeRegValue(reg,val);
    }

    public void setMicVol(short val){
        Short reg = 0x1E3D;
        writeRegValue(reg,val);
    }

    /**
     * Sends one 7-byte frame: 0xFC 0xF3, MEM_WRITE, then the address and the value, each high byte
     * first; no reply is awaited. For example, reg 0x1E3E with value 0x0100 goes out as FC F3 3B
     * 1E 3E 01 00.
     */
    protected void writeRegValue(Short reg, Short value){
        synchronized (mLock) {
            byte[] dataBuff = new byte[15];
            dataBuff[0] = (byte) 0xFC;
            dataBuff[1] = (byte) 0xF3;
            dataBuff[2] = MEM_WRITE;
            dataBuff[3] = (byte) ((reg >> 8) & 0xFF);
            dataBuff[4] = (byte) (reg & 0xFF);
            dataBuff[5] = (byte) ((value >> 8) & 0xFF);
            dataBuff[6] = (byte) (value & 0xFF);

            // Only the first 7 of the 15 buffer bytes are sent.
            sendData(dataBuff, 7);
        }
    }

    /**
     * Sends three frames under mLock: a 5-byte MEM_READ with the address, then two 4-byte REG_READ
     * requests. Their one-byte replies are taken as the low byte (selector 0x25) and the high byte
     * (selector 0x26); replies 0x34 then 0x12 give 0x1234. If either wait times out, the method
     * logs and returns 0, which a caller cannot tell apart from a register that holds 0.
     */
    public short readRegValue(short reg){
        short value = 0;
        short lowByte;
        synchronized (mLock) {
            byte[] dataBuff = new byte[15];
            int tryCount = 0;
            dataBuff[0] = (byte) 0xFC;
            dataBuff[1] = (byte) 0xF3;
            dataBuff[2] = MEM_READ;
            dataBuff[3] = (byte) ((reg >> 8) & 0xFF);
            dataBuff[4] = (byte) (reg & 0xFF);

            sendData(dataBuff, 5);

            dataBuff[0] = (byte) 0xFC;
            dataBuff[1] = (byte) 0xF3;
            dataBuff[2] = REG_READ;
            dataBuff[3] = (byte) 0x25;
            // Cleared before sending, so the wait below ends only on data that arrives after this
            // request goes out.
            serialRecvFlag = false;
            sendData(dataBuff, 4);

            tryCount = 0;
            // Polls about once per millisecond; tryCount reaching the limit means no reply
            // arrived.
            while(!serialRecvFlag && tryCount < FM1188_READ_TIMEOUT){
                tryCount++;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(tryCount >= FM1188_READ_TIMEOUT) {
                LogUtil.w(TAG, String.format("FM1188 read reg %x fail!",reg));
                return 0;
            }
            // Only the first received byte is used.
            lowByte = (short)(serialRecvBuff[0] & 0xFF);

            dataBuff[0] = (byte) 0xFC;
            dataBuff[1] = (byte) 0xF3;
            dataBuff[2] = REG_READ;
            dataBuff[3] = (byte) 0x26;
            serialRecvFlag = false;
            sendData(dataBuff, 4);

            tryCount = 0;
            while(!serialRecvFlag && tryCount < FM1188_READ_TIMEOUT){
                tryCount++;
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(tryCount >= FM1188_READ_TIMEOUT) {
                LogUtil.w(TAG, String.format("FM1188 read reg %x fail!",reg));
                return 0;
            }
            value = (short)(serialRecvBuff[0] << 8 | lowByte);
        }
        return value;
    }
    /**
     * Full power cycle with reset held low: PWD is asserted, main power goes off for 1 s, then
     * power comes back on. PWD is released after another 1 s, and reset 500 ms after that. One
     * call blocks for about 2.7 s in sleeps; an interrupt abandons the sequence wherever it
     * stands.
     */
    private void reset(){
        try {
            GpioControl.gpio_export(RESET_PIN);
            GpioControl.gpio_direction(RESET_PIN,"out");
            GpioControl.gpio_write(RESET_PIN, 0);
            powerdownEnable(true);                    //Power(PWD) Down
            Thread.sleep(100);
            powerEnable(false);                    //Power Down
            Thread.sleep(1000);
            powerEnable(true);                    //Power Up
            Thread.sleep(1000);
            powerdownEnable(false);                    //Power(PWD) Up
            Thread.sleep(500);
            GpioControl.gpio_write(RESET_PIN, 1);

            GpioControl.gpio_unexport(RESET_PIN);
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts chip initialisation on a new thread and returns immediately; a call made while one is
     * running is logged and ignored. The worker disables the PA, resets the chip and polls
     * register 0x1E3A for bit 15. It then writes the config table and unmutes the speaker and mic.
     */
    public void chipReset(){
        synchronized (this) {
            if(initingFlag){
                LogUtil.d(TAG,"FM1188 initting...!");
                return;
            }
            initingFlag = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    PAControl.paEnable(false);                    //PA Disable

                    try {
                        short value;
                        int tryCount = 0;
                        LogUtil.d(TAG, "Start init FM1188...");
                        reset();
                        // Up to 20 polls about 1 ms apart, with a full reset after every 5th
                        // failed poll: tryCount 5, 10, 15 and 20 each trigger reset(), the last
                        // just before giving up.
                        do {
                            value = readRegValue((short)0x1E3A);
                            // bit 15 is set once the chip is ready
                            if((value & 0x8000) != 0) break;
                            Thread.sleep(1);
                            tryCount++;
                            LogUtil.d(TAG, "tryCount:"+tryCount);
                            if(tryCount %5 == 0){
                                reset();
                            }
                        }while(tryCount < 20);

                        // tryCount stays below 20 only through the break, that is, when the ready
                        // bit was seen.
                        if(tryCount < 20){
                            LogUtil.d(TAG, String.format("FM1188 is ready, start write config value...%x",value));
                        }else{
                            LogUtil.e(TAG, "FM1188 init fail!");
                            // On failure the flag is cleared and the worker returns without
                            // writing the config or unmuting.
                            initingFlag = false;
                            return;
                        }

                        // The writes go out back to back with no read-back check.
                        for(int i = 0;i<regValueList.size(); i++){
                            writeRegValue(regValueList.get(i).reg, regValueList.get(i).value);
                        }

                        Thread.sleep(100);
                        // The flag drops before the unmute writes below, so getInitFlag can report
                        // false just before they finish.
                        initingFlag = false;

                        LogUtil.d(TAG, "FM1188 init done!");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        initingFlag = false;
                    }

                    // Also reached after an interrupt in the block above, so unmuting runs even if
                    // the config writes were cut short.
                    setSpkMute(false);
                    setMicMute(false);
                    LogUtil.d(TAG,"0x1E3E = "+readRegValue((short)0x1E3E));
                }
            }).start();
        }
    }

    /**
     * Writes the first dataLen bytes; when the port never opened, this does nothing, and write
     * errors are logged and swallowed.
     */
    public void sendData(byte[] dataBuff, int dataLen){
        if (mOutputStream != null) {
            try {
                mOutputStream.write(dataBuff, 0, dataLen);
            } catch (IOException e) {
                LogUtil.e(TAG, "serial write "+dataLen+"bytes erro!");
                e.printStackTrace();
            }
        }
    }
    /**
     * Blocks on the serial input and hands each non-empty chunk of up to 64 bytes to
     * onDataReceived; it stops on interrupt, on a null stream or on any IOException.
     */
    private class ReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            int size;
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                try {
                    if (mInputStream == null)
                        return;
                    size = mInputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Runs on the reader thread: overwrites the shared receive buffer with the newest chunk and
     * raises serialRecvFlag, which readRegValue polls.
     */
    protected void onDataReceived(final byte[] rxBuff, int len) {
        PrintUtil.printBufferHex("Serial recv:", rxBuff, len);
        System.arraycopy(rxBuff,0,serialRecvBuff,0,len);
        serialRecvLen = len;
        serialRecvFlag = true;
    }

}
