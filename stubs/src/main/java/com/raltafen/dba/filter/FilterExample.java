package com.raltafen.dba.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dba library's query filter, an outside library of another product: only the
 * members that this project calls. The criteria are ORed; the conditions of one criteria are
 * ANDed. Column names are SQL text (they may carry a table prefix such as "order_chain.ID");
 * values are always bound as parameters.
 */
public class FilterExample {
    private final List<Criteria> oredCriteria = new ArrayList<>();

    private String orderByClause;

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    /**
     * The first criteria created is added to this example; later ones only through or(Criteria).
     */
    public Criteria createCriteria() {
        Criteria criteria = new Criteria();
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    public void or(Criteria criteria) {
        oredCriteria.add(criteria);
    }

    public void clear() {
        oredCriteria.clear();
        orderByClause = null;
    }

    public static class Criteria {
        private final List<Criterion> criteria = new ArrayList<>();

        public List<Criterion> getCriteria() {
            return criteria;
        }

        public boolean isValid() {
            return !criteria.isEmpty();
        }

        private Criteria add(Criterion criterion) {
            criteria.add(criterion);
            return this;
        }

        public Criteria andFieldEqualTo(String field, Object value) {
            return add(new Criterion(field + " =", value, null));
        }

        public Criteria andFieldGreaterThanOrEqualTo(String field, Object value) {
            return add(new Criterion(field + " >=", value, null));
        }

        public Criteria andFieldLike(String field, Object value) {
            return add(new Criterion(field + " like", value, null));
        }

        public Criteria andFieldBetween(String field, Object value1, Object value2) {
            return add(new Criterion(field + " between", value1, value2));
        }

        /**
         * An empty or null list matches nothing.
         */
        public Criteria andFieldIn(String field, List<?> values) {
            if (values == null || values.isEmpty()) {
                return add(new Criterion("1 = 0", null, null));
            }
            return add(new Criterion(field + " in", values, null));
        }

        public Criteria andFieldIsNull(String field) {
            return add(new Criterion(field + " is null", null, null));
        }
    }

    /**
     * One condition: the column and operator as text, and its values.
     */
    public static class Criterion {
        private final String condition;
        private final Object value;
        private final Object secondValue;

        Criterion(String condition, Object value, Object secondValue) {
            this.condition = condition;
            this.value = value;
            this.secondValue = secondValue;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public Object getSecondValue() {
            return secondValue;
        }

        public boolean isNoValue() {
            return condition.endsWith(" null") || condition.equals("1 = 0");
        }

        public boolean isListValue() {
            return value instanceof List;
        }

        public boolean isBetweenValue() {
            return condition.endsWith(" between");
        }
    }
}
