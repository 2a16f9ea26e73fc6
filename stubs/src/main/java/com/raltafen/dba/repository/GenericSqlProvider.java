package com.raltafen.dba.repository;

import com.raltafen.dba.filter.FilterExample;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Predicate;

import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * Part of the stand-in for the dba library (see GenericRepository): builds the SQL of the generic
 * mapper methods. The table is the entity's simple name without a trailing "PO", in snake case
 * ("VehicleChargeTimePO" gives vehicle_charge_time); each non-static field is a column in upper
 * snake case ("macAddr" gives MAC_ADDR); the key column is ID. Values are bound as parameters.
 */
public class GenericSqlProvider {

    public String selectByExample(FilterExample example, ProviderContext context) {
        String orderBy = example.getOrderByClause() == null ? "" : " ORDER BY " + example.getOrderByClause();
        return "SELECT * FROM " + table(context) + where(example, "") + orderBy;
    }

    public String selectByPrimaryKey(ProviderContext context) {
        return "SELECT * FROM " + table(context) + " WHERE `ID` = #{id}";
    }

    public String countByExample(FilterExample example, ProviderContext context) {
        return "SELECT COUNT(*) FROM " + table(context) + where(example, "");
    }

    public String insert(Object record, ProviderContext context) {
        return insert(context, property -> true);
    }

    public String insertSelective(Object record, ProviderContext context) {
        MetaObject meta = SystemMetaObject.forObject(record);
        return insert(context, property -> meta.getValue(property) != null);
    }

    public String updateByPrimaryKey(Object record, ProviderContext context) {
        return "UPDATE " + table(context) + set(context, "", property -> true) + " WHERE `ID` = #{id}";
    }

    public String updateByPrimaryKeySelective(Object record, ProviderContext context) {
        MetaObject meta = SystemMetaObject.forObject(record);
        return "UPDATE " + table(context) + set(context, "", property -> meta.getValue(property) != null)
                + " WHERE `ID` = #{id}";
    }

    public String updateByExampleSelective(Map<String, Object> params, ProviderContext context) {
        MetaObject meta = SystemMetaObject.forObject(params.get("record"));
        return "UPDATE " + table(context) + set(context, "record.", property -> meta.getValue(property) != null)
                + where((FilterExample) params.get("example"), "example.");
    }

    public String deleteByPrimaryKey(ProviderContext context) {
        return "DELETE FROM " + table(context) + " WHERE `ID` = #{id}";
    }

    public String deleteByExample(FilterExample example, ProviderContext context) {
        return "DELETE FROM " + table(context) + where(example, "");
    }

    private String insert(ProviderContext context, Predicate<String> included) {
        StringJoiner columns = new StringJoiner(", ", " (", ")");
        StringJoiner values = new StringJoiner(", ", " VALUES (", ")");
        for (String property : properties(entity(context))) {
            if (included.test(property)) {
                columns.add(column(property));
                values.add("#{" + property + "}");
            }
        }
        return "INSERT INTO " + table(context) + columns + values;
    }

    private String set(ProviderContext context, String prefix, Predicate<String> included) {
        StringJoiner set = new StringJoiner(", ", " SET ", "");
        for (String property : properties(entity(context))) {
            if (!property.equals("id") && included.test(property)) {
                set.add(column(property) + " = #{" + prefix + property + "}");
            }
        }
        return set.toString();
    }

    /**
     * The WHERE clause of an example: its valid criteria ORed, the conditions of each ANDed, every
     * value referenced by its index, as prefix + oredCriteria[i].criteria[j].value.
     */
    static String where(FilterExample example, String prefix) {
        StringJoiner ored = new StringJoiner(" OR ", " WHERE ", "").setEmptyValue("");
        List<FilterExample.Criteria> oredCriteria = example.getOredCriteria();
        for (int i = 0; i < oredCriteria.size(); i++) {
            if (!oredCriteria.get(i).isValid()) {
                continue;
            }
            StringJoiner anded = new StringJoiner(" AND ", "(", ")");
            List<FilterExample.Criterion> criteria = oredCriteria.get(i).getCriteria();
            for (int j = 0; j < criteria.size(); j++) {
                FilterExample.Criterion criterion = criteria.get(j);
                String value = prefix + "oredCriteria[" + i + "].criteria[" + j + "].";
                if (criterion.isNoValue()) {
                    anded.add(criterion.getCondition());
                } else if (criterion.isBetweenValue()) {
                    anded.add(criterion.getCondition() + " #{" + value + "value} AND #{" + value + "secondValue}");
                } else if (criterion.isListValue()) {
                    StringJoiner items = new StringJoiner(", ", " (", ")");
                    for (int k = 0; k < ((List<?>) criterion.getValue()).size(); k++) {
                        items.add("#{" + value + "value[" + k + "]}");
                    }
                    anded.add(criterion.getCondition() + items);
                } else {
                    anded.add(criterion.getCondition() + " #{" + value + "value}");
                }
            }
            ored.add(anded.toString());
        }
        return ored.toString();
    }

    private static Class<?> entity(ProviderContext context) {
        for (Type type : context.getMapperType().getGenericInterfaces()) {
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == GenericRepository.class) {
                return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalStateException(context.getMapperType() + " does not extend GenericRepository");
    }

    private static String table(ProviderContext context) {
        String name = entity(context).getSimpleName().replaceAll("PO$", "");
        return "`" + name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase() + "`";
    }

    private static String column(String property) {
        return "`" + property.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase() + "`";
    }

    private static List<String> properties(Class<?> entity) {
        List<String> properties = new ArrayList<>();
        for (Field field : entity.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                properties.add(field.getName());
            }
        }
        return properties;
    }
}
