#!/usr/bin/env bash
# Builds the run folder (the jar, its libraries and the shipped data files of dist/) and starts the client there.
# Usage: ./run.sh [folder]     (default folder: run/; each client of a two-client game gets its own folder)
# Without a display, the client starts under Xvfb.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME="${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-2[5-9]-jdk-* | head -1)}"
dir="${1:-run}"
mvn -q -B -Dmaven.test.skip=true package
mkdir -p "$dir/downloads/temp" "$dir/replays"
rm -rf "$dir/lib"
cp -r target/batoru.jar target/lib dist/. "$dir/"
symbola=/usr/share/fonts/truetype/ancient-scripts/Symbola_hint.ttf # Debian's fonts-symbola
if [ -f "$symbola" ]; then
    mkdir -p "$dir/fonts" && cp "$symbola" "$dir/fonts/Symbola-12.ttf"
fi
cd "$dir"
cmd=("$JAVA_HOME/bin/java" -Dprism.forceGPU=true --module-path lib --add-modules javafx.controls,javafx.web -jar batoru.jar)
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a -s "-screen 0 1600x900x24 +extension GLX" "${cmd[@]}"
fi
exec "${cmd[@]}"
