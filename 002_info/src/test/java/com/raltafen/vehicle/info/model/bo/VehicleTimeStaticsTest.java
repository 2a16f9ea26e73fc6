/*
 * Checks that VehicleTimeStatics credits each stretch between consecutive time spots to a status
 * group and copies the totals, with the vehicle id, into its PO. It also checks that two
 * aggregators built for the same vehicle id count as one entry of a hash set.
 */
package com.raltafen.vehicle.info.model.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.raltafen.vehicle.info.enums.VehicleStatusEnum;
import com.raltafen.vehicle.info.model.dto.TimeSpot;
import com.raltafen.vehicle.info.model.po.VehicleTimeStaticsPO;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class VehicleTimeStaticsTest {

    @Test
    void countsEachStatusGroupAndCopiesTheTotalsIntoThePo() {
        LocalDateTime start = LocalDateTime.of(2026, 1, 5, 9, 0, 1);
        VehicleTimeStatics statics = new VehicleTimeStatics(7L);
        // The assertions expect each stretch to go to the status of the spot that opens it. Here 0
        // to 10 s is charge time, so the charge total is 10.
        statics.statics(new TimeSpot(VehicleStatusEnum.CHARGING, start));
        statics.statics(new TimeSpot(VehicleStatusEnum.RIGHT_HANDED, start.plusSeconds(10)));
        // WARNING runs from 15 to 18 s, which gives the error total of 3. The expected work total
        // of 8 spans 10 to 18 s, so the WARNING stretch is counted as work as well.
        statics.statics(new TimeSpot(VehicleStatusEnum.WARNING, start.plusSeconds(15)));
        statics.statics(new TimeSpot(VehicleStatusEnum.IDLE, start.plusSeconds(18)));
        // This last spot only closes the IDLE stretch from 18 to 25 s, which gives the rest total
        // of 7. A stretch that is still open adds nothing.
        statics.statics(new TimeSpot(VehicleStatusEnum.RIGHT_HANDED, start.plusSeconds(25)));

        VehicleTimeStaticsPO po = statics.getPo();
        assertEquals(7L, po.getVehicleId());
        assertEquals(10L, po.getChargeTime());
        assertEquals(3L, po.getErrorTime());
        assertEquals(18L - 10L, po.getWorkTime());
        assertEquals(7L, po.getRestTime());
    }

    @Test
    void oneVehicleIsOneEntryOfAHashSet() {
        Set<VehicleTimeStatics> set = new HashSet<>();
        set.add(new VehicleTimeStatics(7L));
        // The test expects equality and hashCode to rest on the vehicle id alone, so the second
        // add is dropped.
        set.add(new VehicleTimeStatics(7L));
        assertEquals(1, set.size());
    }
}
