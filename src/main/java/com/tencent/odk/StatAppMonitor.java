/*
 * A plain holder: each field has a getter and a setter, and nothing is checked or converted.
 * Numbers left unset stay 0, and the interface name stays null.
 */
package com.tencent.odk;

/** One call of a network interface to report: sizes, result, time taken and return code. */
public class StatAppMonitor {
    private String interfaceName;
    private long reqSize;
    private long respSize;
    private int resultType;
    /**
     * The time taken, kept as a long in milliseconds, as its name says.
     */
    private long millisecondsConsume;
    private int returnCode;
    private int sampling;

    public String getInterfaceName() {
        return interfaceName;
    }

    /**
     * Any value is stored as given, null included.
     */
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public long getReqSize() {
        return reqSize;
    }

    public void setReqSize(long reqSize) {
        this.reqSize = reqSize;
    }

    public long getRespSize() {
        return respSize;
    }

    public void setRespSize(long respSize) {
        this.respSize = respSize;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public long getMillisecondsConsume() {
        return millisecondsConsume;
    }

    public void setMillisecondsConsume(long millisecondsConsume) {
        this.millisecondsConsume = millisecondsConsume;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getSampling() {
        return sampling;
    }

    public void setSampling(int sampling) {
        this.sampling = sampling;
    }
}
