/*
 * Accumulates, per vehicle, seconds spent idle, charging, in warning and in any other status from
 * a series of TimeSpot samples. Callers feed samples in time order through statics, which asks
 * TimeSpot.isStatics whether the open interval closes and hands each closed interval to inStatics
 * to add to one of four totals. The open interval starts at lastSpot, while a warning is held
 * apart in lastTempSpot. getPo copies the state into a VehicleTimeStaticsPO, and reset clears
 * spots and totals but keeps vehicleId.
 */
package com.raltafen.vehicle.info.model.bo;

import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.dto.TimeSpot;
import com.raltafen.vehicle.info.model.po.VehicleTimeStaticsPO;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.springframework.beans.BeanUtils;

public class VehicleTimeStatics {
    /**
     * Start of the open interval; its status decides which total the interval is added to when it
     * closes.
     */
    private TimeSpot lastSpot;
    /**
     * First WARNING spot of the current warning, or null; further WARNING spots leave it unchanged
     * until a non-warning spot counts and clears it.
     */
    private TimeSpot lastTempSpot;
    private long vehicleId;
    /**
     * Totals are in whole seconds and each interval is truncated on its own, so an interval of
     * 1999 ms adds 1.
     */
    private long chargeTime;
    private long restTime;
    private long workTime;
    private long errorTime;

    public VehicleTimeStatics(long vehicleId) {
        this.vehicleId=vehicleId;
    }

    public TimeSpot getLastSpot() {
        return lastSpot;
    }

    public void setLastSpot(TimeSpot lastSpot) {
        this.lastSpot = lastSpot;
    }

    public TimeSpot getLastTempSpot() {
        return lastTempSpot;
    }

    public void setLastTempSpot(TimeSpot lastTempSpot) {
        this.lastTempSpot = lastTempSpot;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public long getChargeTime() {
        return chargeTime;
    }

    public void setChargeTime(long chargeTime) {
        this.chargeTime = chargeTime;
    }

    public long getRestTime() {
        return restTime;
    }

    public void setRestTime(long restTime) {
        this.restTime = restTime;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    public long getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
    }

    /**
     * The first WARNING spot of a warning is parked in lastTempSpot, and WARNING spots never move
     * lastSpot. For any other spot, a parked warning interval is counted and cleared first, and
     * then the interval since lastSpot is counted. The first non-warning spot only sets lastSpot.
     */
    public void statics(TimeSpot current){
        if(current.isTemp()){
            if(lastTempSpot==null){
                lastTempSpot=current;
            }
        }else{
            if(lastTempSpot!=null){
                if(lastTempSpot.isStatics(current)){
                    // Both times use the same offset, so it cancels and the result is the
                    // wall-clock gap; 10:00:00.000 to 10:00:02.700 gives 2700 ms, and integer
                    // division makes it 2.
                    long time=(current.getTime().toInstant(ZoneOffset.of("+8")).toEpochMilli()-lastTempSpot.getTime().toInstant(ZoneOffset.of("+8")).toEpochMilli())/1000;
                    // lastTempSpot always holds a WARNING spot, so this interval goes to
                    // errorTime.
                    inStatics(lastTempSpot.getStatus(), time);
                    lastTempSpot=null;
                }
            }
            if(lastSpot!=null){
                // When isStatics is false lastSpot stays, so the interval keeps growing until a
                // status change or an even-hour mark closes it; RIGHT_HANDED followed by
                // RIGHT_HANDED adds nothing.
                if(lastSpot.isStatics(current)){
                    long time=(current.getTime().toInstant(ZoneOffset.of("+8")).toEpochMilli()-lastSpot.getTime().toInstant(ZoneOffset.of("+8")).toEpochMilli())/1000;
                    inStatics(lastSpot.getStatus(),time);
                    // The closing spot opens the next interval, so consecutive intervals share
                    // their boundary and no time is counted twice.
                    lastSpot=current;
                }
            }else{
                lastSpot=current;
            }
        }
    }

    /**
     * BeanUtils.copyProperties copies each readable property of this object onto a writable
     * property of the same name and compatible type in the new PO; which values land there depends
     * on the properties VehicleTimeStaticsPO declares.
     */
    public VehicleTimeStaticsPO getPo(){
        VehicleTimeStaticsPO result=new VehicleTimeStaticsPO();
        BeanUtils.copyProperties(this,result);
        return result;
    }

    /**
     * Two instances are equal when vehicleId matches; spots and totals are not compared. The hash
     * code follows vehicleId as well.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof VehicleTimeStatics)){
            return false;
        }
        VehicleTimeStatics other=(VehicleTimeStatics)obj;
        return other.getVehicleId()==vehicleId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(vehicleId);
    }

    /**
     * IDLE goes to restTime, CHARGING to chargeTime, WARNING to errorTime, and every other status,
     * including null, to workTime.
     */
    private void inStatics(VehicleStatusEnum status,long time){
        if(status==VehicleStatusEnum.IDLE){
            restTime+=time;
        }else if(status==VehicleStatusEnum.CHARGING){
            chargeTime+=time;
        }else if(status==VehicleStatusEnum.WARNING){
            errorTime+=time;
        }else{
            workTime+=time;
        }

    }

    /**
     * vehicleId is kept, so the instance can start a new counting period; the first non-warning
     * spot after reset only opens an interval.
     */
    public void reset(){
        this.lastSpot=null;
        this.lastTempSpot=null;
        chargeTime=0;
        errorTime=0;
        restTime=0;
        workTime=0;
    }

    @Override
    public String toString() {
        return "VehicleTimeStatics{" +
                "vehicleId=" + vehicleId +
                ", chargeTime=" + chargeTime +
                ", restTime=" + restTime +
                ", workTime=" + workTime +
                ", errorTime=" + errorTime +
                '}';
    }

    /**
     * Trace: CHARGING sets lastSpot; WARNING one second later is parked; RIGHT_HANDED adds about 1
     * s to errorTime and about 2 s to chargeTime; the second RIGHT_HANDED closes nothing.
     */
    public static void main(String[] args) throws InterruptedException {
        VehicleTimeStatics vehicleTimeStatics=new VehicleTimeStatics(1L);
        vehicleTimeStatics.statics(new TimeSpot(VehicleStatusEnum.CHARGING,LocalDateTime.now()));
        Thread.sleep(1000);
        vehicleTimeStatics.statics(new TimeSpot(VehicleStatusEnum.WARNING,LocalDateTime.now()));
        Thread.sleep(1000);
        vehicleTimeStatics.statics(new TimeSpot(VehicleStatusEnum.RIGHT_HANDED,LocalDateTime.now()));
        Thread.sleep(1000);
        vehicleTimeStatics.statics(new TimeSpot(VehicleStatusEnum.RIGHT_HANDED,LocalDateTime.now()));
        System.out.println(vehicleTimeStatics);
    }
}
