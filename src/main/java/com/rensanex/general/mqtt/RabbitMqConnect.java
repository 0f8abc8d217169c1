package com.rensanex.general.mqtt;

import android.os.Handler;
import android.os.Message;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rensanex.general.toolutil.LogUtil;
import com.rensanex.general.toolutil.MD5Util;
import com.rensanex.h.os06.MyApp;
import com.rensanex.h.os06.configuration.ConfigManage;
import com.rensanex.h.os06.configuration.bean.ServerConfigBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 与同步服务器之间的RabbitMQ(AMQP)连接
 *
 * 服务器地址与端口取当前服务器配置(ServerConfig的mqHost/mqPort)；
 * 账号与云服务登录相同：MAC去掉冒号，密码为账号的MD5。
 * 本机从以账号命名的队列接收消息，交给subscribe注册的Handler(msg.obj为消息字符串)；
 * 发往同步服务器的消息投递到队列"sync_server"。
 * 连接不上或断开后，每隔30秒重连。
 */
public class RabbitMqConnect {

    private static final String TAG = RabbitMqConnect.class.getSimpleName();
    private static final String SYNC_SERVER_QUEUE = "sync_server";
    private static final int RETRY_INTERVAL = 30 * 1000;

    private static RabbitMqConnect instance = null;

    private Handler handler;
    private volatile Channel channel;

    private RabbitMqConnect() {
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (channel == null || !channel.isOpen()) {
                        connect();
                    }
                    try {
                        Thread.sleep(RETRY_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, TAG);
        connectThread.setDaemon(true);
        connectThread.start();
    }

    public static RabbitMqConnect getInstance() {
        synchronized (RabbitMqConnect.class) {
            if (instance == null) {
                instance = new RabbitMqConnect();
            }
        }
        return instance;
    }

    /**
     * 注册接收消息的Handler
     */
    public void subscribe(Handler handler) {
        this.handler = handler;
    }

    /**
     * 向同步服务发送消息
     */
    public void publishMessageToSyncServer(String message) {
        Channel current = channel;
        if (current == null || !current.isOpen()) {
            LogUtil.w(TAG, "mq not connected, drop message:" + message);
            return;
        }
        try {
            current.basicPublish("", SYNC_SERVER_QUEUE, null, message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtil.e(TAG, "mq publish fail:" + e.getMessage());
        }
    }

    private void connect() {
        ServerConfigBean config = ConfigManage.getInstance().getCurrentServerConfig();
        if (config == null || config.getMqHost() == null || config.getMqHost().trim().isEmpty()) {
            LogUtil.d(TAG, "no mq server configured");
            return;
        }
        String account = MyApp.getSettingBusiness().readSettingItem("mac").replace(":", "");
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(config.getMqHost().trim());
        if (config.getMqPort() > 0) {
            factory.setPort(config.getMqPort());
        }
        factory.setUsername(account);
        factory.setPassword(MD5Util.getMD5(account));
        factory.setConnectionTimeout(5000);
        Connection connection = null;
        try {
            connection = factory.newConnection();
            Channel newChannel = connection.createChannel();
            newChannel.queueDeclare(SYNC_SERVER_QUEUE, true, false, false, null);
            newChannel.queueDeclare(account, true, false, false, null);
            newChannel.basicConsume(account, true, new DefaultConsumer(newChannel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
                    Handler current = handler;
                    if (current != null) {
                        Message msg = current.obtainMessage();
                        msg.obj = new String(body, StandardCharsets.UTF_8);
                        current.sendMessage(msg);
                    }
                }
            });
            channel = newChannel;
            LogUtil.i(TAG, "mq connected " + config.getMqHost() + ":" + factory.getPort());
        } catch (Exception e) {
            LogUtil.d(TAG, "mq connect " + config.getMqHost() + " fail, retry later:" + e.getMessage());
            if (connection != null) {
                connection.abort();
            }
        }
    }
}
