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
     * @param orderTemplateId
     * @return
     */
    boolean deleteOrderInTemplate(Long orderTemplateId);

    /**
     * 删除指定id任务链模板
     *
     * @param orderChainTemplateIds
     * @return
     */
    boolean deleteOrderChainTemplate(List<Long> orderChainTemplateIds);

    /**
     * 使能失能任务链模板
     *
     * @param orderChainTemplateId
     * @param enable
     * @return
     */
    boolean enableOrderChainTemplate(Long orderChainTemplateId, Boolean enable);

    /**
     * 获取任务链模板列表
     *
     * @param pageNum
     * @param pageSize
     * @param groupIds
     * @param fuzzyName
     * @return
     */
    Page<OrderChainTemplateVO> listOrderChainTemplate(Integer pageNum, Integer pageSize, List<Long> groupIds, String fuzzyName);

    /**
     * 根据分组Id获取分组数据
     *
     * @return
     */
    List<OrderChainTemplateGroupVO> listOrderChainTemplateByGroupId();

    /**
     * 获取任务模板链详情
     *
     * @param id
     * @return
     */
    OrderChainTemplateVO getOrderChainTemplateDetail(Long id);

    /**
     * 判重
     *
     * @param groupId
     * @param templateName
     * @return
     */
    Boolean checkName(Long groupId, String templateName);

    /**
     * 保存指令集的校验
     *
     * @return
     */
    boolean checkOrderChainTemplate(String fullName, Long domainId, Long groupId);
}
