#!/bin/bash
# Installs (when missing) and starts the servers that the programs and tests need, as root:
# MariaDB with the user "vehicle" (password "vehicle") that owns the databases vehicle_info*, and
# Redis with key-expiry events (the provider listens to them; Dubbo uses Redis as its registry).
# With the argument "rabbitmq" also RabbitMQ, which the provider needs when lanxin.warn.push=true.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive

if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
    apt-get update -qq
    apt-get install -y -qq mariadb-server redis-server >/dev/null
fi
service mariadb start
mysql <<'SQL'
CREATE USER IF NOT EXISTS 'vehicle'@'localhost' IDENTIFIED BY 'vehicle';
CREATE USER IF NOT EXISTS 'vehicle'@'127.0.0.1' IDENTIFIED BY 'vehicle';
GRANT ALL ON `vehicle\_info%`.* TO 'vehicle'@'localhost';
GRANT ALL ON `vehicle\_info%`.* TO 'vehicle'@'127.0.0.1';
SQL
if ! redis-cli ping >/dev/null 2>&1; then
    redis-server --daemonize yes --notify-keyspace-events Ex --save ""
fi
redis-cli config set notify-keyspace-events Ex >/dev/null

if [ "${1:-}" = rabbitmq ]; then
    if ! command -v rabbitmq-server >/dev/null; then
        apt-get update -qq
        apt-get install -y -qq rabbitmq-server >/dev/null
    fi
    service rabbitmq-server start
    rabbitmqctl await_startup >/dev/null
fi
