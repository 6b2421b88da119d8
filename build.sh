#!/bin/bash
# Installs, builds and tests the app.
set -e
npm ci
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -types '*' -retrieve 'target/lib/[artifact]-[revision].[ext]'
cap=node_modules/@capacitor/android/capacitor/src/main
res="-S $cap/res" packages= cp='target/lib/*'
for aar in target/lib/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir
  [ -d $dir/res ] && res+=" -S $dir/res"
  packages+=:$(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | cut -d'"' -f2)
  cp+=:$dir/classes.jar
done
find target/lib -path '*/res/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
mkdir -p target/gen target/classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -A src/main/assets -A $cap/assets -I target/lib/android-all-*.jar \
  -J target/gen --custom-package com.getcapacitor.android --extra-packages ${packages#:} -F target/app.apk
javac -d target/classes -cp "$cp" $(find src target/gen $cap/java -name '*.java')
java -cp "target/classes:src/test/resources:$cp" org.junit.runner.JUnitCore com.branolia.plan2d.MainActivityTest
