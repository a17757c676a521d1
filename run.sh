#!/usr/bin/env bash
# ./run.sh test: builds the app and runs its tests; ./run.sh start: starts the app under Robolectric.
# Either way the backend stand-in (stubs/backend) runs on 127.0.0.1:80 meanwhile.
set -e
cd "$(dirname "$0")"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-* | head -n 1)"
mkdir -p target
"$JAVA_HOME/bin/java" stubs/backend/Backend.java > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/80) 2>/dev/null && break; sleep 0.2; done
if [ "$1" = start ]; then
  mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
else
  mvn -B test
fi
