/*
 * Lazily created singleton that links BusListener objects to RxBus. register wraps each listener
 * in a new BusSubscribe, stores the pair and registers the wrapper. unregister uses the stored
 * pair to hand RxBus that same wrapper, then drops it. post passes any object to RxBus unchanged.
 */
package com.solmeren.base.bus;

import com.hwangjr.rxbus.RxBus;

import java.util.HashMap;

/**
 * 事件分发管理器
 */
public class BusManager {

    private static BusManager instance;

    private HashMap<BusListener, BusSubscribe> mSubscribe;

    private BusManager() {
        mSubscribe = new HashMap<>();
    }

    public static BusManager get() {
        if (instance == null) {
            instance = new BusManager();
        }
        return instance;
    }

    public void register(BusListener listener) {
        BusSubscribe subscribe = new BusSubscribe(listener);
        // Registering the same listener again replaces this entry, so the earlier wrapper can no
        // longer be reached by unregister.
        mSubscribe.put(listener, subscribe);
        // 注册监听
        RxBus.get().register(subscribe);
    }

    public void unregister(BusListener listener) {
        if (mSubscribe == null || listener == null
                || mSubscribe.get(listener) == null) {
            return;
        }
        RxBus.get().unregister(mSubscribe.get(listener));
        mSubscribe.remove(listener);
    }

    public static void post(Object o) {
        RxBus.get().post(o);
    }

}
