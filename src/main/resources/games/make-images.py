#!/usr/bin/env python3
"""Writes the images of the embedded game (games.App_war2) beside this script, in their plainest
working form: a flat fill with a 1-px darker outline, one colour per kind, at the size that the
game's drawing code needs. A strip (digits, level badges) holds its frames side by side, each
outlined, and the game shows one frame at a time through a clip.

The game opens each image by the name it names (SCImage.open("/name.png")); for the game's own
names GameSession.getResource reads the class path resource /games/name.png. The sizes come from
the uses in App_war2 (screen 176x208 by default, a 12-px font: margin 11, boardY 13).
Run: python3 make-images.py
"""
import os
import struct
import zlib

# colours per kind
BUILDING = (176, 128, 80)
MARKER = (240, 208, 48)
TILE = (120, 160, 88)
TILE_J = (96, 144, 72)
SPECIAL = (112, 136, 168)
UNIT_A = (200, 72, 64)
UNIT_D = (72, 104, 200)
WALL = (150, 150, 150)
ICON = (232, 160, 48)
BUTTON = (96, 120, 152)
TAB_ON = (120, 168, 88)
TAB_OFF = (72, 88, 64)
FRAME = (104, 96, 72)
PORTRAIT = (224, 176, 136)
BANNER = (128, 64, 48)
DIGIT = (224, 224, 224)
BADGE = (160, 200, 240)
# the map's terrains 0..10 (m6 is never opened: the game reuses m0)
TERRAIN = {0: (150, 190, 90), 1: (170, 150, 90), 2: (90, 120, 90), 3: (40, 110, 50),
           4: (150, 130, 80), 5: (120, 200, 100), 7: (60, 110, 190), 8: (200, 190, 120),
           9: (40, 90, 120), 10: (170, 170, 170)}

IMAGES = []  # (name, width, height, frame width, colour)


def add(name, w, h, colour, frame=None):
    IMAGES.append((name, w, h, frame or w, colour))


# City view (drawScreen): the 5x3 tiles of 88x104 (panelHeight x panelWidth; a 440x312 city, as
# the minimap scales it), /1../15 for event 1 and /j1../j15 for event 201; oj4/oj5 stand in for
# cells 3 and 4 of a levelled city, with the mothership 16 px in.
for i in range(1, 16):
    add("%d" % i, 88, 104, TILE)
    add("j%d" % i, 88, 104, TILE_J)
add("oj4", 88, 104, SPECIAL)
add("oj5", 88, 104, SPECIAL)
add("mothership", 56, 40, SPECIAL)
# Buildings /b<type*3+state>, types 0..21, states normal/selected/flagged: centred on the slot's
# x + 30 (labelWidth 60) and bottom-anchored 15 px under it; b2 is also the selection marker,
# drawn 9 px left of the slot's centre and 40 px over it. w00..w02: slot 72 at level 0.
for i in range(66):
    if i == 2:
        add("b2", 18, 12, MARKER)
    else:
        add("b%d" % i, 60, 40, BUILDING)
for i in range(3):
    add("w0%d" % i, 60, 40, BUILDING)
# Level badges: 14x14 frames, frame = level 0..10 (costs are kept for levels 0..9).
add("lv", 11 * 14, 14, BADGE, 14)
add("lv2", 11 * 14, 14, ICON, 14)
# Countdown digits: 6x8 frames 0..9 and the separator at 60.
add("num1", 11 * 6, 8, DIGIT, 6)
add("num2", 11 * 6, 8, (120, 200, 232), 6)
add("num3", 11 * 6, 8, MARKER, 6)
# Panel digits (digitWidth 6): nw 0..9, 10 and 12 the separators, ng 0..9, nr 0..9 and 11 the minus.
add("nw", 13 * 6, 8, DIGIT, 6)
add("ng", 10 * 6, 8, (96, 208, 96), 6)
add("nr", 12 * 6, 8, (224, 80, 72), 6)
# Top and bottom bars: 16-px tiles boardY high; the city icon before its name at (16, 2);
# the soft key icons at the bottom corners (17 high); the arrows 10x10 at y screenHeight - 10.
add("top", 16, 13, FRAME)
add("city", 14, 12, ICON)
for n in ("btn_confirm", "btn_return", "btn_menu"):
    add(n, 36, 17, BUTTON)
