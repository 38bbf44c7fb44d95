#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies: unpacks the AARs onto the class paths
# and makes R (compiled into target/classes) and the resource apk (target/resources.ap_) with aapt.
set -e
t=$PWD/target
res=(-S src/main/res)
pkgs=()
for scope in compile test; do
  out=$t/classes
  [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for aar in "$t"/dependency/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res+=(-S "$d/res")
      pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2))
    fi
  done
done
mkdir -p "$t/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/r" -F "$t/resources.ap_"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
