/*
 * Thread that runs the Runnable passed at construction once when started; shutdown() sets an
 * atomic flag, which starts as true, to false.
 */
package com.privirix.passenger.thread;

import java.util.concurrent.atomic.AtomicBoolean;

public class WordThread extends Thread {
    private AtomicBoolean flag;
    private Runnable runnable;
    
    public WordThread(Runnable runnable) {
        this.flag = new AtomicBoolean(true);
        this.runnable = runnable;
        
    }
    
    @Override
    public void run() {
        this.runnable.run();
    }
    
    public void shutdown() {
        this.flag.set(false);
    }
}
