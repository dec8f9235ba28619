#!/bin/bash
# Starts the local backend: a private PostgreSQL 15 cluster (127.0.0.1:5439), Parse Server
# (http://127.0.0.1:1337/parse) with fresh sample content, and the media stand-in (127.0.0.1:1338).
# Idempotent: when Parse Server already answers it only makes sure the media stand-in runs.
# Must run as root (uses runuser).
set -euo pipefail

BACKEND="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(dirname "$BACKEND")"
RUN=/tmp/bapsnityagaan-backend
PGBIN=/usr/lib/postgresql/15/bin
PGDATA=$RUN/pgdata
HEALTH=http://127.0.0.1:1337/parse/health

mkdir -p "$RUN"
# The media stand-in is started unless something already answers on its port.
if ! curl -s -o /dev/null http://127.0.0.1:1338/; then
    setsid nohup node "$ROOT/stubs/media-server.js" >"$RUN/media.log" 2>&1 </dev/null &
fi

if curl -fsS "$HEALTH" >/dev/null 2>&1; then
    echo "Parse Server already answers at $HEALTH"
    exit 0
fi

cd "$BACKEND"
[ -d node_modules ] || npm ci

chown postgres:postgres "$RUN"
pg() { (cd /tmp && runuser -u postgres -- "$@"); }
[ -f "$PGDATA/PG_VERSION" ] || pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust >"$RUN/initdb.log"
if ! pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null; then
    pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN/postgres.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p 5439 -k $RUN" start
fi
pg "$PGBIN/psql" -q -h 127.0.0.1 -p 5439 -U postgres -d postgres -v ON_ERROR_STOP=1 \
    -c 'SET client_min_messages = warning' -c 'DROP DATABASE IF EXISTS bapsnityagaan' -c 'CREATE DATABASE bapsnityagaan'

PARSE_SERVER_LOGS_FOLDER="$RUN/logs" setsid nohup node_modules/.bin/parse-server parse-config.json >"$RUN/parse.log" 2>&1 </dev/null &

for i in $(seq 60); do
    curl -fsS "$HEALTH" >/dev/null 2>&1 && break
    if [ "$i" = 60 ]; then
        echo "Parse Server did not answer within 60 s:" >&2
        tail -n 30 "$RUN/parse.log" >&2
        exit 1
    fi
    sleep 1
done

node load.js
echo "Backend ready: $HEALTH (Postgres 127.0.0.1:5439, media stand-in http://127.0.0.1:1338)"
