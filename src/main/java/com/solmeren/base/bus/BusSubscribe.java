/*
 * Object actually registered with RxBus. Its @Subscribe method passes each BusEvent to the wrapped
 * listener; once clear has nulled the listener, events are dropped.
 */
package com.solmeren.base.bus;

import com.hwangjr.rxbus.annotation.Subscribe;

public class BusSubscribe{
    private BusListener mListener = null;

    public BusSubscribe(BusListener listener) {
        mListener = listener;
    }

    public void clear(){
        mListener = null;
    }

    @Subscribe
    public void onSubscribe(BusEvent event) {
        if(mListener != null){
            mListener.onBusSubscribe(event);
        }
    }

}
