/*
 * Base for chain-of-responsibility handlers given new and previous vehicle snapshots; setSuccessor
 * stores the next handler, left null until set.
 */
package com.raltafen.vehicle.communication.messageHandler.dutyChain;

import com.raltafen.vehicle.info.model.dto.VehicleDTO;

/**
 * 处理车辆信息请求服务回调数据抽象类
 *
 */
public abstract class VehicleInfoProcessor {

    protected VehicleInfoProcessor successor;

    public void setSuccessor(VehicleInfoProcessor successor) {

        this.successor = successor;

    }

    public abstract void process(VehicleDTO nowV, VehicleDTO oldV);


}
