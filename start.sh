#!/bin/bash
# Starts the app under Robolectric against the server stand-in (stubs/server), from its launcher
# (YLSplashActivity): prints the texts on screen and saves app/target/start.png.
# Usage: ./start.sh [TAB-TITLE | LINK]   (a link is a url or a path on the server, e.g. photo/1)
set -e
cd "$(dirname "$0")"
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dopen="$1"
cat app/target/start.txt
echo "Screenshot: app/target/start.png"
