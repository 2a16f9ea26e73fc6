/*
 * Boots a Spring context for the DAO tests and registers every MyBatis mapper interface in the dao
 * package.
 */
package com.raltafen.vehicle.info.dal;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan(basePackages = {"com.raltafen.vehicle.info.dal.dao"})
public class DaoTestApplication {
}
