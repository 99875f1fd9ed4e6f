#!/usr/bin/env bash
# Builds the app as Android's build would, with Maven and Debian's aapt, then runs Maven:
#   bash build.sh test               build, then run the tests
#   bash build.sh start [Activity]   build, then start the app in Robolectric (see README)
#   bash build.sh GOAL...            build, then run the given Maven goals
# Step 1 (once): deps/pom.xml's libraries are copied, AppIntro is jetified, each AAR is unpacked,
# and their classes are merged into target/android/libs.jar, which pom.xml compiles against.
# Step 2 (each run): aapt makes R for the app and every library package, and the resource table.
set -euo pipefail
cd "$(dirname "$0")"
A=target/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $A/libs.jar ] || [ deps/pom.xml -nt $A/libs.jar ]; then
  rm -rf $A && mkdir -p $A/deps $A/aar $A/classes
  mvn -q -B -f deps/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$A/deps"
  tools="jetifier-*.jar asm-*.jar gson-*.jar jdom2-*.jar kotlin-stdlib-*.jar annotations-13.0.jar"
  mkdir -p $A/tools && (cd $A/deps && mv $tools ../tools/)
  java -cp "$A/tools/*" deps/Jetify.java $A/deps/appintro-4.1.0.aar $A/appintro.aar
  mv $A/appintro.aar $A/deps/appintro-4.1.0.aar
  for f in $A/deps/*; do
    name=$(basename "${f%.*}")
    if [[ $f == *.aar ]]; then
      unzip -q -o "$f" -d $A/aar/$name
      for j in $A/aar/$name/classes.jar $A/aar/$name/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d $A/classes
      done
    else
      unzip -q -o "$f" -d $A/classes
    fi
  done
  rm -rf $A/classes/META-INF
  jar cf $A/libs.jar -C $A/classes .
  rm -rf $A/classes
fi

res=() packages=()
for d in $A/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $A/gen && mkdir -p $A/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FRAMEWORK -J $A/gen -F $A/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"

if [ "${1:-}" = start ]; then
  exec mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.activity="${2:-}"
fi
exec mvn -B "$@"
