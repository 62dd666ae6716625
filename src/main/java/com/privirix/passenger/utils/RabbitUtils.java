/*
 * Wraps one RabbitMQ client connection per instance: channel() builds a connection factory from
 * RabbitConstants, opens a connection and a single channel, and keeps all three in instance fields
 * that setBasicQos and close read later. Callers must call channel() first, because setBasicQos
 * throws ServiceException while no channel exists, and should call close() when done so the
 * channel and then the connection are released. setOrderHeaderMap builds the arguments used to
 * bind a queue to a headers exchange.
 */
package com.privirix.passenger.utils;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.privirix.passenger.constant.RabbitConstants;
import com.privirix.passenger.exception.ServiceException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RabbitUtils {
    private ConnectionFactory connectionFactory;
    private Connection connection;
    private Channel channel;

    /**
     * Builds a new factory on each call: 15000 ms connect timeout, automatic connection and
     * topology recovery retried every 5000 ms, and a requested heartbeat of 2 seconds so a dead
     * peer is noticed quickly.
     */
    private ConnectionFactory init() {
        connectionFactory = new ConnectionFactory();
        connectionFactory.setHost(RabbitConstants.HOST);
        connectionFactory.setPort(RabbitConstants.PORT);
        connectionFactory.setUsername(RabbitConstants.USERNAME);
        connectionFactory.setPassword(RabbitConstants.PASSWORD);
        connectionFactory.setVirtualHost(RabbitConstants.VIRTUAL_HOST);
        connectionFactory.setConnectionTimeout(15000);
        connectionFactory.setAutomaticRecoveryEnabled(true);
        connectionFactory.setTopologyRecoveryEnabled(true);
        connectionFactory.setNetworkRecoveryInterval(5000);
        connectionFactory.setRequestedHeartbeat(2);
        return connectionFactory;
    }

    /**
     * Each call opens a fresh connection and channel and overwrites the fields, so a channel from
     * an earlier call is no longer reachable through close(); returns null instead of throwing
     * when the connection fails.
     */
    public Channel channel() {
        try {
            connectionFactory = init();
            connection = connectionFactory.newConnection();
            channel = connection.createChannel();
            return channel;
        } catch (Exception e) {
            System.out.println("连接通信失败:" + e.getMessage());
            // Releases whatever part was opened before the failure, such as a connection whose
            // channel could not be created.
            close();
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 缓冲区
     * 设置缓冲区
     */
    public void setBasicQos(int prefetchCount) {
        // Precondition: channel() must have succeeded on this instance first.
        if (channel == null) {
            throw new ServiceException("连接通道未连接");
        }
        try {
            /**
             * 每个消费者，一次之能昨天一个消息，等消息被消费了，才能在处理下条消息
             */
            channel.basicQos(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The channel is closed before its connection; each close has its own try so a failing channel
     * close still lets the connection close.
     */
    public void close() {
        if (channel != null) {
            try {
                System.out.println("关闭通信通道");
                channel.close();
            } catch (Exception e) {
                System.out.println("关闭通信通道失败:" + e.getMessage());
                e.printStackTrace();
            }
        }
        if (connection != null) {
            try {
                System.out.println("关闭连接通道");
                connection.close();
            } catch (IOException e) {
                System.out.println("关闭连接通道失败:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * With "x-match" set to "any", a message routed through the headers exchange matches when any
     * listed header equals its bound value; here the only header is "mentality", so the binding
     * matches messages whose mentality header equals the argument.
     */
    public Map<String, Object> setOrderHeaderMap(String mentality) {
        Map<String, Object> map = new HashMap<>();
        map.put("x-match", "any");
        map.put("mentality", mentality);
        return map;
    }
}
