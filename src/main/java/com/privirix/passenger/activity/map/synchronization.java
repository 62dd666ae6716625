/*
 * Declares an empty interface with no methods in this package.
 */
package com.privirix.passenger.activity.map;

public interface synchronization {
}
