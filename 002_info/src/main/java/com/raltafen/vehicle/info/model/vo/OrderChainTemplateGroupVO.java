/*
 * Pairs a template group id with the list of order chain template id and name entries for that
 * group, so they can be passed or serialized as one value.
 */
package com.raltafen.vehicle.info.model.vo;

import java.io.Serializable;
import java.util.List;

public class OrderChainTemplateGroupVO implements Serializable {

    private static final long serialVersionUID = 8467036391832434077L;

    private Long groupId;

    private List<OrderChainTemplateNameVO> nameList;

    public OrderChainTemplateGroupVO() {

    }

    public OrderChainTemplateGroupVO(Long groupId, List<OrderChainTemplateNameVO> nameList) {
        // Keeps the caller's list reference without copying it, so later changes to that list show
        // through here, and a null list stays null.
        this.groupId = groupId;
        this.nameList = nameList;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public List<OrderChainTemplateNameVO> getNameList() {
        return nameList;
    }

    public void setNameList(List<OrderChainTemplateNameVO> nameList) {
        this.nameList = nameList;
    }

    @Override
    public String toString() {
        return "OrderChainTemplateGroupVO{" +
                "groupId=" + groupId +
                ", nameList=" + nameList +
                '}';
    }
}
