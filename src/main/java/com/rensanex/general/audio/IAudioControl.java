/*
 * Speaker and microphone volume setters plus the paEnable and paDisable switches that PAControl
 * calls.
 */
package com.rensanex.general.audio;

public interface IAudioControl {
    void setSpkVolume(int volume);
    void setMicVolume(int volume);
    void paEnable();
    void paDisable();
}
