#!/usr/bin/env bash
# Starts the intercom server stand-in (stubs/run/com/ralraren/server/IntercomServer.java) in a
# network namespace of its own, reached from this host over a veth pair: the phone app binds
# 0.0.0.0:7810 and :8810 here, so the stand-in cannot share this namespace. Needs root.
#   server.sh [AUDIO.wav]   start it in the foreground (commands on stdin; "help"); the phone's
#                           audio is written to AUDIO.wav (default target/phone-audio.wav)
#   server.sh stop          remove the namespace if one was left behind
# The app reaches it at 10.231.7.2 (set that as the server address in the app's settings).
set -e
NS=icserver
cd "$(dirname "$0")/../.."
stop() { ip netns del $NS 2>/dev/null || true; }
if [ "${1:-}" = stop ]; then stop; exit 0; fi
if [ ! -f target/classpath.txt ] || [ ! -f target/test-classes/com/ralraren/server/IntercomServer.class ]; then
    mvn -q -B -DskipTests test-compile dependency:build-classpath \
        -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
fi
stop
ip netns add $NS
ip link add ic-host type veth peer name ic-server
ip link set ic-server netns $NS
ip addr add 10.231.7.1/24 dev ic-host
ip link set ic-host up
ip netns exec $NS ip addr add 10.231.7.2/24 dev ic-server
ip netns exec $NS ip link set ic-server up
ip netns exec $NS ip link set lo up
trap stop EXIT
ip netns exec $NS java -Djava.awt.headless=true -Djava.library.path=target/native \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.ralraren.server.IntercomServer stubs/server/devices.txt "${1:-target/phone-audio.wav}"
