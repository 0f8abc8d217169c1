/*
 * Runs a start-up handshake with the MCU as a state machine and reports pass or fail through one
 * static callback. startEncrypt requests a random code. The MCU's random code is encrypted and
 * sent back together with a local random value, and the MCU's ciphertext of that value must match
 * the locally computed one. A vendor-code reply then completes the run. Each waiting step is
 * guarded by a Timer that resets the state to idle and reports failure, and each matching reply
 * cancels the pending timer before arming the next.
 */
package com.rensanex.h.os06.business.mcu.encrypt;

import com.rensanex.general.encrypt.GVS_Encrypt;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.utils.ChangNumUtils;
import com.rensanex.h.os06.business.mcu.BaseMCUModule;
import com.rensanex.h.os06.business.mcu.bean.MCUDevEncryptBean;
import com.rensanex.h.os06.business.mcu.bean.McuFrameDataBean;
import com.rensanex.h.os06.business.mcu.protocol.MCU_Protocol;
import com.rensanex.h.os06.business.mcu.reboot.RebootControl;

import java.util.Timer;
import java.util.TimerTask;

public class DevEncrypt extends BaseMCUModule<MCUDevEncryptBean> {
    private static String TAG = DevEncrypt.class.getSimpleName();

    /**
     * RANDDOM_TIMEOUT guards both the random-code reply and the ciphertext reply;
     * PRODUCER_CODE_TIME guards the vendor-code reply.
     */
    private static final int RANDDOM_TIMEOUT = 1500; // ms
    private static final int ENCRYPT_CODE_TIMEOUT = 1500; // ms
    private static final int PRODUCER_CODE_TIME = 1500; // ms

    private static DevEncrypt instance = null;

    /**
     * The states run in order: idle, then waiting for the random code, the ciphertext and the
     * vendor code.
     */
    private final int ENCRYPT_STA_IDEL = 0;
    private final int ENCRYPT_STA_WAIT_RAMDOM = 1;
    private final int ENCRYPT_STA_WAIT_KEY = 2;
    private final int ENCRYPT_STA_WAIT_FACTORY = 3;

    /**
     * The pending timeout, or null. It is cancelled at each reply so an old timeout cannot reset a
     * later step.
     */
    private Timer encryptTimer = null;

    private byte[] mcuEncryptCode = new byte[8];
    /**
     * Expected ciphertext of the local random value, compared with the MCU's opcode 3 reply.
     */
    private byte[] myEncryptCode = new byte[8];

    private int state = ENCRYPT_STA_IDEL;

    /**
     * When this is null, handshake results are dropped.
     */
    private static IDevEncryptCallBack devEncryptCallBack = null;
    public static DevEncrypt getInstance() {
        if (instance == null) {
            instance = new DevEncrypt();
        }
        return instance;
    }

    private DevEncrypt() {
    }

    public static void setDevEncryptCallBack(IDevEncryptCallBack devEncryptCallBack) {
        DevEncrypt.devEncryptCallBack = devEncryptCallBack;
    }

