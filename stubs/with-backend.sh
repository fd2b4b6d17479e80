#!/usr/bin/env bash
# Runs the command it is given while the stand-in backend (stubs/server/Backend.java) listens on 127.0.0.1:8080.
cd "$(dirname "$0")/.." || exit 2
java stubs/server/Backend.java &
pid=$!
trap 'kill $pid' EXIT
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/127.0.0.1/8080) 2>/dev/null && break
  sleep 0.2
done
"$@"
