#!/bin/sh
# Starts Back end on the current DISPLAY; trailing arguments are boot files to open.
# BACKEND_DATA (workspace), BACKEND_CONFIG (Equinox configuration folder) and BACKEND_VMARGS may be set.
# The workbench asks for a restart (switching workspace) with exit code 23.
HERE=$(cd "$(dirname "$0")" && pwd)
LAUNCHER=$(ls "$HERE"/plugins/org.eclipse.equinox.launcher-*.jar | head -n1)
# the engine's stand-in keeps its tools in engine/bin
PATH="$HERE/engine/bin:$PATH"
export PATH
while :; do
  java -Dorg.eclipse.swt.internal.SessionManagerDBus.disable=true -Declipse.consoleLog=true -Dosgi.clean=true \
    -Dassist.installDir="$HERE/engine" ${BACKEND_VMARGS} -jar "$LAUNCHER" \
    -install "$HERE" \
    -configuration "${BACKEND_CONFIG:-$HERE/configuration}" \
    ${BACKEND_DATA:+-data "$BACKEND_DATA"} "$@"
  rc=$?
  [ $rc -eq 23 ] || exit $rc
done
