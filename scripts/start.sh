#!/usr/bin/env bash
# Starts the stand-in server and the app under Robolectric at its launcher; prints the home screen
# and writes target/home.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false | grep -v '^\[INFO\]\|^\[WARNING\]'
