package com.raltafen.map.info.model;

import com.raltafen.map.info.enums.SpotType;

import java.io.Serializable;

/**
 * Stand-in for the map service's model (com.raltafen.map.info),
 * an outside library of another product: only the members that this project calls.
 */
public class Spot implements Serializable {
    private Long id;
    private Long mapId;
    private String code;
    private String alias;
    private Double x;
    private Double y;
    private SpotType type;
    private Integer layingOff;
    private Integer orient;
    private Double offset;
    private String property1;
    private String property3;
    private String property4;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMapId() {
        return mapId;
    }

    public void setMapId(Long mapId) {
        this.mapId = mapId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public SpotType getType() {
        return type;
    }

    public void setType(SpotType type) {
        this.type = type;
    }

    public Integer getLayingOff() {
        return layingOff;
    }

    public void setLayingOff(Integer layingOff) {
        this.layingOff = layingOff;
    }

    public Integer getOrient() {
        return orient;
    }

    public void setOrient(Integer orient) {
        this.orient = orient;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    public String getProperty1() {
        return property1;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public String getProperty3() {
        return property3;
    }

    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public String getProperty4() {
        return property4;
    }

    public void setProperty4(String property4) {
        this.property4 = property4;
    }

    @Override
    public String toString() {
        return "Spot[" +
                "id=" + id + ", " +
                "mapId=" + mapId + ", " +
                "code=" + code + ", " +
                "alias=" + alias + ", " +
                "x=" + x + ", " +
                "y=" + y + ", " +
                "type=" + type + ", " +
                "layingOff=" + layingOff + ", " +
                "orient=" + orient + ", " +
                "offset=" + offset + ", " +
                "property1=" + property1 + ", " +
                "property3=" + property3 + ", " +
                "property4=" + property4 + "]";
    }
}
