-- Reference rows that the provider reads. Safe to run again.

INSERT IGNORE INTO vehicle_type (ID, NAME) VALUES (1, 'AGV');

INSERT IGNORE INTO model (ID, NAME, VEHICLE_TYPE_ID) VALUES (1, 'AGV-1', 1);

-- The vehicle's reported warn ids, named after WarnIdEnum; warn time in seconds.
INSERT IGNORE INTO vehicle_warn_list (ID, WARN_ID, WARN_NAME, WARN_TIME, ENABLE) VALUES
    (1, 1, 'MAC地址未注册', 300, 1),
    (2, 2, '车辆重复接入', 300, 1),
    (3, 3, '车辆禁用连接', 300, 1),
    (4, 4, '车辆未绑定区域', 300, 1),
    (5, 5, '车辆绑定区域无地图可用', 300, 1);

-- The actions that the dispatcher handles (OrderActionEnum codes); none is split.
INSERT IGNORE INTO order_type (ID, NAME, ACTION_TYPE, INNER_ORDER) VALUES
    (1, '取消任务', 2, 0),
    (2, '移动任务', 3, 0),
    (3, '充电任务', 5, 0),
    (4, '确认任务', 7, 0),
    (5, '停止车辆运动任务', 13, 0),
    (6, '避让改派任务', 33, 0);

INSERT IGNORE INTO order_type_group (ID, ORDER_ACTION, MODEL_ID) VALUES
    (1, 3, 1),
    (2, 5, 1);

INSERT IGNORE INTO station_type_model (ID, STATION_TYPE_ID, MODEL_ID) VALUES (1, 1, 1);
