#!/usr/bin/env bash
# 构建步骤（pom.xml 在 generate-sources 阶段调用）：
# 解开 target/aars 下的每个 aar，classes.jar 放进 target/classes，
# 再用 aapt 生成各库的 R 类和 Robolectric 读取的 target/app.ap_
set -euo pipefail
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    # 11：没有 META-INF 可排除，不算错
    unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
  fi
  [ -d "$d/res" ] || continue
  v=$d/res/values/values.xml
  # aapt v1 不认这两种写法
  [ -f "$v" ] && sed -i -E 's/<id name="/<item type="id" name="/g; s/(<attr) format="[^"]*"( name="android:)/\1\2/g' "$v"
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/app.ap_
# 这三个 R 已在 src/main/java 中
rm -f $T/generated-sources/r/fenvatro/store/R.java \
  $T/generated-sources/r/androidx/lifecycle/runtime/R.java \
  $T/generated-sources/r/androidx/lifecycle/viewmodel/savedstate/R.java
