#!/usr/bin/env python3
"""Writes the game data files src/main/resources/0, 1, 2, 3 and f0.

Run from the project's root: python3 tools/make_data.py
Formats (read off SpriteResource, ScriptRunner and GameEngine):
- resource file: u16 frame count n, n u16 offsets (from the end of this header), n u16 sizes,
  then the frames, all little-endian;
- frames of resources 1, 2, 3 and the /f files are XORed with KEY, which boot entry 0 loads;
- an image is a PNG without its first 19 bytes; resource 0 frame 0 holds those 19 bytes;
- a script block is u8 entry count, u16 code offset per entry, then instructions: opcode u8,
  argument length u8, arguments (short: '#' and s16; string: u8 byte length and UTF-16LE;
  jump target: s32 code offset; compare operator: one byte);
- resource 3 frames are u16 unpacked length and an LZSS stream (here literals only).
"""
import os
import struct
import zlib

KEY = 0x5A
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


# ---- script assembler ----

class To:
    """A jump target, resolved to the label's code offset."""

    def __init__(self, name):
        self.name = name


def op(code, *args):
    parts = []
    for a in args:
        if isinstance(a, int):
            parts.append(b"#" + struct.pack("<h", a))
        elif isinstance(a, str):
            b = a.encode("utf-16-le")
            assert len(b) <= 250, a
            parts.append(bytes([len(b)]) + b)
        else:
            parts.append(a)
    return (code, parts)


def unless(var, cmp, value, to):
    """Op 3: jumps to `to` when variables[var] cmp value does not hold."""
    return op(3, To(to), var, cmp.encode(), value)


def size(parts):
    return sum(4 if isinstance(p, To) else len(p) for p in parts)


def block(capacity, *entries):
    """Each entry is a list of instructions; a plain string in it defines a label there."""
    labels, starts, pos = {}, [], 0
    for entry in entries:
        starts.append(pos)
        for item in entry:
            if isinstance(item, str):
                labels[item] = pos
            else:
                pos += 2 + size(item[1])
    code = bytearray()
    for entry in entries:
        for item in entry:
            if isinstance(item, str):
                continue
            args = b"".join(struct.pack("<i", labels[p.name]) if isinstance(p, To) else p
                            for p in item[1])
            assert len(args) <= 255
            code += bytes([item[0], len(args)]) + args
    assert len(code) <= capacity, len(code)
    return bytes([len(entries)]) + b"".join(struct.pack("<H", s) for s in starts) + bytes(code)


def text(s):
    return op(52, 0, s)


def end():
    return op(2)


# ---- images, packing, mask, resource files ----

def png(w, h, rgb):
    assert w < 256
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))

    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data)))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


PREFIX = png(1, 1, (0, 0, 0))[:19]


def image(w, h, rgb):
    data = png(w, h, rgb)
    assert data[:19] == PREFIX
    return data[19:]


def lzss(data):
    """A literal-only stream: flag byte 0xFF, then up to eight literal bytes."""
    out = bytearray(struct.pack("<H", len(data)))
    for i in range(0, len(data), 8):
        out.append(0xFF)
        out += data[i:i + 8]
    return bytes(out)


def mask(data):
    return bytes(b ^ KEY for b in data)


def resource(frames):
    offsets, pos = [], 0
    for f in frames:
        offsets.append(pos)
        pos += len(f)
    return (struct.pack("<H", len(frames))
            + b"".join(struct.pack("<H", o) for o in offsets)
            + b"".join(struct.pack("<H", len(f)) for f in frames) + b"".join(frames))


# ---- content ----

BOOT = block(
    0x1800,
    [op(16, 100, KEY), op(39, 0),
     op(57, 0, "酒杯", "死者桌上的酒杯，杯底有白色粉末。"),
     op(57, 1, "药瓶", "酒保找到的空药瓶，瓶上留有指纹。"),
     end()],
    [op(16, 6, 1), op(16, 7, 3), op(22, 1)],
)

MAIN_LOOP = block(
    300,
    [op(42, 0), op(41, 8, 0, 16), op(41, 9, 32, 96), op(49, 0), op(51, 500), op(44, 10),
     unless(10, "=", 0, "continue"), op(46), op(47), op(45), end(),
     "continue", unless(10, "=", 1, "exit"), op(46), op(48), op(45), end(),
     "exit", unless(10, "=", 3, "done"), op(23, 1),
     "done", end()],
)

