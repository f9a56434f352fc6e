#!/usr/bin/env bash
# The start: builds the app, then hosts it in Robolectric (stubs/run/.../AppHost) and reads the
# user's commands from standard input. Extra arguments go to the JVM, e.g. -Dhost.start=.ui.CallDoorActivity
# to start an activity by intent. The app's log (standard error) goes to target/app.log.
set -e
cd "$(dirname "$0")/.."
mvn -q -B -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Djava.awt.headless=true -Drobolectric.usePreinstrumentedJars=false \
    -Djava.library.path=target/native "$@" \
    -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
    com.ralraren.host.AppHost 2>target/app.log
