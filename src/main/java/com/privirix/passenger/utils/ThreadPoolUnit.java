/*
 * Holds lazily created, process-wide executors behind synchronized getters, so each getter returns
 * the same pool until that pool is replaced. The fixed pools are rebuilt once they have been shut
 * down, so closeRealTimeFixed or closeBookingFixed followed by the matching getter yields a fresh
 * pool; the cached and single-thread pools are never rebuilt. onPageLoaded waits for a paged
 * request on the cached pool and posts the rows back to the UI thread. The second section keeps
 * one bounded ThreadPoolExecutor, built on first use, behind execute and submit.
 */
package com.privirix.passenger.utils;

import android.app.Activity;
import android.util.Log;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * 统一管理所有的线程池信息
 */
public class ThreadPoolUnit {

    /**
     * Idle time in milliseconds (60000, one minute) before a thread of the bounded pool exits.
     */
    private static final int KEEP_ALIVE_TIME = 1000 * 60;
    /**
     * Capacity of the bounded pool's queue; once full, new threads are added up to the maximum,
     * then tasks are rejected.
     */
    private static final int BLOCKING_QUEUE_LENGTH = 2048;
    private static final String POOL_NAME = "ToT-Pool";

    private static ExecutorService cachedThreadPool = null;

    private static ExecutorService singleThreadPool = null;

    private static ExecutorService realTimeSingle = null;

    private static ExecutorService bookingSingle = null;

    private static ExecutorService fixedThreadPool = null;

    private static ExecutorService realTimeFixed = null;

    private static ExecutorService bookingFixed = null;

    /** 大小可以无限的线程池 */
    public static synchronized ExecutorService getCachedThreadPool() {
        if (null == cachedThreadPool) {
            /* 创建具有缓存功能的线程池 */
            cachedThreadPool = Executors.newCachedThreadPool();
        }
        return cachedThreadPool;
    }

    /** 大小只为1的线程池 */
    public static synchronized ExecutorService getSingleThreadPool() {
        if (null == singleThreadPool) {
            /* 创建只有一个线程的线程池，它可以保证所有任务的执行顺序按照提交的顺序执行 */
            singleThreadPool = Executors.newSingleThreadExecutor();
        }
        return singleThreadPool;
    }

    /** 实时订单的线程池 */
    public static synchronized ExecutorService getRealTimeSingle() {
        if (null == realTimeSingle) {
            /* 创建只有一个线程的线程池，它可以保证所有任务的执行顺序按照提交的顺序执行 */
            realTimeSingle = Executors.newSingleThreadExecutor();
        }
        return realTimeSingle;
    }

    /** 预约订单的线程池 */
    public static synchronized ExecutorService getBookingSingle() {
        if (null == bookingSingle) {
            /* 创建只有一个线程的线程池，它可以保证所有任务的执行顺序按照提交的顺序执行 */
            bookingSingle = Executors.newSingleThreadExecutor();
        }
        return bookingSingle;
    }

    /** 固定线程的线程池 */
    public static synchronized ExecutorService getFixedThreadPool() {
        // A pool that has been shut down is replaced rather than returned, since a shut-down
        // executor rejects new tasks.
        if (null == fixedThreadPool || fixedThreadPool.isShutdown()) {
            /* 创建固定数量的线程池，线程池中的线程数量取决于CPU的数量 */
            fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
        }
        return fixedThreadPool;
    }

    /** 实时订单固定线程的线程池 */
    public static synchronized ExecutorService getRealTimeFixed() {
        if (null == realTimeFixed || realTimeFixed.isShutdown()) {
            /* 创建固定3个线程的线程池 */
            realTimeFixed = Executors.newFixedThreadPool(3);
        }
        return realTimeFixed;
    }

    public static synchronized void closeRealTimeFixed() {
        if (null != realTimeFixed && !realTimeFixed.isShutdown()) {
            // shutdownNow interrupts running tasks and drops queued ones; the next
            // getRealTimeFixed call creates a new pool.
            realTimeFixed.shutdownNow();
            System.out.println("关闭实时固定线程池!");
        }
    }