EVENTS = block(64, [op(24), op(33), end()], [op(25), end()], [op(32), end()])

STATE_TABLE = block(
    0x3000,
    [op(37, 0, "调查"), op(37, 4, "线索"), op(37, 5, "提示"), op(23, 0)],
    [unless(7, "=", 0, "trusted"), text("信任度降为零，没人再理你，调查失败。"), op(23, 1),
     "trusted", end()],
    [text("你仔细检查了死者的桌子。"), op(56, 0, 1), end()],
    [unless(8, ">", 0, "no_coin"), op(18, 8, 1),
     text("提示（花费一枚金币）：先询问酒保，再出示证据。"), end(),
     "no_coin", text("金币不足，无法提示。"), end()],
)

SCENE_1 = block(
    0x1800,
    [op(16, 2, 0), op(37, 9, "欲望酒吧"), op(37, 1, "询问"), op(37, 2, "出示"), op(37, 3, "移动"),
     op(53, 1, 0, 0, 0), op(53, 0, 0, 4, 1),
     text("深夜的欲望酒吧，两名顾客突然死亡。你来调查真相。"), end()],
    [op(60, 0), op(54, 0, "酒保", "吧台后的酒保，神色紧张。"),
     op(54, 0, "女招待", "给死者端酒的女招待。"), op(55, 0, "询问谁？"),
     unless(0, "=", 0, "not_barman"), text("酒保：我在垃圾桶里找到了这个药瓶。"), op(56, 1, 1),
     end(),
     "not_barman", unless(0, "=", 1, "asked"), text("女招待：我只是把酒端了过去。"),
     "asked", end()],
    [op(58, 1, "出示哪条线索？"), unless(1, "!", 255, "shown"),
     unless(1, "=", 1, "wrong"), op(53, 4, 0, 0, 2), text("药瓶上的指纹揭穿了凶手！"),
     op(22, 2),
     "wrong", op(18, 7, 1), text("这说明不了什么，大家对你的信任下降了。"),
     "shown", end()],
    [unless(2, "=", 0, "back"), op(16, 2, 1), op(37, 9, "酒吧后门"), op(53, 2, 0, 0, 0),
     text("你来到酒吧后门，这里空无一人。"), end(),
     "back", op(16, 2, 0), op(37, 9, "欲望酒吧"), op(53, 1, 0, 0, 0),
     text("你回到了酒吧大厅。"), end()],
)

SCENE_2 = block(
    0x1800,
    [op(53, 3, 0, 0, 0), text("真相大白：凶手在酒里下了药。案件告破！"), op(23, 7)],
)

EMPTY = b""
FILES = {
    "0": resource([PREFIX, BOOT]),
    "1": resource([mask(f) for f in [
        MAIN_LOOP,
        image(16, 16, (200, 160, 60)),    # 1 panel icon
        EMPTY,
        image(128, 64, (40, 40, 90)),     # 3 main-menu picture
        EMPTY, EMPTY, EMPTY,
        EVENTS,                           # 7 event block
        image(128, 64, (120, 20, 30)),    # 8 title
        image(64, 16, (230, 200, 80)),    # 9 logo
        EMPTY,
        image(96, 24, (90, 60, 120)),     # 11 menu icon
        image(108, 18, (70, 110, 160)),   # 12 button strip, six 18x18 cells
        image(12, 12, (240, 200, 0)),     # 13 coin
        image(12, 12, (220, 30, 60)),     # 14 heart
    ]]),
    "2": resource([mask(f) for f in [
        image(100, 48, (60, 60, 60)),     # 0 shown while a round loads
        image(128, 128, (60, 30, 50)),    # 1 the bar
        image(128, 128, (30, 50, 40)),    # 2 the back door
        image(128, 128, (30, 40, 70)),    # 3 the ending
        image(64, 64, (200, 190, 150)),   # 4 card
    ]]),
    "3": resource([mask(lzss(f)) for f in [STATE_TABLE, SCENE_1, SCENE_2]]),
    "f0": mask(image(40, 56, (170, 140, 120))),  # portrait
}

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for name, data in FILES.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
