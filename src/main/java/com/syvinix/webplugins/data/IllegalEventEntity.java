/*
 * Plain record of a rejected bridge event: the event name, the raw JSON that caused the rejection
 * and a description. All three are set together in the constructor and can be replaced later
 * through the setters.
 */
package com.syvinix.webplugins.data;

public class IllegalEventEntity {
    private String event;
    private String errJson;
    private String descr;

    public IllegalEventEntity(String event, String errJson, String descr) {
        this.event = event;
        this.errJson = errJson;
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

    public String getErrJson() {
        return errJson;
    }

    public String getEvent() {
        return event;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setErrJson(String errJson) {
        this.errJson = errJson;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
