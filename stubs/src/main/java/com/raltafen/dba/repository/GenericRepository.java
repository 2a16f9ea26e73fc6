package com.raltafen.dba.repository;

import com.raltafen.dba.filter.FilterExample;

import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * Stand-in for the dba library's generic mapper, an outside library of another product: only the
 * members that this project calls. The SQL is built by GenericSqlProvider from the mapper's type
 * argument T, so a mapper needs no XML for these.
 */
public interface GenericRepository<T> {

    @SelectProvider(type = GenericSqlProvider.class, method = "selectByExample")
    List<T> selectByExample(FilterExample example);

    @SelectProvider(type = GenericSqlProvider.class, method = "selectByExample")
    List<T> selectByExampleWithRowbounds(FilterExample example, RowBounds rowBounds);

    @SelectProvider(type = GenericSqlProvider.class, method = "selectByPrimaryKey")
    T selectByPrimaryKey(Long id);

    @SelectProvider(type = GenericSqlProvider.class, method = "countByExample")
    long countByExample(FilterExample example);

    @InsertProvider(type = GenericSqlProvider.class, method = "insert")
    @Options(useGeneratedKeys = true, keyProperty = "id", keyColumn = "ID")
    int insert(T record);

    @InsertProvider(type = GenericSqlProvider.class, method = "insertSelective")
    @Options(useGeneratedKeys = true, keyProperty = "id", keyColumn = "ID")
    int insertSelective(T record);

    @UpdateProvider(type = GenericSqlProvider.class, method = "updateByPrimaryKey")
    int updateByPrimaryKey(T record);

    @UpdateProvider(type = GenericSqlProvider.class, method = "updateByPrimaryKeySelective")
    int updateByPrimaryKeySelective(T record);

    @UpdateProvider(type = GenericSqlProvider.class, method = "updateByExampleSelective")
    int updateByExampleSelective(@Param("record") T record, @Param("example") FilterExample example);

    @DeleteProvider(type = GenericSqlProvider.class, method = "deleteByPrimaryKey")
    int deleteByPrimaryKey(Long id);

    @DeleteProvider(type = GenericSqlProvider.class, method = "deleteByExample")
    int deleteByExample(FilterExample example);
}
