#!/bin/sh
# Builds Back end if needed, then starts it; trailing arguments are boot files to open.
HERE=$(cd "$(dirname "$0")" && pwd)
[ -x "$HERE/product/target/backend/backend.sh" ] || mvn -B -q -f "$HERE/pom.xml" install -DskipTests || exit 1
exec "$HERE/product/target/backend/backend.sh" "$@"
