/*
 * Implemented by fragments to react to the back key, returning a boolean.
 */
package com.privirix.passenger.service;

/**
 * 监听back键
 */
public interface FragmentBack {

    boolean onBackPressed();
}
