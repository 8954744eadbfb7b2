/*
 * Starts network requests for script code and keeps each live one in a pending list until it is
 * cancelled or the manager is reset. startConnection sends a plain request for a name and refuses
 * a name already pending. buildMessage first builds a multipart body of image, sound and string
 * parts, then sends it with a header made from the body's boundary. Both take ids from the shared
 * IdCounter and record each started request as an entry of id holder, request handle and name
 * buffer, which cancelConnection and reset later find and free.
 */
package unnamed;

import dalroria.SCImage;
import dalroria.SCSoundClip;
import dalroria.SCV8Array;
import dalroria.SCV8String;

public final class NetworkRequestManager extends Resettable {
    /**
     * Its instanceId and the object itself go into every request's call context, so it must be set
     * before either start method runs.
     */
    GameSession owner;
    /**
     * Each element is an Object[3] of {int[1] id holder, request handle, name TextBuffer}.
     * cancelConnection matches on the first int of slot 0, and startConnection compares names in
     * slot 2.
     */
    private ObjectList pendingRequests = new ObjectList();

    /**
     * Returns the new id, or -1 when the name is empty, already pending, or execute gives no
     * handle. Example: with nextId at 7 a fresh name returns 7 and nextId becomes 8, and the
     * counter also advances when the request then fails.
     */
    public final int startConnection(char[] name) {
        int requestId = -1;
        TextBuffer buf = new TextBuffer(null);
        buf.appendChars(name);
        if (buf.length > 0) {
            // refuse a name that already has a pending request
            for (int i = 0; i < this.pendingRequests.size; i++) {
                Object[] context = (Object[]) this.pendingRequests.get(i);
                if (context[2] != null) {
                    TextBuffer pendingName = (TextBuffer) context[2];
                    // On a match the new buffer is freed and -1 returned before any id is taken,
                    // so the counter does not move.
                    if (pendingName.compareFrom(buf, 1) == 0) {
                        ScreenBridge.disposeIfNeeded(buf);
                        return -1;
                    }
                }
            }
            // The resolved URL is only needed for the call; it is freed at the end on both paths,
            // while the name buffer is what the pending entry keeps.
            TextBuffer serverUrl = GameCanvas2.instance.session.resolveUrl(buf, null);
            requestId = IdCounter.nextId++;
            // Id and owner id sit in one-element arrays so the same holder can go into the call
            // context and into the pending entry that cancelConnection searches.
            int[] ownerId = { this.owner.instanceId };
            int[] idHolder = { requestId };
            Object[] context = new Object[4];
            context[0] = idHolder;
            context[1] = this.owner;
            context[2] = GameCanvas2.instance.topTarget().getInterpreter();
            context[3] = ownerId;
            // The four-slot context is id holder, owner, the top target's interpreter and owner
            // id. buildMessage builds the same four slots in the same order.
            Object method = Channel.call(serverUrl, 4, 0, null, null, context);
            Object state1 = GameCanvas2.instance.session.allocate();
            Object[] result = GameCanvas2.instance.session.execute(4, 11, buf, null, null, method, state1, null);
            Object net = result[1];
            // result[1] is the request handle. Null means no request was started, so the id
            // holder, context, call objects and name are all released and -1 is returned.
            if (net == null) {
                ScreenBridge.disposeIfNeeded(idHolder);
                ScreenBridge.disposeIfNeeded(context);
                requestId = -1;
                Channel.release(method);
                Channel.release(state1);
                ScreenBridge.disposeIfNeeded(buf);
            } else {
                // On success the entry owns the id holder, handle and name buffer until
                // cancelConnection or reset frees them.
                Object[] eventContext = new Object[] { idHolder, net, buf };
                this.pendingRequests.add(eventContext);
            }
            ScreenBridge.disposeIfNeeded(serverUrl);
            // result[0] is freed and its slot cleared before the array itself is disposed;
            // result[1] lives on only through the pending entry.
            ScreenBridge.disposeIfNeeded(result[0]);
            result[0] = null;
            ScreenBridge.disposeIfNeeded(result);
        } else {
            // An empty name takes no id and sends nothing.
            ScreenBridge.disposeIfNeeded(buf);
        }
        return requestId;
    }