add("arrow0", 10, 10, ICON)
# Indicator icons down the right edge, centred 10 px in, 22 px apart.
for n in ("wait", "wait2", "rl", "yl", "l2", "mail", "mail2", "task", "task2"):
    add(n, 20, 20, ICON)
# Status panel (event 600, 170 wide): frame sides 5 wide in 31/30/30-row slices (91 rows),
# top and bottom edge tiles 16x7, tabs 39 px apart and 19 high, row icons in 17-px squares,
# the two buttons in 58x19 squares.
add("resview_ls", 5, 91, FRAME)
add("resview_rs", 5, 91, FRAME)
add("resview_top", 16, 7, FRAME)
add("resview_btm", 16, 7, FRAME)
for i in range(4):
    add("qvtab%d_off" % i, 38, 19, TAB_OFF)
    add("qvtab%d_on" % i, 38, 19, TAB_ON)
    add("res%d" % i, 15, 15, ICON)
for n in ("l", "tax", "res_gold", "res_population"):
    add(n, 15, 15, ICON)
add("btn_detail", 56, 17, BUTTON)
add("btn_pdt", 56, 17, BUTTON)
# Officer portraits in 42x47 boxes.
add("p4", 40, 45, PORTRAIT)
add("p6", 40, 45, PORTRAIT)
# Dispatch panel (event 700): tabs 54 px apart, 18 high.
for i in range(3):
    add("ivtab%d_off" % i, 52, 18, TAB_OFF)
    add("ivtab%d_on" % i, 52, 18, TAB_ON)
# Build list (event 311): banner 164 wide over the list at y 28, cards in rows of 44 beside
# the text 44 px in; cards 2..21 but 7 (the loop skips entry 6).
add("buildlist", 164, 27, BANNER)
for i in range(2, 22):
    if i != 7:
        add("build_list_%d" % i, 40, 40, BUILDING)
# Map (renderFrame): iso tiles 54x28 (27/14-px steps), bottom-anchored; the cursor 3 px wider
# on each side and 1 px lower.
for i, c in sorted(TERRAIN.items()):
    add("m%d" % i, 54, 28, c)
add("mf", 60, 30, MARKER)
add("mf0", 60, 30, MARKER)
# Battle (event 30): unit icons in 10x10 cells (cellWidth2, cellGap), x1..x16 attackers,
# y1..y20 defenders (also the army rows' 12-px squares), w the wall, tiled every 16 px from the
# right edge; the header images centred at the top, boardBottom high, between two texts.
for i in range(1, 17):
    add("x%d" % i, 10, 10, UNIT_A)
for i in range(1, 21):
    add("y%d" % i, 10, 10, UNIT_D)
add("w", 10, 16, WALL)
for n in ("wtitle", "wword", "wwait"):
    add(n, 48, 12, BANNER)
# Chat (event 40): three tabs 50 px apart at y 2, over a strip of 16-px tiles at y 25.
add("chat_board", 16, 5, FRAME)
for i in range(3):
    add("chat_%d_on" % i, 49, 23, TAB_ON)
    add("chat_%d_off" % i, 49, 23, TAB_OFF)
# Waiting screen: the three frames of the loading picture, 67 wide beside its text, 36 high.
for i in range(3):
    add("tank%d" % i, 67, 36, SPECIAL)
# Splash: the logo at (20, 13) of the 176x208 layout.
add("logo", 136, 100, BANNER)


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)


def png(w, h, frame, colour):
    """A 1-bit palette PNG: index 0 the fill, index 1 the darker outline of every frame."""
    dark = tuple(v * 3 // 5 for v in colour)
    rows = bytearray()
    for y in range(h):
        bits = [1 if y == 0 or y == h - 1 or x % frame == 0 or x % frame == frame - 1 else 0 for x in range(w)]
        rows.append(0)
        for i in range(0, w, 8):
            byte = 0
            for j, b in enumerate(bits[i:i + 8]):
                byte |= b << (7 - j)
            rows.append(byte)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 1, 3, 0, 0, 0))
            + chunk(b"PLTE", bytes(colour + dark)) + chunk(b"IDAT", zlib.compress(bytes(rows), 9))
            + chunk(b"IEND", b""))


if __name__ == "__main__":
    here = os.path.dirname(os.path.abspath(__file__))
    total = 0
    for name, w, h, frame, colour in IMAGES:
        data = png(w, h, frame, colour)
        with open(os.path.join(here, name + ".png"), "wb") as f:
            f.write(data)
        total += len(data)
    print("%d images, %d bytes" % (len(IMAGES), total))
