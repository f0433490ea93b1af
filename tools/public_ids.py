#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from R.java, run by the build before aapt.

R.java holds the app's fixed resource ids. Every view id R.java names is declared in ids.xml, and
every resource that res/ defines is pinned in public.xml to its R.java id; a resource that R.java
does not name gets the next free id of its type.
"""
import os, re, sys

root = sys.argv[1] if len(sys.argv) > 1 else "."
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/telnenia/app/R.java"), encoding="utf-8").read()
ids, kind = {}, None
for line in rjava.splitlines():
    m = re.search(r"class (\w+) \{", line)
    if m:
        kind = m.group(1)
        ids.setdefault(kind, {})
        continue
    m = re.search(r"int (\w+)\s*=\s*0x([0-9a-fA-F]{8})", line)
    if m and kind:
        ids[kind][m.group(1)] = int(m.group(2), 16)
type_ids = {k: next(iter(v.values())) >> 16 for k, v in ids.items() if v}
defined = {}
for d in sorted(os.listdir(res)):
    kind = d.split("-")[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        if kind != "values":
            defined.setdefault(kind, set()).add(f.split(".")[0])
        elif f not in ("public.xml", "ids.xml"):
            text = open(os.path.join(res, d, f), encoding="utf-8").read()
            for tag, t, name in re.findall(r'<(\w+)(?:\s+type="(\w+)")?\s+name="([\w.]+)"', text):
                if tag in ("resources", "attr", "enum", "flag") or (tag == "item" and not t):
                    continue
                t = t or {"string-array": "array", "integer-array": "array", "declare-styleable": "styleable"}.get(tag, tag)
                if t != "styleable":
                    defined.setdefault(t, set()).add(name)
defined.setdefault("id", set()).update(ids.get("id", {}))
free = iter(t for t in range(0x7f01, 0x7f10) if t not in type_ids.values())
lines = []
for t in sorted(defined):
    known = ids.get(t, {})
    if t not in type_ids:
        type_ids[t] = next(free)
    nxt = max([v for v in known.values()] + [(type_ids[t] << 16) - 1]) + 1
    for name in sorted(defined[t]):
        key = name.replace(".", "_")
        if key not in known:
            known[key], nxt = nxt, nxt + 1
        lines.append(f'  <public type="{t}" name="{name}" id="0x{known[key]:08x}"/>')
def write(name, body):
    with open(os.path.join(res, "values", name), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- written by tools/public_ids.py -->\n<resources>\n" + "\n".join(body) + "\n</resources>\n")
os.makedirs(sys.argv[2] if len(sys.argv) > 2 else os.path.join(root, "target"), exist_ok=True)  # aapt writes resources.ap_ there next
write("ids.xml", [f'  <item type="id" name="{n}"/>' for n in sorted(ids.get("id", {}))])
write("public.xml", lines)