    // Building a multipart request w/ name, file image/sound/text
    public final int buildMessage(char[] name, SCV8Array send) {
        int returnId = -1;
        // entries come as key/value pairs
        if (send.getSize() % 2 != 0) {
            // Returning here, before anything is allocated, means no id is consumed.
            return -1;
        }
        TextBuffer nameBuf = new TextBuffer(null);
        nameBuf.appendChars(name);
        ByteStream stream = new ByteStream();
        TextBuffer boundary = new TextBuffer(null);
        TextBuffer crlf = new TextBuffer(null);
        // crlf takes its chars from config.crlf and is written wherever a line break goes in
        // the body.
        crlf.appendChars(GameCanvas2.instance.config.crlf);
        // Fixed text pieces looked up by id. Each part header is these pieces and the key, joined
        // in the order written below.
        TextBuffer buf = TextUtil.createFromId(20216);
        TextBuffer buf4 = TextUtil.createFromId(20172);
        TextBuffer buf5 = TextUtil.createFromId(76112);
        TextBuffer buf6 = TextUtil.createFromId(76152);
        TextBuffer LF = new TextBuffer(null);
        TextBuffer buf8 = TextUtil.createFromId(20020);
        TextBuffer buf9 = TextUtil.createFromId(19996);
        TextBuffer buf10 = TextUtil.createFromId(19972);
        TextBuffer buf11 = TextUtil.createFromId(19948);
        TextBuffer buf12 = TextUtil.createFromId(20140);
        TextBuffer buf13 = TextUtil.createFromId(20076);
        TextBuffer buf14 = TextUtil.createFromId(20044);
        TextBuffer buf15 = TextUtil.createFromId(20108);
        // LF holds one double-quote character, written after a key or resource name.
        LF.appendChar('"');
        char[] dashes = new char[] { '-', '-' };
        // Four appends of two dashes give eight dashes ahead of the random digits.
        boundary.appendChars(dashes);
        boundary.appendChars(dashes);
        boundary.appendChars(dashes);
        boundary.appendChars(dashes);
        // random boundary suffix
        for (int i = 0; i < 5; i++) {
            // Each number is appended as text with no separator. For example 17, 203, 5, 88 and
            // 140 give --------17203588140, so the boundary length depends on the numbers drawn.
            TextBuffer token = TextUtil.intToString(ScreenBridge.randomBelow(255));
            boundary.append(token);
            ScreenBridge.disposeIfNeeded(token);
        }
        // Holds the current key's buffer; it is freed and nulled after each pair, whichever branch
        // ran.
        TextBuffer item = null;
        for (int j = 0; j < send.getSize(); j += 2) {
            SCV8String key = (SCV8String) send.getObject(j);
            ScriptObject value = (ScriptObject) send.getObject(j + 1);
            if (value instanceof SCImage) {
                SCImage image = (SCImage) value;
                // An image with checkReady 0 adds nothing, not even a boundary.
                if (image.checkReady() == 0) {
                    continue;
                }
                char[] keyChars = key.toChars();
                item = new TextBuffer(null);
                item.appendChars(keyChars);
                // Image part order: boundary, line break, buf text, key, buf5 text, the image's
                // key buffer, quote, line break, buf4 text, optional type text, blank line, data.
                byte[] boundaryBytes = boundary.toBytes();
                stream.writeBytes(boundaryBytes);
                byte[] crlfBytes = crlf.toBytes();
                stream.writeBytes(crlfBytes);
                byte[] bufBytes = buf.toBytes();
                stream.writeBytes(bufBytes);
                byte[] itemBytes = item.toBytes();
                stream.writeBytes(itemBytes);
                byte[] buf5Bytes = buf5.toBytes();
                stream.writeBytes(buf5Bytes);
                TextBuffer buf19 = image.getKeyBuffer();
                byte[] keyBytes = buf19.toBytes();
                stream.writeBytes(keyBytes);
                byte[] quoteBytes = LF.toBytes();
                stream.writeBytes(quoteBytes);
                stream.writeBytes(crlfBytes);
                byte[] buf4Bytes = buf4.toBytes();
                stream.writeBytes(buf4Bytes);
                // The type text is chosen by the key buffer's ending: buf8 selects buf12, buf9
                // selects buf13, buf10 selects buf14. If none matches, nothing is written after
                // buf4's text before the blank line.
                if (buf19.endsWith(buf8) == 1) {
                    byte[] typeBytes = buf12.toBytes();
                    stream.writeBytes(typeBytes);
                    ScreenBridge.disposeIfNeeded(typeBytes);
                } else if (buf19.endsWith(buf9) == 1) {
                    byte[] typeBytes = buf13.toBytes();
                    stream.writeBytes(typeBytes);
                    ScreenBridge.disposeIfNeeded(typeBytes);
                } else if (buf19.endsWith(buf10) == 1) {
                    byte[] typeBytes = buf14.toBytes();
                    stream.writeBytes(typeBytes);
                    ScreenBridge.disposeIfNeeded(typeBytes);
                }
                stream.writeBytes(crlfBytes);
                stream.writeBytes(crlfBytes);
                // An image with no data that is not a resource still gets its part, with an empty
                // body.
                if (image.getData() == null && image.sourceType != 1) {
                    byte[] empty = new byte[0];
                    stream.writeBytes(empty);
                    ScreenBridge.disposeIfNeeded(empty);
                } else {
                    // a resource image keeps no bytes of its own (SCImage.initialize): its resource is sent
                    stream.writeBytes(image.sourceType == 1 ? image.getEngine().getResource(buf19.toCharArray()) : image.getData());
                }
                // The byte arrays fetched for this part are released here. The source buffers stay
                // for the next pair and are released after the loop.
                ScreenBridge.disposeIfNeeded(keyChars);
                ScreenBridge.disposeIfNeeded(boundaryBytes);
                ScreenBridge.disposeIfNeeded(crlfBytes);
                ScreenBridge.disposeIfNeeded(bufBytes);
                ScreenBridge.disposeIfNeeded(itemBytes);
                ScreenBridge.disposeIfNeeded(buf5Bytes);
                ScreenBridge.disposeIfNeeded(keyBytes);
                ScreenBridge.disposeIfNeeded(quoteBytes);
                ScreenBridge.disposeIfNeeded(buf4Bytes);
            } else if (value instanceof SCSoundClip) {
                SCSoundClip soundClip = (SCSoundClip) value;
                // A clip with isValid 0 is skipped in the same way as an unready image.
                if (soundClip.isValid() == 0) {
                    continue;
                }
                char[] keyChars = key.toChars();
                item = new TextBuffer(keyChars);
                byte[] boundaryBytes = boundary.toBytes();
                stream.writeBytes(boundaryBytes);
                byte[] crlfBytes = crlf.toBytes();
                stream.writeBytes(crlfBytes);
                byte[] bufBytes = buf.toBytes();
                stream.writeBytes(bufBytes);
                byte[] itemBytes = item.toBytes();
                stream.writeBytes(itemBytes);
                stream.writeBytes(buf5.toBytes());
                // The sound part uses the image layout, with the clip's resource name in place of
                // the image key and its type picked by the same ending tests.
                TextBuffer buf23 = soundClip.getResource();
                byte[] resourceBytes = buf23.toBytes();
                stream.writeBytes(resourceBytes);
                byte[] quoteBytes = LF.toBytes();
                stream.writeBytes(quoteBytes);
                stream.writeBytes(crlfBytes);
                byte[] buf4Bytes = buf4.toBytes();
                stream.writeBytes(buf4Bytes);
                if (buf23.endsWith(buf8) == 1) {
                    byte[] typeBytes = buf12.toBytes();
                    stream.writeBytes(typeBytes);
                    ScreenBridge.disposeIfNeeded(typeBytes);
                } else if (buf23.endsWith(buf9) == 1) {
                    byte[] typeBytes = buf13.toBytes();
                    stream.writeBytes(buf13.toBytes());
                    ScreenBridge.disposeIfNeeded(typeBytes);
                } else if (buf23.endsWith(buf10) == 1) {
                    byte[] typeBytes = buf14.toBytes();
                    stream.writeBytes(typeBytes);
                    ScreenBridge.disposeIfNeeded(typeBytes);
                }
                stream.writeBytes(crlfBytes);
                stream.writeBytes(crlfBytes);
                // A clip without data gets an empty body.
                if (soundClip.getData() == null) {
                    byte[] empty = new byte[0];
                    stream.writeBytes(empty);
                    ScreenBridge.disposeIfNeeded(empty);
                } else {
                    stream.writeBytes(soundClip.getData());
                }
                ScreenBridge.disposeIfNeeded(keyChars);
                ScreenBridge.disposeIfNeeded(boundaryBytes);
                ScreenBridge.disposeIfNeeded(crlfBytes);
                ScreenBridge.disposeIfNeeded(bufBytes);
                ScreenBridge.disposeIfNeeded(itemBytes);
                ScreenBridge.disposeIfNeeded(resourceBytes);
                ScreenBridge.disposeIfNeeded(quoteBytes);
                ScreenBridge.disposeIfNeeded(buf4Bytes);
            } else if (value instanceof SCV8String) {
                // String part order: boundary, line break, buf text, key, quote, buf6 text, blank
                // line, the text as UTF-8, line break.
                char[] keyChars = key.toChars();
                item = new TextBuffer(keyChars);
                byte[] boundaryBytes = boundary.toBytes();
                stream.writeBytes(boundaryBytes);
                byte[] crlfBytes = crlf.toBytes();
                stream.writeBytes(crlfBytes);
                byte[] bufBytes = buf.toBytes();
                stream.writeBytes(bufBytes);
                byte[] itemBytes = item.toBytes();
                stream.writeBytes(itemBytes);
                byte[] quoteBytes = LF.toBytes();
                stream.writeBytes(quoteBytes);
                byte[] buf6Bytes = buf6.toBytes();
                stream.writeBytes(buf6Bytes);
                SCV8String string = (SCV8String) value;
                stream.writeBytes(crlfBytes);
                stream.writeBytes(crlfBytes);
                char[] buffer2 = string.toChars();
                // characters from 0x80 up are written as multi-byte UTF-8
                for (int n = 0; n < buffer2.length; n++) {
                    if (buffer2[n] < 128) {
                        stream.write((byte) buffer2[n]);
                    } else if (buffer2[n] < 2048) {
                        stream.write((byte) (192 | (buffer2[n] >> 6)));
                        stream.write((byte) (128 | (buffer2[n] & 63)));
                    } else if (buffer2[n] >= 0xD800 && buffer2[n] < 0xDC00 && n + 1 < buffer2.length
                            && buffer2[n + 1] >= 0xDC00 && buffer2[n + 1] < 0xE000) {
                        // A high surrogate followed by a low one forms one code point of four
                        // bytes, and n++ skips the low half. Example: 0xD83D 0xDE00 give 0x10000 +
                        // (0x3D << 10) + 0x200 = 0x1F600, written F0 9F 98 80.
                        int cp = 0x10000 + ((buffer2[n] - 0xD800) << 10) + (buffer2[n + 1] - 0xDC00);
                        n++;
                        stream.write((byte) (240 | (cp >> 18)));
                        stream.write((byte) (128 | (cp >> 12 & 63)));
                        stream.write((byte) (128 | (cp >> 6 & 63)));
                        stream.write((byte) (128 | (cp & 63)));
                    } else {
                        // All other chars take three bytes, and so does a surrogate that is not
                        // part of a full pair. Example: 0x4E2D gives E4 B8 AD.
                        byte[] temp = new byte[3];
                        temp[0] = (byte) (224 | (buffer2[n] >> 12 & 15));
                        temp[1] = (byte) (128 | (buffer2[n] >> 6 & 63));
                        temp[2] = (byte) (128 | (buffer2[n] & 63));
                        stream.writeBytes(temp);
                    }
                }
                ScreenBridge.disposeIfNeeded(buffer2);
                // Only string parts end with a line break of their own.
                stream.writeBytes(crlfBytes);
                ScreenBridge.disposeIfNeeded(keyChars);
                ScreenBridge.disposeIfNeeded(boundaryBytes);
                ScreenBridge.disposeIfNeeded(crlfBytes);
                ScreenBridge.disposeIfNeeded(bufBytes);
                ScreenBridge.disposeIfNeeded(itemBytes);
                ScreenBridge.disposeIfNeeded(quoteBytes);
                ScreenBridge.disposeIfNeeded(buf6Bytes);
            }
            ScreenBridge.disposeIfNeeded(item);
            item = null;
        }

        // closing boundary
        byte[] bytes = boundary.toBytes();
        stream.writeBytes(bytes);
        ScreenBridge.disposeIfNeeded(bytes);

        // After the last part, the body ends with the boundary, two more dashes and a line break.
        TextBuffer closingDashes = new TextBuffer(null);
        closingDashes.appendChars(dashes);
        byte[] closingBytes = closingDashes.toBytes();
        stream.writeBytes(closingBytes);
        ScreenBridge.disposeIfNeeded(closingBytes);

        byte[] crlfBytes = crlf.toBytes();
        stream.writeBytes(crlfBytes);
        ScreenBridge.disposeIfNeeded(crlfBytes);
        ScreenBridge.disposeIfNeeded(closingDashes);

        // The header is the text for id 19872 followed by boundary.substring(2).
        TextBuffer header = TextUtil.createFromId(19872);
        TextBuffer buffer8 = boundary.substring(2);
        header.append(buffer8);
        // data is config.appName as bytes and extra is the header. On failure Channel.release
        // frees them; on success they stay with the request.
        PayloadPair payload = new PayloadPair();
        payload.data = GameCanvas2.instance.config.appName.toBytes();
        payload.extra = header.toBytes();
        PayloadPair[] multiPayload = new PayloadPair[] { payload };

        // Body and payload are built whether or not the name is empty; only a non-empty name leads
        // to a send.
        if (nameBuf.length > 0) {
            TextBuffer requestUrl = GameCanvas2.instance.session.resolveUrl(nameBuf, null);
            // The counter is shared with startConnection, so ids from both methods come from one
            // sequence.
            returnId = IdCounter.nextId++;
            int[] ownerId = { this.owner.instanceId };
            int[] idHolder = { returnId };

            Object[] sendArray = new Object[4];
            sendArray[0] = idHolder;
            sendArray[1] = this.owner;
            sendArray[2] = GameCanvas2.instance.topTarget().getInterpreter();
            sendArray[3] = ownerId;
            Object method = Channel.call(requestUrl, 4, 0, null, null, sendArray);
            Object state1 = GameCanvas2.instance.session.allocate();
            // The body and the one-element payload array go to execute, and on success neither is
            // released here.
            byte[] uri = stream.toByteArray();

            Object netRequest = GameCanvas2.instance.session.execute(4, 11, nameBuf, uri, multiPayload, method, state1, null)[1];
            // When there is no handle, the call objects, payload, body and name buffer are
            // released.
            if (netRequest == null) {
                ScreenBridge.disposeIfNeeded(idHolder);
                ScreenBridge.disposeIfNeeded(sendArray);
                Channel.release(method);
                Channel.release(state1);
                Channel.release(multiPayload);
                ScreenBridge.disposeIfNeeded(uri);
                ScreenBridge.disposeIfNeeded(nameBuf);
            } else {
                // Same entry shape as in startConnection, so cancelConnection and reset handle
                // both kinds of request alike.
                Object[] entry2 = new Object[] { idHolder, netRequest, nameBuf };
                this.pendingRequests.add(entry2);
            }
            ScreenBridge.disposeIfNeeded(requestUrl);
        } else {
            ScreenBridge.disposeIfNeeded(nameBuf);
        }
        // These releases run on both the empty-name and the send paths.
        ScreenBridge.disposeIfNeeded(stream);
        ScreenBridge.disposeIfNeeded(boundary);
        ScreenBridge.disposeIfNeeded(crlf);
        ScreenBridge.disposeIfNeeded(buf);
        ScreenBridge.disposeIfNeeded(buf4);
        ScreenBridge.disposeIfNeeded(buf5);
        ScreenBridge.disposeIfNeeded(buf6);
        ScreenBridge.disposeIfNeeded(LF);
        ScreenBridge.disposeIfNeeded(buf8);
        ScreenBridge.disposeIfNeeded(buf9);
        ScreenBridge.disposeIfNeeded(buf10);
        ScreenBridge.disposeIfNeeded(buf11);
        ScreenBridge.disposeIfNeeded(buf12);
        ScreenBridge.disposeIfNeeded(buf13);
        ScreenBridge.disposeIfNeeded(buf14);
        ScreenBridge.disposeIfNeeded(buf15);
        ScreenBridge.disposeIfNeeded(buffer8);
        ScreenBridge.disposeIfNeeded(header);

        return returnId;
    }

