/*
 * Pairs a status with a LocalDateTime and decides, for VehicleTimeStatics, whether a later spot
 * closes the interval this one opened.
 */
package com.raltafen.vehicle.info.model.dto;

import com.raltafen.vehicle.info.enums.VehicleStatusEnum;

import java.time.LocalDateTime;

public class TimeSpot {
    private LocalDateTime time;
    private VehicleStatusEnum status;

    public LocalDateTime getTime() {
        return time;
    }

    public TimeSpot(VehicleStatusEnum status,LocalDateTime time) {
        this.time = time;
        this.status=status;
    }

    public void setTime(LocalDateTime time) {
        this.time = time;
    }

    public VehicleStatusEnum getStatus() {
        return status;
    }

    public void setStatus(VehicleStatusEnum status) {
        this.status = status;
    }

    /**
     * WARNING spots are the ones VehicleTimeStatics parks in lastTempSpot.
     */
    public boolean isTemp(){
        return status==VehicleStatusEnum.WARNING;
    }

    /**
     * True when the later spot is exactly on an even hour (14:00:00 yes, 13:00:00 or 14:00:01 no;
     * nanoseconds unchecked); else, from IDLE, WARNING or CHARGING, on any status change; else
     * only on a move into one of those three.
     */
    public boolean isStatics(TimeSpot timeSpot){
        LocalDateTime time = timeSpot.getTime();
        VehicleStatusEnum status = timeSpot.getStatus();
        if(time.getHour()%2==0&&time.getMinute()==0&&time.getSecond()==0){
            return true;
        }else if(this.status==VehicleStatusEnum.IDLE||this.status==VehicleStatusEnum.WARNING||this.status==VehicleStatusEnum.CHARGING){
            return this.status!=status;
        }else {
            return status==VehicleStatusEnum.IDLE||status==VehicleStatusEnum.WARNING||status==VehicleStatusEnum.CHARGING;
        }
    }
}
