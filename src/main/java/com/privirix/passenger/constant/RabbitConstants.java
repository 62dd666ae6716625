/*
 * Holds the fixed RabbitMQ connection settings: broker host, the standard AMQP port 5672, login
 * and virtual host.
 */
package com.privirix.passenger.constant;

public class RabbitConstants {

    public static final String HOST = "192.168.3.254";

    public static final Integer PORT = 5672;

    public static final String USERNAME = "admin";

    public static final String PASSWORD = "YOUR_RABBITMQ_PASSWORD";

    public static final String VIRTUAL_HOST = "tot-order-dev";


}
