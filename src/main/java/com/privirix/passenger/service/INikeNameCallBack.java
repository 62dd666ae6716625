/*
 * Callback that passes an updated name string to its implementer.
 */
package com.privirix.passenger.service;

public interface INikeNameCallBack {

    void updateNikeNameCallBack(String nikeName);
}
