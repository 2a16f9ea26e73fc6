package com.raltafen.vehicle.info.provider.service;

import com.raltafen.dba.paginator.Page;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateGroupVO;
import com.raltafen.vehicle.info.model.vo.OrderChainTemplateVO;

import java.util.List;

/**
 * 任务模版服务
 */
public interface OrderChainTemplateService {
    /**
     * 新增模版
     *
     * @param template
     * @return
     */
    boolean insertOrderChainTemplate(OrderChainTemplateVO template);

    /**
     * 编辑模版
     *
     * @param template
     * @return
     */
    boolean editOrderChainTemplate(OrderChainTemplateVO template);

    /**
     * 删除任务链模板下的所有动作
     *
     * @param orderChainTemplateId
     * @return
     */
    boolean deleteOrderInTemplate(Long orderChainTemplateId);

    /**
     * 删除指定id任务链模板
     *
     * @param ref
     * @return
     */
    boolean deleteOrderChainTemplate(List<Long> ref);

    /**
     * 使能失能任务链模板
     *
     * @param ref
     * @param isEnable
     * @return
     */
    boolean enableOrderChainTemplate(Long ref, Boolean isEnable);

    /**
     * 获取任务链模板列表
     *
     * @param pageNo
     * @param pageSize
     * @param groupId
     * @param name
     * @return
     */
    Page<OrderChainTemplateVO> listOrderChainTemplate(Integer pageNo, Integer pageSize, List<Long> groupId, String name);

    /**
     * 根据分组Id获取分组数据
     *
     * @return
     */
    List<OrderChainTemplateGroupVO> listOrderChainTemplateByGroupId();

    /**
     * 获取任务模板链详情
     *
     * @param ref
     * @return
     */
    OrderChainTemplateVO getOrderChainTemplateDetail(Long ref);

    /**
     * 判重
     *
     * @param ref
     * @param name
     * @return
     */
    Boolean checkName(Long ref, String name);

    /**
     * 保存指令集的校验
     *
     * @return
     */
    boolean checkOrderChainTemplate(String mac, Long orderChainTemplateRef, Long vehicleId);
}
