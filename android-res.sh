#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies that maven-dependency-plugin
# listed (classes into target/classes, test-only ones into target/test-classes) and runs aapt
# over the app's and the libraries' resources, giving R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
runtime=$(tr ':' ' ' < $T/aars-runtime.txt)
res=() packages=()
for aar in $(tr ':' ' ' < $T/aars-test.txt); do
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$T/test-classes
    if [[ " $runtime " == *" $aar "* ]]; then
        out=$T/classes
        if [ -d "$dir/res" ]; then
            # aapt v1 does not take <id name="x"/>, which some libraries' values use.
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$dir/res")
        fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    mkdir -p $out
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