    /**
     * Every handshake frame comes through here. The three checks run one after another, but each
     * one changes state, so one frame advances at most one step. A frame whose opcode does not fit
     * the current state is ignored.
     */
    public void callbackMcuData(MCUDevEncryptBean dataBean) {

        if (dataBean.getOpCode() == 2 && state == ENCRYPT_STA_WAIT_RAMDOM) {
            LogUtil.i(TAG, "随机数已经返回...");

            if (encryptTimer != null) {
                encryptTimer.cancel();
                encryptTimer = null;
            }

            // The current time in milliseconds, as bytes, serves as the local random value.
            byte[] mySum = ChangNumUtils.getBytes(System.currentTimeMillis());

            // The MCU's random code goes through GVS_Encrypt.teaEncrypt with mcuEncryptCode as the
            // target array, and that array is then sent to the MCU.
            GVS_Encrypt.teaEncrypt(dataBean.getRandomCode(), mcuEncryptCode);
            sendEncryptCode2MCU(mcuEncryptCode);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            sendRandomSum(mySum);
            GVS_Encrypt.teaEncrypt(mySum, myEncryptCode);

            encryptTimer = new Timer();
            encryptTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    LogUtil.i(TAG, "MCU 返回密文超时");
                    state = ENCRYPT_STA_IDEL;

                    if (devEncryptCallBack != null) {
                        devEncryptCallBack.devEncryptResultDeal(false);
                    }
                }
            }, RANDDOM_TIMEOUT);
            state = ENCRYPT_STA_WAIT_KEY;
        }

        if (dataBean.getOpCode() == 3 && state == ENCRYPT_STA_WAIT_KEY) {
            LogUtil.i(TAG, "密文已经返回...");

            if (encryptTimer != null) {
                encryptTimer.cancel();
                encryptTimer = null;
            }

            // The opcode 3 payload, stored in the randomCode field, holds the MCU's ciphertext of
            // the local value.
            boolean result = judgeCode(dataBean.getRandomCode(), myEncryptCode);
            if (!result) {
                LogUtil.e(TAG, "密文校验不成功...");
                state = ENCRYPT_STA_IDEL;

                if (devEncryptCallBack != null) {
                    devEncryptCallBack.devEncryptResultDeal(false);
                }
                return;
            }

            encryptTimer = new Timer();
            encryptTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    LogUtil.e(TAG, "厂商代码返回超时...");
                    state = ENCRYPT_STA_IDEL;

                    if (devEncryptCallBack != null) {
                        devEncryptCallBack.devEncryptResultDeal(false);
                    }
                }
            }, PRODUCER_CODE_TIME);
            state = ENCRYPT_STA_WAIT_FACTORY;
        }

        // This is the only branch that reports success.
        if (dataBean.getOpCode() == 4 && state == ENCRYPT_STA_WAIT_FACTORY) {
            LogUtil.i(TAG, "厂商代码已返回...");

            if (encryptTimer != null) {
                encryptTimer.cancel();
                encryptTimer = null;
            }

            state = ENCRYPT_STA_IDEL;
            if (devEncryptCallBack != null) {
                devEncryptCallBack.devEncryptResultDeal(true);
            }

        }
    }

    private void sendEncryptCode2MCU(byte[] encryptCode) {
        MCU_Protocol.sendEncryptKeyReply(encryptCode);
    }

    private void sendRandomSum(byte[] mySum) {
        MCU_Protocol.sendEncryptRandomCode(mySum);
    }

    /**
     * Returns true only for two non-null arrays of equal length with equal bytes; an 8-byte
     * expected value against a 7-byte reply fails on length.
     */
    private boolean judgeCode(byte[] mcuEncryptCode, byte[] myEncryptCode) {
        if (mcuEncryptCode == null || myEncryptCode == null)
            return false;

        if (mcuEncryptCode.length != myEncryptCode.length) {
            return false;
        }

        for (int index = 0; index < mcuEncryptCode.length; index++) {
            if (mcuEncryptCode[index] != myEncryptCode[index])
                return false;
        }

        return true;
    }

    /**
     * Copies the whole payload into randomCode whatever the opcode, so that field holds the random
     * code, the ciphertext or the vendor code depending on the step.
     */
    @Override
    public void analyzeData(McuFrameDataBean mcuBean) {
        MCUDevEncryptBean bean = new MCUDevEncryptBean();
        bean.setRandomCode(mcuBean.getData());
        bean.setOpCode(mcuBean.getOperationCode());

        this.callbackMcuData(bean);
    }

    /**
     * 向MCU申请开机密文
     */
    public void startEncrypt() {
        // A call made while a handshake is running only logs a warning.
        if (state == ENCRYPT_STA_IDEL) {
            encryptTimer = new Timer();
            encryptTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    LogUtil.e(TAG, "请求的随机数返回超时...");
                    state = ENCRYPT_STA_IDEL;

                    if (devEncryptCallBack != null) {
                        devEncryptCallBack.devEncryptResultDeal(false);
                    }
                }
            }, RANDDOM_TIMEOUT);

            // The state is set before the request goes out, so a reply handled right after sending
            // finds the waiting state instead of idle.
            state = ENCRYPT_STA_WAIT_RAMDOM;

            MCU_Protocol.sendRandomCodeAsk();
        } else {
            LogUtil.w(TAG, "dev encrypt is busy now!");
        }
    }

    private void reboot() {
        RebootControl.getInstance().reboot();
        LogUtil.i(TAG, "REBOOT。。。");
    }

    /**
     * Called with true after the vendor-code reply, and with false on any timeout or a ciphertext
     * mismatch.
     */
    public interface IDevEncryptCallBack {
        /**
         * 加密结果处理
         */
        public void devEncryptResultDeal(boolean result);
    }
}
