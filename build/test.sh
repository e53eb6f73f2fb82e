#!/bin/sh
# Builds the app and runs all its tests: Maven first fetches what the build needs, then the
# tests run offline inside a network namespace of their own (build/netns.sh).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=NONE -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n sh build/netns.sh mvn -o -B test "$@"