    /**
     * Removes the first entry whose id holder holds returnId and stops its network task if the
     * handle carries one. With cancel 1 it also aborts the request and removes it from the
     * session. Returns 0 in every case, including when no entry matches.
     */
    public final int cancelConnection(int returnId, int cancel) {
        String pszMsg = "准备结束连网请求:" + returnId;
        for (int j = 0; j < this.pendingRequests.size; j++) {
            Object[] context = (Object[]) this.pendingRequests.get(j);
            int[] contextId;
            if (context != null && (contextId = (int[]) context[0])[0] == returnId) {
                // The method returns right after this removal, so the shifted indices are never
                // visited.
                this.pendingRequests.removeAt(j);
                Object[] payload = (Object[]) context[1];
                int[] extra;
                // The handle is used as an array. Slot 4, when set, is an array whose first
                // element is an int[] holding the task id for cancelNetTask.
                if (payload[4] != null && (extra = (int[]) ((Object[]) payload[4])[0]) != null) {
                    ScreenBridge.cancelNetTask(extra[0]);
                }
                if (cancel == 1) {
                    // Any cancel value other than 1 stops the task but leaves the request
                    // registered in the session.
                    GameCanvas2.instance.session.abort(context[1]);
                    GameCanvas2.instance.session.remove(context[1]);
                }
                String cancelMsg = "脚本连网任务被取消:" + contextId[0];
                // Each slot is freed and nulled before the entry array itself is disposed.
                ScreenBridge.disposeIfNeeded(context[0]);
                context[0] = null;
                ScreenBridge.disposeIfNeeded(context[1]);
                context[1] = null;
                ScreenBridge.disposeIfNeeded(context[2]);
                context[2] = null;
                ScreenBridge.disposeIfNeeded(context);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Frees every pending entry and then the list itself. The state check makes any later call do
     * nothing.
     */
    public final void reset() {
        if (super.state == 0) {
            return;
        }
        super.state = 0;
        while (this.pendingRequests.size > 0) {
            Object[] context = (Object[]) this.pendingRequests.pop();
            if (context != null) {
                ScreenBridge.disposeIfNeeded(context[0]);
                context[0] = null;
                // The handle is read through Channel. Slot 3 of its array value is freed, the
                // handle's slot 2 is cleared, and then that array value is disposed.
                Object handle = Channel.readValue((Object[]) context[1]);
                Object[] extra = (Object[]) Channel.getArrayValue(handle);
                ((Object[]) handle)[2] = null;
                ScreenBridge.disposeIfNeeded(extra[3]);
                extra[3] = null;
                ScreenBridge.disposeIfNeeded(extra);
                ScreenBridge.disposeIfNeeded(context[2]);
                context[2] = null;
                ScreenBridge.disposeIfNeeded(context);
            }
        }
        ScreenBridge.disposeIfNeeded(this.pendingRequests);
        // pendingRequests is null from here on, so startConnection, buildMessage and
        // cancelConnection would throw NullPointerException.
        this.pendingRequests = null;
    }
}
