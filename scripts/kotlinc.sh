#!/usr/bin/env bash
# Kotlin compile step run by Maven: kotlinc.sh <out> <class path> <compiler class path> <source dirs...>
# Java sources are passed too, so Kotlin sees them; javac compiles them after this. android-all's
# META-INF/*.kotlin_module files carry a metadata format that Kotlin 1.7 can't parse, so the class
# path gets a copy of that jar without them. The kotlin-android-extensions plugin generates the
# kotlinx.android.synthetic views from the layouts. Kotlin writes to a folder of its own (it can't
# see nested library classes in a class path folder that is also its output), copied to <out> after.
set -euo pipefail
out=$1 classpath=$2 compiler=$3
shift 3

sources=()
for dir in "$@"; do [ -d "$dir" ] && sources+=("$dir"); done
[ ${#sources[@]} -gt 0 ] && [ -n "$(find "${sources[@]}" -name '*.kt' -print -quit)" ] || exit 0
cp=()
IFS=: read -ra entries <<< "$classpath"
for entry in "${entries[@]}"; do
    if [[ $entry == */android-all-* ]]; then
        copy=$HOME/.cache/sky-camera/$(basename "$entry" .jar)-no-kotlin-module.jar
        if [ ! -f "$copy" ]; then
            mkdir -p "$(dirname "$copy")" && cp "$entry" "$copy.tmp"
            zip -qd "$copy.tmp" 'META-INF/*.kotlin_module' && mv "$copy.tmp" "$copy"
        fi
        entry=$copy
    fi
    cp+=("$entry")
done
plugin=$(tr : '\n' <<< "$compiler" | grep '/kotlin-android-extensions-[0-9.]*\.jar$')
rm -rf "$out.kotlin" && mkdir -p "$out"
java -Xmx2g -cp "$compiler" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$out.kotlin" \
    -classpath "$(IFS=:; echo "${cp[*]}")" -no-stdlib -no-reflect -jvm-target 17 -nowarn \
    -Xnullability-annotations=@android.annotation:warn \
    -Xplugin="$plugin" \
    -P plugin:org.jetbrains.kotlin.android:package=com.tianmei.xj \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    "${sources[@]}"
cp -r "$out.kotlin/." "$out/"
