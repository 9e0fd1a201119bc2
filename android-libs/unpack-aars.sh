#!/bin/sh
# Unzips each AAR that copy-dependencies put in $1/aar: its classes.jar (and libs/*.jar) are merged
# into $1/classes, its res/ is kept in $1/aar-res/<name>/res for aapt.
set -e
target="$1"
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$target/aar-res/$name"
    mkdir -p "$target/aar-res/$name"
    cp -r "$dir/res" "$target/aar-res/$name/res"
  fi
done
