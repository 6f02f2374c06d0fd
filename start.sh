#!/bin/sh
# Builds the MIDlet, starts the content server's stand-in (stubs/) on this machine and opens
# MicroEmulator's window on the built JAD. The emulator's home (RMS, memory card) is run/home.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
mkdir -p run/home
java -cp target/stubs-classes stubs.ContentServer 18080 stubs/catalog.xml &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Duser.home="$PWD/run/home" -Dfileconn.dir.memorycard=file:///e/ \
  -cp "target/stubs-classes:$(cat target/classpath.txt)" \
  org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem "file://$PWD/target/minezo-client.jad"
