package com.raltafen.map.info.model;

import java.io.Serializable;

/**
 * Stand-in for the map service's model (com.raltafen.map.info),
 * an outside library of another product: only the members that this project calls.
 */
public class Map implements Serializable {
    private Long id;
    private String name;
    private String md5;

    private static final long serialVersionUID = 1L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
