#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts that Maven has no plugin for: it puts the
# classes of the AARs (copied to target/aar by maven-dependency-plugin) where kotlinc, javac and
# surefire see them, and links the app's resources with theirs through Debian's aapt into R classes
# and target/resources.ap_, the resource table Robolectric reads (see test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar-x" "$out/r" "$out/aar-ids"
mkdir -p "$out/aar-x" "$out/r" "$out/aar-ids/values" "$out/classes"
res=()
packages=()
for aar in "$out"/aar/*.aar; do
    dir="$out/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on an android: attribute
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
# aapt resolves a library layout's @id/x only once x is declared: declare all of them first
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "$out"/aar-x/*/res | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > "$out/aar-ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res -S "$out/aar-ids" "${res[@]}" \
    -J "$out/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$out/resources.ap_"
# javac compiles the large R sources far faster than kotlinc would
find "$out/r" -name R.java > "$out/r-sources.txt"
javac -J-Xmx2g -nowarn -encoding UTF-8 -d "$out/classes" @"$out/r-sources.txt"
