#!/bin/bash
# Run by Maven (pom.xml) in generate-sources, with the JDK's home as $1: unpacks the AARs that
# dependency:copy-dependencies put in target/aars, makes R and target/resources.apk with Debian's
# aapt, and puts the JNI libraries (OpenCV as opencv_java3, the app's magic-lib) in target/jni.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r $t/jni
res=() packages=()
for aar in $t/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item name="\1" type="id"/>#g' {} +
        res+=(-S "$d/res")
    fi
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J $t/generated-sources/r -F $t/resources.apk
ln -sf /usr/lib/jni/libopencv_java460.so $t/jni/libopencv_java3.so
g++ -std=c++17 -fPIC -shared -I"$1/include" -I"$1/include/linux" src/main/cpp/magic-lib.cpp \
    -o $t/jni/libmagic-lib.so $(pkg-config --cflags --libs opencv4)
