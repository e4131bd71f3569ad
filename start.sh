#!/usr/bin/env bash
# Starts the app: the stand-in server from stubs/ on this machine, then the launcher activity under
# Robolectric pointed at it (the screen's texts are printed, a PNG is written under target/).
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8080}"
java stubs/BackendStub.java "$port" & stub=$!
trap 'kill $stub' EXIT
for _ in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlannotra.baseUrl="http://localhost:$port/" -Dlannotra.sheetHost="http://localhost:$port"
