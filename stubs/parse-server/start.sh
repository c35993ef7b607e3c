#!/usr/bin/env bash
# Starts the parse-server stand-in on 127.0.0.1:1337 (PostgreSQL beside it), installing what is
# missing first, and waits until it answers with its seed data in. It stops nothing it did not start.
set -euo pipefail
cd "$(dirname "$0")"
PORT=1337

if curl -sf "http://127.0.0.1:$PORT/ready" >/dev/null; then
  echo "parse-server stand-in already running"; exit 0
fi

if ! command -v pg_ctlcluster >/dev/null || [ -z "$(pg_lsclusters -h 2>/dev/null)" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund

read -r ver cluster _ status _ < <(pg_lsclusters -h | head -1)
if [ "$status" != "online" ]; then
  pg_ctlcluster "$ver" "$cluster" start
fi
for _ in $(seq 1 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='contest'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE ROLE contest LOGIN PASSWORD 'contest'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='contest'\"" | grep -q 1 \
  || su postgres -c "createdb -O contest contest"

nohup node index.js > server.log 2>&1 &
for _ in $(seq 1 90); do
  if curl -sf "http://127.0.0.1:$PORT/ready" >/dev/null; then echo "parse-server stand-in ready"; exit 0; fi
  sleep 1
done
echo "parse-server stand-in did not start:" >&2; tail -30 server.log >&2; exit 1
