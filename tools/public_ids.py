#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the app's R.java, so that aapt gives each
resource that res/ defines the id the compiled R classes hold. Run it after adding a resource."""
import os, re, xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/jalretra/uci/android/R.java")
VALUE_TYPES = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "integer": "integer",
               "bool": "bool", "array": "array", "string-array": "array", "integer-array": "array", "attr": "attr"}

ids, kind = {}, None
for line in open(R_JAVA):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
    if m and kind != "styleable":
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

defined = {}
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        if kind != "values":
            defined.setdefault(kind, set()).add(name.split(".")[0])
            continue
        if name in ("public.xml", "ids.xml"):
            continue
        for el in ET.parse(os.path.join(RES, folder, name)).getroot().iter():
            kind_of = el.get("type") if el.tag == "item" else VALUE_TYPES.get(el.tag)
            if kind_of and el.get("name") and not el.get("name").startswith("android:"):
                defined.setdefault(kind_of, set()).add(el.get("name"))
defined["id"] = set(ids.get("id", {}))

public = []
for kind in sorted(defined):
    for name in sorted(defined[kind]):
        value = ids.get(kind, {}).get(name.replace(".", "_"))
        if value:
            public.append('\t<public type="%s" name="%s" id="%s" />' % (kind, name, value))
with open(os.path.join(RES, "values/public.xml"), "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(public) + "\n</resources>\n")
with open(os.path.join(RES, "values/ids.xml"), "w") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
            + "".join('\t<item type="id" name="%s" />\n' % n for n in sorted(defined["id"])) + "</resources>\n")
