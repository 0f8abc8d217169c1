/*
 * Audio device used by FM_Debug: register access plus init and close hooks.
 */
package com.rensanex.general.fm1188;

public interface IAudioDevice {
    int writeRegister(short reg, short value);
    short readRegister(short reg);
    String getModuleName();
    int initModule();
    int closeModule();
}
