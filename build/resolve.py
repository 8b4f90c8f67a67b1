#!/usr/bin/env python3
"""Writes the flat list of library dependencies into pom.xml (between the LIBRARIES markers).

Maven can't take AndroidX as published: Gradle-made POMs point at multiplatform roots that hold no
artifact, name AARs without their type and pin exact version ranges that clash. This walks the POMs
from build/libraries.txt (group:artifact:version, one a line; -group or -group:artifact
leaves a dependency out; =group:artifact:version is a plain Maven library, listed as it is) as Gradle would: the highest version of
each library wins, a root without an artifact stands for its dependencies, and each library is listed
once with its real type and no transitive dependencies of its own.
Run: python3 build/resolve.py  (needs network; caches POMs in ~/.m2/resolve-cache)
"""
import os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = "https://repo1.maven.org/maven2"
CACHE = os.path.expanduser("~/.m2/resolve-cache")
NS = "{http://maven.apache.org/POM/4.0.0}"
HERE = os.path.dirname(os.path.abspath(__file__))


def fetch(path):
    local = os.path.join(CACHE, path)
    if os.path.exists(local):
        return open(local, "rb").read() or None
    os.makedirs(os.path.dirname(local), exist_ok=True)
    try:
        data = urllib.request.urlopen(f"{REPO}/{path}", timeout=30).read()
    except Exception:
        data = b""
    open(local, "wb").write(data)
    return data or None


def exists(path):
    local = os.path.join(CACHE, path + ".exists")
    if os.path.exists(local):
        return open(local).read() == "1"
    os.makedirs(os.path.dirname(local), exist_ok=True)
    try:
        req = urllib.request.Request(f"{REPO}/{path}", method="HEAD")
        ok = urllib.request.urlopen(req, timeout=30).status == 200
    except Exception:
        ok = False
    open(local, "w").write("1" if ok else "0")
    return ok


def served(g, a, v):
    """v if the registry serves it, else the nearest version above it (below, if none is above)."""
    data = fetch(f"{g.replace('.', '/')}/{a}/maven-metadata.xml")
    have = re.findall(r"<version>([^<]+)</version>", data.decode()) if data else []
    have = [h for h in have if not re.search(r"alpha|beta|rc|dev", h, re.I)]
    if v in have or not have:
        return v
    above = sorted((h for h in have if vkey(h) > vkey(v)), key=vkey)
    return above[0] if above else sorted(have, key=vkey)[-1]


def vkey(v):
    return [int(p) if p.isdigit() else -1 for p in re.split(r"[.\-]", v)]


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


def deps(g, a, v):
    data = fetch(base(g, a, v) + ".pom")
    if not data:
        sys.exit(f"no POM for {g}:{a}:{v}")
    root = ET.fromstring(data)
    props = {p.tag.replace(NS, ""): p.text for p in root.find(NS + "properties") or []}
    props["project.version"] = v
    out = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        get = lambda t: (d.find(NS + t).text if d.find(NS + t) is not None else None)
        if get("scope") in ("test", "provided", "system") or get("optional") == "true":
            continue
        ver = get("version")
        if not ver:
            continue
        ver = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), ""), ver)
        ver = ver.strip("[]()").split(",")[0]
        out.append((get("groupId"), get("artifactId"), ver))
    return out


def main():
    roots, skip, plain = [], set(), []
    for line in open(os.path.join(HERE, "libraries.txt")):
        line = line.split("#")[0].strip()
        if line.startswith("-"):
            skip.add(line[1:])
        elif line.startswith("="):
            plain.append(tuple(line[1:].split(":")))
        elif line:
            roots.append(tuple(line.split(":")))
    roots = [(g, a, served(g, a, v)) for g, a, v in roots]
    pinned = {(g, a): v for g, a, v in roots}
    forced = set()
    while True:
        seen, stack, visited = {}, [(g, a) for g, a, _ in roots], set()
        while stack:
            ga = stack.pop()
            if ga in visited:
                continue
            visited.add(ga)
            for g, a, v in deps(*ga, pinned[ga]):
                if g in skip or f"{g}:{a}" in skip:
                    continue
                v = served(g, a, v)
                if (g, a) not in forced and vkey(v) > vkey(pinned.get((g, a), "0")):
                    seen[(g, a)] = v
                pinned.setdefault((g, a), v)
                stack.append((g, a))
        if not seen:
            break
        pinned.update(seen)
    rows = []
    for (g, a) in sorted(visited):
        v = pinned[(g, a)]
        for kind in ("aar", "jar"):
            if exists(base(g, a, v) + "." + kind):
                rows.append(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                            + ("<type>aar</type>" if kind == "aar" else "")
                            + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
                break
    rows += [f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>"
             for g, a, v in plain]
    pom = os.path.join(HERE, "..", "pom.xml")
    text = open(pom).read()
    text = re.sub(r"(<!-- LIBRARIES -->\n).*?(\s*<!-- /LIBRARIES -->)", lambda m: m.group(1) + "\n".join(rows) + m.group(2),
                  text, flags=re.S)
    open(pom, "w").write(text)
    print(f"{len(rows)} libraries")


main()