    /** 预约订单使用的固定线程的线程池 */
    public static synchronized ExecutorService getBookingFixed() {
        if (null == bookingFixed || bookingFixed.isShutdown()) {
            /* 创建固定3个线程的线程池 */
            bookingFixed = Executors.newFixedThreadPool(3);
        }
        return bookingFixed;
    }

    public static synchronized void closeBookingFixed() {
        if (null != bookingFixed && !bookingFixed.isShutdown()) {
            // Same as closeRealTimeFixed: running booking tasks are interrupted, and
            // getBookingFixed builds a new pool next time.
            bookingFixed.shutdownNow();
            System.out.println("关闭预约固定线程池!");
        }
    }

    /**
     * 在线程池中等待分页请求结果, 再回到主线程交给 onPage; a failed request hands on an empty list.
     */
    public static <T> void onPageLoaded(Activity activity, Future<List<T>> request, Consumer<List<T>> onPage) {
        // Blocking on request.get() happens on a pool thread so the UI thread is never held up.
        getCachedThreadPool().submit(() -> {
            List<T> rows;
            try {
                rows = request.get();
            } catch (ExecutionException | InterruptedException e) {
                // On failure or interruption the consumer still runs, with an empty list, so the
                // caller always gets exactly one callback.
                rows = new ArrayList<>();
            }
            List<T> page = rows;
            // page is a final copy of rows so the lambda can capture it; onPage runs on the
            // activity's UI thread.
            activity.runOnUiThread(() -> onPage.accept(page));
        });
    }

    /** -------------------------------新配置-------------------------------- **/

    private ThreadPoolUnit() {
        // Throwing stops even reflective instantiation; every member is static.
        throw new IllegalStateException("utility class");
    }

    private static ThreadPoolExecutor threadPool;

    public static void execute(Runnable runnable) {
        getThreadPool().execute(runnable);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return getThreadPool().submit(task);
    }

    /**
     * 核心线程池大小为4（不超过最大线程数），最大线程数为cpu*2
     **/
    private static ThreadPoolExecutor create() {
        // Example: with 8 processors maxSize is 16 and core stays 4; with 1 processor maxSize is
        // 2, so core drops to 2 to keep core no greater than max.
        if (null == threadPool) {
            int processors = Runtime.getRuntime().availableProcessors();
            int maxSize = processors * 2;
            // 核心线程数
            int corePoolSize = 4;
            if (maxSize <= corePoolSize) {
                corePoolSize = maxSize;
            }
            Log.i("ThreadPoolUnit", "处理器数量:" + processors + " ,核心线程数:" + corePoolSize + ",最大线程数:" + (maxSize - corePoolSize));
            // With a bounded queue, tasks beyond the core threads wait in the queue, and extra
            // threads up to maxSize start only when all 2048 slots are full.
            threadPool = new ThreadPoolExecutor(corePoolSize, maxSize, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS,
                    new LinkedBlockingDeque<Runnable>(BLOCKING_QUEUE_LENGTH),
                    new ThreadFactoryBuilder().setNameFormat(POOL_NAME + "-%d").build(), new ThreadPoolExecutor.AbortPolicy() {
                @Override
                public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPool) {
                    Log.w("ThreadPoolUnit", "线程爆炸了，当前运行线程总数：" + threadPool.getPoolSize() + "，活动线程数：" + threadPool.getActiveCount() + "。等待队列已满，等待运行任务数：" + threadPool.getQueue().size());
                }
            });
            // 设置此属性，核心线程数为０
            threadPool.allowCoreThreadTimeOut(true);
        }
        return threadPool;
    }

    public static ThreadPoolExecutor getThreadPool() {
        // Builds the pool on first access; later calls return the same instance.
        return null == threadPool ? create() : threadPool;
    }
}
