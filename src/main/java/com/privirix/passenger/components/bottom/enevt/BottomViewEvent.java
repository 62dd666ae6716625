/*
 * Callback through which a bottom panel reports its laid-out height in pixels.
 */
package com.privirix.passenger.components.bottom.enevt;

public interface BottomViewEvent {
    void setViewLayoutHeight(int height);
}
