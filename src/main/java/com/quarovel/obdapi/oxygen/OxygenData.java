/*
 * Serializable record describing one oxygen sensor. It holds the command that reads the sensor,
 * bank and sensor labels, a position index, an active flag and two readings. Each field has a
 * plain getter and setter with no checks. The defaults are empty strings, index -1, active true
 * and both readings 0.
 */
package com.quarovel.obdapi.oxygen;

import java.io.Serializable;

public class OxygenData implements Serializable {
    private String command = "";
    private String bankName = "";
    private String sensorName = "";
    private int index = -1;
    /**
     * A new instance counts as active until setActive(false) is called.
     */
    private boolean isActive = true;
    /**
     * The two readings are stored as given. Nothing here ties them to a unit or a range.
     */
    private float oxygenVoltageA = 0.0f;
    private float oxygenVoltageB = 0.0f;
    
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }
    
    public String getBankName() {
        return bankName;
    }
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
    public String getSensorName() {
        return sensorName;
    }
    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public float getOxygenVoltageA() {
        return oxygenVoltageA;
    }

    public void setOxygenVoltageA(float oxygenVoltageA) {
        this.oxygenVoltageA = oxygenVoltageA;
    }

    public float getOxygenVoltageB() {
        return oxygenVoltageB;
    }

    public void setOxygenVoltageB(float oxygenVoltageB) {
        this.oxygenVoltageB = oxygenVoltageB;
    }
}
