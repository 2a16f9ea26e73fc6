/*
 * Bundles a VehicleDTO, a VehiclePO, a VehicleProcStateEnum state, a bound domain id and an ip
 * into one serializable holder. getWeightType reads carryState from the held VehicleDTO, so dto
 * must be set before it is called. equals and hashCode compare dto, po, procState and bindDomainId
 * and leave out ip, so two holders that differ only in ip are equal.
 */
package com.raltafen.vehicle.info.model.bo;

import com.raltafen.route.service.enums.WeightType;
import com.raltafen.vehicle.info.enums.VehicleProcStateEnum;
import com.raltafen.vehicle.info.model.dto.VehicleDTO;
import com.raltafen.vehicle.info.model.po.VehiclePO;

import java.io.Serializable;
import java.util.Objects;

public class VehicleBO implements Serializable {
  private VehicleDTO dto;
  private VehiclePO po;
  private VehicleProcStateEnum procState;
  /**
   * Primitive, so it reads 0 until set.
   */
  private long bindDomainId;
  /**
   * Not part of equals, hashCode or toString.
   */
  private String ip;

  public VehicleProcStateEnum getProcState() {
    return procState;
  }

  public void setProcState(VehicleProcStateEnum procState) {
    this.procState = procState;
  }

  public VehicleDTO getDto() {
    return dto;
  }

  public void setDto(VehicleDTO dto) {
    this.dto = dto;
  }

  public VehiclePO getPo() {
    return po;
  }

  public void setPo(VehiclePO po) {
    this.po = po;
  }

  public long getBindDomainId() {
    return bindDomainId;
  }

  public void setBindDomainId(long bindDomainId) {
    this.bindDomainId = bindDomainId;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    VehicleBO vehicleBO = (VehicleBO) o;
    return bindDomainId == vehicleBO.bindDomainId &&
            Objects.equals(dto, vehicleBO.dto) &&
            Objects.equals(po, vehicleBO.po) &&
            procState == vehicleBO.procState;
  }

  @Override
  public int hashCode() {
    return Objects.hash(dto, po, procState, bindDomainId);
  }

  @Override
  public String toString() {
    return "VehicleBO{" +
            "dto=" + dto +
            ", po=" + po +
            ", procState=" + procState +
            ", bindDomainId=" + bindDomainId +
            '}';
  }

  /**
   * Null carryState and 0 both give NO_LOAD; any other value, e.g. 1 or 2, gives FULL_LOAD. Throws
   * NullPointerException when dto is null.
   */
  public WeightType getWeightType(){
    if(dto.getCarryState()==null){
      return WeightType.NO_LOAD;
    }else{
      return dto.getCarryState()==0? WeightType.NO_LOAD:WeightType.FULL_LOAD;
    }
  }
}
