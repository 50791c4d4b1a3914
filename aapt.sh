#!/bin/bash
# Run by Maven at generate-sources, after copy-dependencies has put the AARs in the folder $1:
# unpacks each AAR, puts its classes on the class path (the tests' own AARs on the test class
# path only) and makes R and the resource apk with Debian's aapt.
set -e
aar=$1
mkdir -p target/classes target/test-classes target/generated-sources/r
res=()
packages=()
for file in "$aar"/test/*.aar; do
    name=$(basename "$file" .aar)
    dir=$aar/unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$file" -d "$dir"
    classes=target/test-classes
    if [ -e "$aar/main/$name.aar" ]; then
        classes=target/classes
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
