#!/bin/sh
# Builds the program and starts the MIDlet unnamed.Main in MicroEmulator 2.0.4.
#   ./run.sh            in a window (org.microemu.app.Main; under xvfb-run where there is no display)
#   ./run.sh headless   with no screen (org.microemu.app.Headless, records kept in memory)
# Both load the MIDlet with the system class loader: MicroEmulator's own one cannot load the classes
# the JVM makes for reflection, and script objects (Class.newInstance) then stop being created.
# app.jad gives the MIDlet its properties: Start-Page, the address of the first page.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
CP="target/classes:$(cat target/classpath.txt)"
if [ "$1" = headless ]; then
	shift
	exec java -cp "$CP" org.microemu.app.Headless --rms memory --appclassloader system --propertiesjad app.jad "$@" unnamed.Main
fi
exec java -cp "$CP" org.microemu.app.Main --appclassloader system --propertiesjad app.jad "$@" unnamed.Main
