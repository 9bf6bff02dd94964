#!/bin/bash
# Build step run by the pom: unpacks the AARs that Maven copied to target/aars, puts their classes
# on the class path (target/classes) and makes R and target/app.ap_ with aapt.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
packages=()
for dir in target/aars/*/; do
    (cd "$dir" && unzip -qo ./*.aar)
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d target/classes; fi
    if [ -d "$dir/res" ]; then
        # aapt 1 takes ids only in the long form.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml "${res[@]}" -J target/generated-sources/r -F target/app.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
