/*
 * Picks whether SwipeExitGesture's back key quits the app or navigates.
 */
package com.privirix.passenger.utils.im;

public enum  GestureEnum {

    EXIT,BACK;

}
