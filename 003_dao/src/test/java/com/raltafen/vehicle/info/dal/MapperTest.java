/*
 * Runs the mappers against a real database inside a Spring Boot context. Each test runs in a
 * transaction that Spring rolls back by default, so inserted rows never reach other tests. The
 * tests cover generated-id write-back, selective versus full update, the AND and OR rules of
 * FilterExample, page counting, a compare-and-set update, and a joined custom query.
 */
package com.raltafen.vehicle.info.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.pagehelper.PageRowBounds;
import com.raltafen.dba.filter.FilterExample;
import com.raltafen.dba.paginator.Page;
import com.raltafen.dba.paginator.PageParam;
import com.raltafen.dba.paginator.PaginatorHelper;
import com.raltafen.vehicle.info.dal.dao.OrderChainPOMapper;
import com.raltafen.vehicle.info.dal.dao.VehicleDomainMapper;
import com.raltafen.vehicle.info.dal.dao.VehiclePOMapper;
import com.raltafen.vehicle.info.dal.dao.custom.VehicleCustomMapper;
import com.raltafen.vehicle.info.model.po.OrderChainPO;
import com.raltafen.vehicle.info.model.po.VehicleDomain;
import com.raltafen.vehicle.info.model.po.VehiclePO;
import com.raltafen.vehicle.info.model.po.VehiclePOExt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@Transactional
class MapperTest {

    @Resource
    VehiclePOMapper vehiclePOMapper;
    @Resource
    VehicleDomainMapper vehicleDomainMapper;
    @Resource
    OrderChainPOMapper orderChainPOMapper;
    @Resource
    VehicleCustomMapper vehicleCustomMapper;
    @Resource
    JdbcTemplate jdbcTemplate;

    /**
     * Inserts a vehicle with type id 1 and a MAC address derived from its name. It returns the PO,
     * whose id the insert has filled in.
     */
    private VehiclePO vehicle(String name) {
        VehiclePO po = new VehiclePO();
        po.setName(name);
        po.setMacAddr("mac-" + name);
        po.setVehicleTypeId(1L);
        po.setEnabledState(0);
        vehiclePOMapper.insert(po);
        return po;
    }

    private List<String> names(FilterExample example) {
        // Keeps the order in which the query returns the rows, so assertions on these lists also
        // check the ORDER BY clause.
        return vehiclePOMapper.selectByExample(example).stream().map(VehiclePO::getName).collect(Collectors.toList());
    }

    @Test
    void genericCrudRoundTripWritesTheGeneratedIdBack() {
        VehiclePO po = vehicle("crud");
        assertNotNull(po.getId());
        assertEquals("mac-crud", vehiclePOMapper.selectByPrimaryKey(po.getId()).getMacAddr());

        VehiclePO change = new VehiclePO();
        change.setId(po.getId());
        change.setHardwareVer("hw2");
        // The selective update writes only the non-null fields, so macAddr keeps its stored value.
        assertEquals(1, vehiclePOMapper.updateByPrimaryKeySelective(change));
        assertEquals("mac-crud", vehiclePOMapper.selectByPrimaryKey(po.getId()).getMacAddr());

        // The full update writes every column, so the null macAddr of change overwrites the stored
        // address.
        assertEquals(1, vehiclePOMapper.updateByPrimaryKey(change));
        VehiclePO stored = vehiclePOMapper.selectByPrimaryKey(po.getId());
        assertEquals("hw2", stored.getHardwareVer());
        assertNull(stored.getMacAddr());

        assertEquals(1, vehiclePOMapper.deleteByPrimaryKey(po.getId()));
        assertNull(vehiclePOMapper.selectByPrimaryKey(po.getId()));
    }

