#!/usr/bin/env python3
"""Writes Resource.db beside this script: the texts that the program reads by id.

A text id is the byte offset of the text's payload. At id-8 stand an int32 LE byte length (the
payload plus a 2-byte terminator) and an int32 LE type (2 = UTF-16LE text), then the payload and
the terminator. Everything between the records is zero, so an id with no record reads as no text.

Only the ids that a job reads and needs get a record, each with the plainest text that its use
needs. Run: python3 make-resource-db.py
"""
import os
import struct

TEXTS = {
    # UiResources.initResources
    76308: "\u4e2d",  # its first char measures the width of every char from 128 up
    19180: "root",  # charsFromResource: the game name that keeps no record store cache
    66316: "Loading page",  # progressBar
    73356: "Reading page",  # progressTotal
    73400: "Connected",  # resourceAQ: the page answer has come
    65172: "Waiting for the page",  # resourceUpperU
    77040: "Opening",  # progressTextLocal
    77068: "Error",  # errorTitle
    77096: "Notice",  # defaultTitle: a dialog without a title of its own
    77124: "",  # endingText: what the exit opcode opens; nothing
    65448: "",  # errorFooter
    18924: "Content-Type",  # resourceAe: the answer header that a page answer must have
    66672: "application/octet-stream",  # resourceAh: how that header's value must start
    66408: "Content-Length",  # resourceAf: the length header
    77152: "Content-Type",  # appName: the header that names a multipart body
    72868: "refresh",  # refreshMessage
    65424: "forward",  # forwardMessage
    64976: "back",  # backMessage
    65856: "http://",  # pagePrefix: the forward pages fetched ahead
    66808: "no-cache",  # statusKey
    65628: "max-age=",  # delayPrefix: minutes a page is kept
    280: "hits=",  # countPrefix: times a page is kept
    66264: "",  # rangeSource: the list that opcode 25 searches; empty
    67536: "",  # lastKey: the default icon name of a list entry; none
    # GameParser.resetHandlers: the key of an application's code in the record store
    65036: "app",
    # File name endings and part types of uploads (NetworkRequestManager, SCImage, SCSoundClip)
    20020: ".png",
    19996: ".jpg",
    19972: ".gif",
    19948: ".mid",
    20140: "image/png",
    20076: "image/jpeg",
    20044: "image/gif",
    20108: "audio/midi",
    # Multipart body (NetworkRequestManager.buildMessage)
    20216: 'Content-Disposition: form-data; name="',
    76112: '"; filename="',
    20172: "Content-Type: ",
    76152: "",
    19872: "multipart/form-data; boundary=",
    # The name under which a form's extra text is sent (QueryMap.buildQuery)
    19204: "extra=",
}


def main():
    records = sorted(TEXTS.items())
    end = 0
    for text_id, text in records:
        assert text_id % 4 == 0 and text_id - 8 >= end, text_id
        end = text_id + 2 * len(text) + 2
    data = bytearray(end)
    for text_id, text in records:
        payload = text.encode("utf-16-le") + b"\0\0"
        data[text_id - 8:text_id] = struct.pack("<ii", len(payload), 2)
        data[text_id:text_id + len(payload)] = payload
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), "Resource.db")
    with open(path, "wb") as out:
        out.write(data)


if __name__ == "__main__":
    main()
