/*
 * Serves per-vehicle time statistics over Dubbo. Rows are read through the mapper, and each detail
 * entry then gets its work-time share of the total time as a percentage with two decimals.
 */
package com.raltafen.vehicle.info.provider.facade;

import com.alibaba.dubbo.config.annotation.Service;
import com.raltafen.vehicle.info.api.VehicleStaticsApi;
import com.raltafen.vehicle.info.dal.dao.VehicleTimeStaticsMapper;
import com.raltafen.vehicle.info.model.dto.VehicleTimeStaticsDto;
import com.raltafen.vehicle.info.model.vo.VehicleTimeStaticsInfoVo;
import com.raltafen.vehicle.info.model.vo.VehicleTimeStaticsVo;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

@Service(
        protocol = "${dubbo.protocol.id}",
        version = "${service.version}",
        registry = "${dubbo.registry.id}",
        application = "${dubbo.application.id}"
)
public class VehicleTimeApiImpl implements VehicleStaticsApi {
    @Resource
    private VehicleTimeStaticsMapper vehicleTimeStaticsMapper;

    @Override
    public List<VehicleTimeStaticsInfoVo> getVehicleTimeStaticsList(VehicleTimeStaticsDto vehicleTimeStaticsDto) {
        List<VehicleTimeStaticsInfoVo> list = vehicleTimeStaticsMapper.getVehicleTimeStaticsList(vehicleTimeStaticsDto);
        // A null list from the mapper is returned as is; null detail lists are skipped.
        if(list != null){
            list.forEach(m->{
                List<VehicleTimeStaticsVo> details = m.getDetails();
                if(details != null){
                    details.forEach(e->{
                        //计算动作时间占比
                        double actionTime = e.getWorkTime();
                        // The total is work plus charge plus rest time. For example, 30, 10 and 20
                        // give 60, so the share is 30/60*100 = 50.0.
                        double totalTime = e.getWorkTime() + e.getChargeTime() + e.getRestTime();
                        // A total of zero would divide by zero, so the share is set to 0.0
                        // instead.
                        if(totalTime != 0){
                            double actionPercent = (actionTime / totalTime)*100 ;
                            // Rounds half up to two places, so 1, 1 and 1 give 33.333... which
                            // becomes 33.33.
                            e.setActionRadio(BigDecimal.valueOf(actionPercent).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                        }else{
                            e.setActionRadio(0.0);
                        }
                    });
                }
            });
        }
        return list;
    }
}