    @Test
    void criteriaAreAndedWithinAndOredAcrossAndAnEmptyInListMatchesNothing() {
        VehiclePO a = vehicle("crit-a");
        vehicle("crit-b");
        vehicle("crit-c");

        FilterExample example = new FilterExample();
        // An empty IN list makes the whole criteria match nothing, even though the LIKE alone
        // would match all three rows.
        example.createCriteria().andFieldLike("NAME", "crit-%").andFieldIn("NAME", new ArrayList<>());
        assertTrue(names(example).isEmpty());

        example.clear();
        example.setOrderByClause("NAME DESC");
        example.createCriteria().andFieldEqualTo("NAME", "crit-a")
                .andFieldGreaterThanOrEqualTo("ID", a.getId()).andFieldIsNull("MODEL_ID");
        // A second createCriteria call is not ORed into the example. The next assertion still sees
        // only crit-a until or adds it.
        FilterExample.Criteria second = example.createCriteria().andFieldIn("NAME", Arrays.asList("crit-c", "x"));
        assertEquals(Arrays.asList("crit-a"), names(example));
        example.or(second);
        // The rows of the two ORed criteria are joined: crit-a from the first and crit-c from the
        // second. NAME DESC puts crit-c first.
        assertEquals(Arrays.asList("crit-c", "crit-a"), names(example));
        assertEquals(2L, vehiclePOMapper.countByExample(example));

        VehiclePO change = new VehiclePO();
        change.setModelId(7L);
        // Sets MODEL_ID to 7 only on the two matched rows, so the delete that follows removes
        // exactly 2.
        vehiclePOMapper.updateByExampleSelective(change, example);
        example.clear();
        example.createCriteria().andFieldEqualTo("MODEL_ID", 7L);
        assertEquals(2, vehiclePOMapper.deleteByExample(example));
        example.clear();
        example.createCriteria().andFieldBetween("NAME", "crit-a", "crit-z");
        // BETWEEN is inclusive, but crit-a and crit-c are already deleted, so only crit-b is left.
        assertEquals(Arrays.asList("crit-b"), names(example));
    }

    @Test
    void pagingReturnsOnePageWithTheTotalOfAllRows() {
        for (int i = 0; i < 5; i++) {
            vehicle("page-" + i);
        }
        FilterExample example = new FilterExample();
        example.createCriteria().andFieldLike("NAME", "page-%");
        example.setOrderByClause("NAME ASC");
        PageParam param = new PageParam();
        // Pages count from 1, so page 2 with size 2 skips page-0 and page-1 and returns page-2 and
        // page-3.
        param.setPageNum(2);
        param.setPageSize(2);
        PageRowBounds rowBounds = PaginatorHelper.makePageRowBounds(param);
        Page<VehiclePO> page = PaginatorHelper.convertListToPage(
                vehiclePOMapper.selectByExampleWithRowbounds(example, rowBounds), rowBounds);
        // The total counts every matching row, 5 here, not only the 2 rows on the page.
        assertEquals(5L, page.getTotal());
        assertEquals(Arrays.asList("page-2", "page-3"),
                page.getData().stream().map(VehiclePO::getName).collect(Collectors.toList()));
    }

    @Test
    void compareAndSetUpdateFailsOnAStaleCopy() {
        OrderChainPO chain = new OrderChainPO();
        chain.setStatus(0);
        chain.setPriority(1);
        chain.setInsertTime(new Date());
        orderChainPOMapper.insertSelective(chain);
        OrderChainPO read = orderChainPOMapper.selectByPrimaryKey(chain.getId());
        // The update compares against this value, so it has to be set on insert.
        assertNotNull(read.getLastModifyTime());

        OrderChainPO change = new OrderChainPO();
        change.setId(chain.getId());
        change.setPriority(5);
        change.setLastModifyTime(read.getLastModifyTime());
        // Succeeds because lastModifyTime still matches the stored row. The assertion that follows
        // implies that the update also changes that time.
        assertEquals(1, orderChainPOMapper.updateByPrimaryKeySelectiveCAS(change));
        change.setPriority(9);
        // Repeats the update with the old time, which no longer matches, so no row changes and the
        // priority stays 5.
        assertEquals(0, orderChainPOMapper.updateByPrimaryKeySelectiveCAS(change));
        assertEquals(5, orderChainPOMapper.selectByPrimaryKey(chain.getId()).getPriority());
    }

    @Test
    void vehicleListJoinsTypeAndDomainNames() {
        // Seeds the domain row directly through JDBC; the transaction rolls it back with the rest.
        jdbcTemplate.update("INSERT INTO domain (ID, NAME) VALUES (?, ?)", 9001L, "hall");
        VehiclePO po = vehicle("join");
        VehicleDomain vehicleDomain = new VehicleDomain();
        vehicleDomain.setVehicleId(po.getId());
        vehicleDomain.setDomainId(9001L);
        vehicleDomainMapper.insert(vehicleDomain);

        FilterExample example = new FilterExample();
        // Columns are qualified with their table names because the custom query joins vehicle,
        // domain and type. The expected type name comes from the type row with id 1 that vehicle()
        // points at.
        example.createCriteria().andFieldIn("domain.ID", Arrays.asList(9001L)).andFieldLike("vehicle.NAME", "%join%");
        List<VehiclePOExt> list = vehicleCustomMapper.selectVehiclePOExtList(example);
        assertEquals(1, list.size());
        assertEquals(po.getId(), list.get(0).getId());
        assertEquals("hall", list.get(0).getDomainName());
        assertEquals(9001L, list.get(0).getDomainId());
        assertEquals("AGV", list.get(0).getVehicleTypeName());
    }
}
