#!/usr/bin/env bash
# Starts/stops the local stand-in for the product's Parse backend (see parse-server/index.js):
# PostgreSQL 15 + PostGIS (Debian cluster 15/main), then parse-server on 127.0.0.1:$PORT.
# Usage: stubs/backend.sh start|stop   (run as root on Debian 12 with postgresql and
# postgresql-15-postgis-3 installed)
set -euo pipefail

HERE="$(cd "$(dirname "$0")" && pwd)"
SERVER_DIR="$HERE/parse-server"
PORT="${PORT:-1337}"
PID_FILE="$SERVER_DIR/server.pid"
LOG_FILE="$SERVER_DIR/server.log"
HEALTH_URL="http://127.0.0.1:$PORT/parse/health"
DB_NAME=roomeasy
DB_USER=roomeasy
DB_PASSWORD=roomeasy

as_postgres() { (cd / && runuser -u postgres -- "$@"); }

healthy() { curl -fsS --max-time 2 "$HEALTH_URL" 2>/dev/null | grep -q '"status":"ok"'; }

server_pid() {
  [ -f "$PID_FILE" ] || return 1
  local pid
  pid="$(cat "$PID_FILE")"
  kill -0 "$pid" 2>/dev/null && echo "$pid"
}

start_postgres() {
  if ! pg_lsclusters -h | awk '$1 == 15 && $2 == "main"' | grep -q .; then
    pg_createcluster 15 main
  fi
  if ! pg_lsclusters -h | awk '$1 == 15 && $2 == "main" && $4 == "online"' | grep -q .; then
    pg_ctlcluster 15 main start
  fi
  for _ in $(seq 30); do
    pg_isready -q -h 127.0.0.1 -p 5432 && break
    sleep 1
  done
  pg_isready -q -h 127.0.0.1 -p 5432 || { echo "PostgreSQL did not start" >&2; return 1; }

  as_postgres psql -X -q -v ON_ERROR_STOP=1 -v db_name="$DB_NAME" -v db_user="$DB_USER" \
    -v db_password="$DB_PASSWORD" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN PASSWORD %L', :'db_user', :'db_password')
  WHERE NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'db_user') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'db_name', :'db_user')
  WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = :'db_name') \gexec
SQL
  PGOPTIONS='-c client_min_messages=warning' \
    as_postgres psql -X -q -v ON_ERROR_STOP=1 -d "$DB_NAME" -c 'CREATE EXTENSION IF NOT EXISTS postgis'
}

start() {
  start_postgres
  if server_pid >/dev/null && healthy; then
    echo "backend already running: $HEALTH_URL"
    return 0
  fi
  if ! server_pid >/dev/null; then
    if [ ! -d "$SERVER_DIR/node_modules" ]; then
      (cd "$SERVER_DIR" && npm ci --no-audit --no-fund)
    fi
    cd "$SERVER_DIR"
    PORT="$PORT" setsid nohup node index.js >>"$LOG_FILE" 2>&1 </dev/null &
    echo $! >"$PID_FILE"
  fi
  for _ in $(seq 60); do
    if healthy; then
      echo "backend running: $HEALTH_URL (log $LOG_FILE)"
      return 0
    fi
    if ! server_pid >/dev/null; then
      break
    fi
    sleep 1
  done
  echo "backend did not become healthy; last log lines:" >&2
  tail -n 30 "$LOG_FILE" >&2 || true
  stop
  return 1
}

stop() {
  local pid
  if pid="$(server_pid)"; then
    kill "$pid"
    for _ in $(seq 10); do
      kill -0 "$pid" 2>/dev/null || break
      sleep 1
    done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "backend stopped"
  else
    echo "backend not running"
  fi
  rm -f "$PID_FILE"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
