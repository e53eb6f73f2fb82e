#!/bin/sh
# The start: the app as a phone runs it, under Robolectric inside the tests' network namespace,
# with the stand-in TV of stubs/ (src/test/java/app/start/StartApp.java). It prints the receivers
# the launcher lists and saves a screenshot to target/screen.png.
set -e
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=NONE -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -n sh build/netns.sh mvn -o -q -B test -Dtest=StartApp
