#!/usr/bin/env bash
# usage: build/run.sh test | start
#   test:  installs what is missing, starts the local backend, builds and runs the tests
#   start: the same, then starts the app on its launcher screen (Robolectric as host)
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
for pkg in aapt android-framework-res postgresql postgresql-15-postgis-3; do
    dpkg -s "$pkg" >/dev/null 2>&1 || need+=("$pkg")
done
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

bash stubs/backend.sh start
trap 'bash stubs/backend.sh stop' EXIT

case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test-compile exec:exec@launcher ;;
    *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
