/*
 * Callback a listener implements to get the BusEvent objects that its BusSubscribe wrapper
 * forwards from RxBus.
 */
package com.solmeren.base.bus;

public interface BusListener {

    void onBusSubscribe(BusEvent event);

}
