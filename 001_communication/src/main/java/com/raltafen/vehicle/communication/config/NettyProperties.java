package com.raltafen.vehicle.communication.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The Netty server's settings (netty.*): the boss and worker thread counts and the TCP port that
 * the vehicles connect to.
 */
@ConfigurationProperties(prefix = "netty")
public class NettyProperties {

    private int bossCount;

    private int workerCount;

    private int port;

    public int getBossCount() {
        return bossCount;
    }

    public void setBossCount(int bossCount) {
        this.bossCount = bossCount;
    }

    public int getWorkerCount() {
        return workerCount;
    }

    public void setWorkerCount(int workerCount) {
        this.workerCount = workerCount;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
