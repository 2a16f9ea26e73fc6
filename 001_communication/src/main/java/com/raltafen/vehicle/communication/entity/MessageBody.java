package com.raltafen.vehicle.communication.entity;

/**
 * 各种消息主体对象的父类
 */
public interface MessageBody {

}
