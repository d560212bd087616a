#!/usr/bin/env bash
# Starts an Eclipse IDE (Java perspective) with Cloman installed, on the workspace folder given:
#   ./start-ide.sh WORKSPACE
# Without a display, run it under xvfb-run. The IDE is assembled by the README's build command,
# which calls this script with --assemble: it copies the Maven Central bundles of the test run
# (less the tests and their harness) into target/ide, while the bundles that the build wrapped
# still exist.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
ide=$here/target/ide

if [ "${1:-}" = --assemble ]; then
	resolved=$here/tests/target/work/configuration/config.ini
	rm -rf "$ide"
	mkdir -p "$ide/plugins" "$ide/configuration"
	bundles=()
	for entry in $(sed -n 's/^osgi.bundles=//p' "$resolved" | sed 's/\\:/:/g' | tr ',' '\n'); do
		location=${entry#reference:file:}
		path=${location%@*}
		case "$path" in
			"$here/tests" | */org.eclipse.tycho.surefire.*) continue ;;
		esac
		name=$(basename "$path")
		cp -r "$path" "$ide/plugins/$name"
		start=
		[ "$location" != "$path" ] && start=@${location##*@}
		bundles+=("reference:file:$ide/plugins/$name$start")
	done
	framework=$(sed -n 's/^osgi.framework=file\\:\(.*\)/\1/p' "$resolved")
	cp "$framework" "$ide/plugins/"
	launcher=$(find "${MAVEN_REPOSITORY:-$HOME/.m2/repository}/org/eclipse/platform/org.eclipse.equinox.launcher" -name '*.jar' | head -1)
	cp "$launcher" "$ide/plugins/org.eclipse.equinox.launcher.jar"
	{
		echo "osgi.framework=file:$ide/plugins/$(basename "$framework")"
		echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
		echo "osgi.bundles.defaultStartLevel=4"
		echo "osgi.configuration.cascaded=false"
		echo "eclipse.application=org.eclipse.ui.ide.workbench"
	} > "$ide/configuration/config.ini"
	exit 0
fi

workspace=${1:?usage: start-ide.sh WORKSPACE}
if [ ! -f "$ide/configuration/config.ini" ]; then
	echo "Build first: xvfb-run -a mvn -B -f releng/pom.xml verify" >&2
	exit 1
fi
exec java -jar "$ide/plugins/org.eclipse.equinox.launcher.jar" -configuration "$ide/configuration" \
	-data "$workspace" -consoleLog -nosplash -pluginCustomization "$here/releng/plugin_customization.ini"
