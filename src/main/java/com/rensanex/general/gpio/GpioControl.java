/*
 * Controls Linux GPIO pins through the sysfs text interface under /sys/class/gpio, writing and
 * reading small text files. Writing a pin number to the export file creates the gpioN directory.
 * Its direction, edge and value files are then written, or the value file is read back. So
 * gpio_export must run before gpio_direction, gpio_edge, gpio_write or gpio_read, whose paths
 * exist only after export. Every method catches IOException and only prints it, so callers get no
 * failure signal except the -1 that gpio_read returns.
 */
package com.rensanex.general.gpio;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class GpioControl {

    public final static String DIRECTION_IN = "in";
    public final static String DIRECTION_OUT = "out";
    public final static String EDGE_NONE = "none";
    public final static String EDGE_RISING = "rising";
    public final static String EDGE_FALLING = "falling";
    public final static String EDGE_BOTH = "both";


    /**
     * True when the pin's gpioN directory exists, which is what export creates and unexport
     * removes.
     */
    public static boolean check_gpio_exist(int gpioNum) {
        String path = "/sys/class/gpio/gpio"+ gpioNum;
        return new File(path).exists();
    }

    public static void gpio_export(int gpioNum) {
        // An already exported pin is unexported first, so the export write always starts from an
        // unexported pin.
        if(check_gpio_exist(gpioNum)){
            gpio_unexport(gpioNum);
        }
        try {
            BufferedWriter gpioIO = new BufferedWriter(new FileWriter("/sys/class/gpio/export"));
            Log.i("xby", "/sys/class/gpio/export " + String.valueOf(gpioNum));
            gpioIO.write(String.valueOf(gpioNum));
            gpioIO.flush();
            gpioIO.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writing the number to the unexport file removes the pin's gpioN directory; an IOException,
     * such as for a pin never exported, is only printed.
     */
    public static void gpio_unexport(int gpioNum) {
        try {
            BufferedWriter gpioIO = new BufferedWriter(new FileWriter("/sys/class/gpio/unexport"));
            Log.i("xby", "/sys/class/gpio/unexport " + String.valueOf(gpioNum));
            gpioIO.write(String.valueOf(gpioNum));
            gpioIO.flush();
            gpioIO.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text written should be DIRECTION_IN or DIRECTION_OUT; any other string is passed to the
     * kernel unchanged.
     */
    public static void gpio_direction(int gpioNum, String direction) {
        String path = "/sys/class/gpio/gpio" + gpioNum + "/direction";
        try {
            BufferedWriter gpioIO = new BufferedWriter(new FileWriter(path));
            Log.i("xby", path + " " +  direction);
            gpioIO.write(direction);
            gpioIO.flush();
            gpioIO.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes one of the EDGE_ constants and sets which signal transitions the pin's value file
     * reports.
     */
    public static void gpio_edge(int gpioNum, String edge) {
        String path = "/sys/class/gpio/gpio" + gpioNum + "/edge";
        try {
            BufferedWriter gpioIO = new BufferedWriter(new FileWriter(path));
            Log.i("xby", path + " " +  edge);
            gpioIO.write(edge);
            gpioIO.flush();
            gpioIO.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is written as decimal text, so 1 becomes "1" and 0 becomes "0".
     */
    public static void gpio_write(int gpioNum, int value) {
        String path = "/sys/class/gpio/gpio" + gpioNum + "/value";
        try {
            BufferedWriter gpioIO = new BufferedWriter(new FileWriter(path));
            Log.i("xby", path + " " +  String.valueOf(value));
            gpioIO.write(String.valueOf(value));
            gpioIO.flush();
            gpioIO.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static int gpio_read(int gpioNum) {
        BufferedReader reader = null;
        // Stays -1 when the value file cannot be opened or read, which callers can tell apart from
        // a real 0 or 1.
        int returnValue = -1;
        String path = "/sys/class/gpio/gpio" + gpioNum + "/value";
        try {
            reader = new BufferedReader(
                    new FileReader(path), 8);
            // readLine drops the trailing newline, so a file holding "1\n" parses to 1.
            returnValue = Integer.valueOf(reader.readLine());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("gpio_read", "释放失败" + e.getMessage());
        }

        return returnValue;
    }


}
