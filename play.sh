#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator on a 240x320 screen.
set -e
cd "$(dirname "$0")"
# with no sound card, ALSA's null device stands in for the phone's speaker
grep -qsv 'no soundcards' /proc/asound/cards || [ -e ~/.asoundrc ] || cp stubs/asoundrc ~/.asoundrc
mvn -q -DskipTests package
exec java -jar target/microemulator.jar --quit --device org/microemu/device/resizable/device.xml \
	--resizableDevice 240 320 --appclasspath target/chain-puzzle.jar NET_Lizard
