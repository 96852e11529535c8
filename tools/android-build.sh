#!/usr/bin/env bash
# The Android steps that Maven has no plugin for here, run from pom.xml:
#   main: unpacks the AARs, makes R.java and the resource package with aapt, compiles the
#         Kotlin sources (with the Kotlin Android Extensions) and then the Java sources;
#   test: compiles the Kotlin tests and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
KOTLINC=(java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect
         -Xskip-metadata-version-check -jvm-target 1.8 -nowarn
         -Xnullability-annotations=@android.annotation:ignore)  # as in the SDK's android.jar

# The class path from Maven with each AAR's classes.jar in place of the AAR.
classpath() {
  local out="" f d
  for f in $(tr ':' ' ' < "$1"); do
    [[ $f == *test-parameter-injector* ]] && continue  # Kotlin 2 metadata that kotlinc 1.7 can't read
    if [[ $f == *.aar ]]; then
      d=$T/aar/$(basename "$f" .aar)
      if [ ! -d "$d" ]; then  # the tests' class path gets every AAR's classes in one folder
        mkdir -p "$d" && unzip -qo "$f" -d "$d" && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/aar-classes"
      fi
      f=$d/classes.jar
      for l in "$d"/libs/*.jar; do [ -f "$l" ] && out+=":$l"; done
    fi
    [[ $f == */kotlin-stdlib-1* ]] && out="$f$out" || out+=":$f"
  done
  echo "${out#:}"
}

if [ "$1" = main ]; then
  CP=$(classpath "$T/cp-compile.txt")
  classpath "$T/cp-test.txt" > /dev/null
  res=() pkgs=()
  for d in "$T"/aar/*/; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # the old support library (for AndPermission) clashes with AndroidX: its classes only
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && [[ $pkg != android.* ]]; then
      # aapt 1 reads ids only in their long form
      sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/values.xml 2>/dev/null || true
      res+=(-S "$d/res")
      pkgs+=("$pkg")
    fi
  done
  rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r" "$T/classes"
  aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FW" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
  "${KOTLINC[@]}" -classpath "$CP" \
    -Xplugin="$(ls "$T"/kotlinc-plugin/*.jar)" \
    -P plugin:org.jetbrains.kotlin.android:package=com.velneto.search \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    -d "$T/classes" src/main/java stubs "$T/generated-sources/r"
  javac -nowarn -encoding UTF-8 -d "$T/classes" -cp "$T/classes:$CP" \
    $(find src/main/java stubs "$T/generated-sources/r" -name '*.java')
else
  CP=$(classpath "$T/cp-test.txt")
  mkdir -p "$T/test-classes/com/android/tools"
  "${KOTLINC[@]}" -classpath "$CP:$T/classes" -d "$T/test-classes" src/test/java
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.velneto.search
PROPS
fi
