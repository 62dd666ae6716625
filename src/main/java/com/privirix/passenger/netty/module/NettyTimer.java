/*
 * Wraps one heartbeat TimerTask, run at a fixed rate with no initial delay and a period of
 * SysConstants.SEND_NETTY_HEARTBEAT_TIME milliseconds.
 */
package com.privirix.passenger.netty.module;

import com.privirix.passenger.constant.SysConstants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * netty 定时任务封装类
 */
public class NettyTimer {

    /**
     * 定时器
     */
    private Timer timer;
    /**
     * 定时器任务
     */
    private final TimerTask timerTask;

    /**
     * 构造器
     */
    public NettyTimer(TimerTask timerTask){
        this.timerTask = timerTask;
    }

    /**
     * 启动定时器
     */
    public void start() {
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, SysConstants.SEND_NETTY_HEARTBEAT_TIME.intValue());
    }

    /**
     * 停止定时器
     */
    public void stop(){
        // Relies on start having run first. A cancelled TimerTask cannot be scheduled again, so a
        // stopped instance cannot be restarted.
        timerTask.cancel();
        timer.purge();
        timer.cancel();
    }

}
