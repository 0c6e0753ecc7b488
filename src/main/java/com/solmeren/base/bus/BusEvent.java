/*
 * Plain message sent over the event bus: a tag naming the event, an optional operation code that
 * stays -1 unless given, and an optional payload.
 */
package com.solmeren.base.bus;

/**
 * 事件分发对象
 */
public final class BusEvent {

    /**
     * 唯一标识
     */
    public String tag;

    /**
     * 操作标识
     */
    public int what = -1;

    public Object data;

    public BusEvent(String tag){
        this.tag = tag;
    }

    public BusEvent(String tag, int what,Object data){
        this.tag = tag;
        this.what = what;
        this.data = data;
    }

    public BusEvent(String tag, Object data){
        this.tag = tag;
        this.data = data;
    }



}
