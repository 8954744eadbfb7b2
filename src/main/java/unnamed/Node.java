/*
 * Holds one level of a tree of text-keyed rows. A two-element row links a key to a child Node, and
 * a three-element row is a leaf holding a key, an int[4] meta and a value. Paths such as "a>b>c"
 * are split on '>'. Each method compares the first segment with row keys through compareFrom(…,
 * 1), where 0 counts as a match, and recurses into the matching child with the rest of the path,
 * so only the last segment names a leaf. Trees are built by insertPathValue, insertPathSlot or
 * load, searched by findValue, pruned by insertPath, deep-copied by copy and torn down by reset.
 */
package unnamed;

public final class Node extends unnamed.Resettable {
    // Rows are either {key, child Node} or {key, int[4] meta, value}.
    public ObjectList entries;
    /**
     * Set from the mode byte (0 or 1) that the parent's load reads; copy carries it over only when
     * it is 1.
     */
    int flag;

    public Node()
    {
        this.entries = new ObjectList();
    }

    public final int size()
    {
        return this.entries.size;
    }

    /**
     * Counts the rows that checkEntry scores as 1, so a branch adds one when its subtree has any
     * counted row, not one per leaf beneath it; the recursion through checkEntry walks the whole
     * subtree.
     */
    public final int countLeaves()
    {
        int count = 0;
        for (int i = 0; i < this.entries.size; i = i + 1) {
            if (this.checkEntry(i) == 1) {
                count = count + 1;
            }
        }
        return count;
    }

    public final Object[] getEntry(int index)
    {
        return (Object[]) this.entries.get(index);
    }

    /**
     * Returns 1 for a null row, for a leaf whose meta[3] is 0, and for a branch whose child counts
     * at least one row; otherwise 0. A type-2 leaf loaded with valueLen 5 has meta[3] 5 and scores
     * 0.
     */
    public final int checkEntry(int index)
    {
        Object[] row = this.getEntry(index);
        if (row != null) {
            // Row length decides the kind: longer than 2 is a leaf, otherwise a branch.
            if (row.length > 2) {
                int[] encoded = (int[]) row[1];
                if (encoded[3] == 0) {
                    return 1;
                }
                return 0;
            }

            Node child = (Node) row[1];
            if (child.countLeaves() > 0) {
                return 1;
            }
            return 0;
        }
        // A null row, such as load adds for an incomplete record, counts as 1.
        return 1;
    }

    /**
     * Removes the row addressed by path. The first segment selects a row here, a longer path
     * descends into that branch's child, and a single-segment path removes the matching row.
     * Nothing changes when no key matches, or when the matching row is a leaf but segments remain.
     */
    public final void insertPath(TextBuffer path)
    {
        for (int i = 0; i < this.entries.size; i = i + 1) {
            Object[] row = this.getEntry(i);
            if (row == null || row[0] == null) {
                continue;
            }
            TextBuffer key = (TextBuffer) row[0];
            TextBuffer target = path;
            TextBuffer compareBase = key;
            ObjectList segments = target.splitByChar('>');

            TextBuffer first = (TextBuffer) segments.get(0);
            int cmp = compareBase.compareFrom(first, 1);
            if (cmp == 0) {
                if (segments.size > 1) {
                    if (row.length != 2) {
                        TextUtil.clearAll(segments);
                        return;
                    }

                    Node child = (Node) row[1];
                    TextBuffer head = (TextBuffer) segments.get(0);
                    // Skips the first segment and its '>' separator: for "a>b>c", head "a" has
                    // length 1, so the suffix starts at 2 and is "b>c".
                    TextBuffer suffix = target.substring(head.length + 1);
                    child.insertPath(suffix);
                    unnamed.ScreenBridge.disposeIfNeeded(suffix);
                } else {
                    this.entries.removeAt(i);
                }
                TextUtil.clearAll(segments);
                return;
            }
        }
    }

    /**
     * Appends a leaf row with meta {1, 0, 0, 0} to the node named by the path's last segment,
     * creating branch rows for missing segments on the way. A null path adds nothing, and a leaf
     * whose key matches an inner segment stops the descent without inserting.
     */
    public final void insertPathValue(TextBuffer path, TextBuffer value)
    {
        int insertIndex = this.entries.size;
        // Char code 45 is '-'. Such a path returns with no row added, because insertIndex equals
        // entries.size and so fails the range check.
        if (path != null && path.charAt(0) == 45) {
            if (insertIndex >= 0 && insertIndex < this.entries.size) {
                this.entries.insert(null, insertIndex);
            }
            return;
        }

        ObjectList segments;
        TextBuffer sourceKey;
        if (path == null) {
            sourceKey = null;
            segments = null;
        } else {
            // sourceKey copies the whole path and becomes the leaf key when there is a single
            // segment; multi-segment paths dispose it at once and use prefix instead.
            sourceKey = path.copy();
            segments = path.splitByChar('>');
        }

        if (segments != null && segments.size > 1) {
            unnamed.ScreenBridge.disposeIfNeeded(sourceKey);

            TextBuffer prefix = new TextBuffer(null);
            prefix.append((TextBuffer) segments.get(0));

            for (int i = 0; i < this.entries.size; i = i + 1) {
                Object[] row = (Object[]) this.getEntry(i);
                TextBuffer key = row == null ? null : (TextBuffer) row[0];
                if (key != null) {
                    int cmp = key.compareFrom(prefix, 1);
                    if (cmp == 0) {
                        if (row.length == 2) {
                            Node child = (Node) row[1];
                            int keyLen = prefix.length + 1;
                            TextBuffer suffix = path.substring(keyLen);
                            child.insertPathValue(suffix, value);
                            unnamed.ScreenBridge.disposeIfNeeded(suffix);
                        }
                        TextUtil.clearAll(segments);
                        unnamed.ScreenBridge.disposeIfNeeded(prefix);
                        return;
                    }
                }
            }

            // No row matched, so a new branch is filled with the rest of the path before it is
            // appended.
            Node child = new Node();
            Object[] prefixEntry = new Object[]{prefix, child};
            int keyLen = prefix.length + 1;
            TextBuffer suffix = path.substring(keyLen);
            child.insertPathValue(suffix, value);
            unnamed.ScreenBridge.disposeIfNeeded(suffix);
            this.entries.add(prefixEntry);
            TextUtil.clearAll(segments);
            return;
        }

        // Reached only for a single-segment path; a null value leaves the row's value slot null.
        if (sourceKey != null) {
            TextBuffer valueCopy = null;
            if (value != null) {
                valueCopy = value.copy();
            }
            // meta[2] and meta[3] stay 0, so findValue(0) can match this row and checkEntry counts
            // it.
            int[] meta = new int[]{1, 0, 0, 0};
            Object[] entry = new Object[]{sourceKey, meta, valueCopy};
            this.entries.insert(entry, insertIndex);
        }
    }

    public final void addEntry(Object[] entry)
    {
        this.entries.add(entry);
    }

    /**
     * Works like insertPathValue but stores meta {2, slot, 0, 0} and has no '-' check. A null path
     * still appends a leaf, with a null key.
     */
    public final void insertPathSlot(TextBuffer path, int slot, TextBuffer value)
    {
        TextBuffer sourceKey = null;
        if (path != null) {
            sourceKey = path.copy();
            ObjectList segments = path.splitByChar('>');
            if (segments.size > 1) {
                Node child = new Node();
                unnamed.ScreenBridge.disposeIfNeeded(sourceKey);

                TextBuffer prefix = new TextBuffer(null);
                prefix.append((TextBuffer) segments.get(0));

                for (int i = 0; i < this.entries.size; i = i + 1) {
                    Object[] row = (Object[]) this.getEntry(i);
                    TextBuffer key = row == null ? null : (TextBuffer) row[0];
                    if (key != null) {
                        int cmp = key.compareFrom(prefix, 1);
                        if (cmp == 0) {
                            if (row.length == 2) {
                                Node existing = (Node) row[1];
                                int keyLen = prefix.length + 1;
                                TextBuffer suffix = path.substring(keyLen);
                                existing.insertPathSlot(suffix, slot, value);
                                unnamed.ScreenBridge.disposeIfNeeded(suffix);
                            }
                            TextUtil.clearAll(segments);
                            unnamed.ScreenBridge.disposeIfNeeded(prefix);
                            return;
                        }
                    }
                }

                Object[] prefixEntry = new Object[]{prefix, child};
                int keyLen = prefix.length + 1;
                TextBuffer suffix = path.substring(keyLen);
                child.insertPathSlot(suffix, slot, value);
                unnamed.ScreenBridge.disposeIfNeeded(suffix);
                this.entries.add(prefixEntry);
                TextUtil.clearAll(segments);
                return;
            }
        }

        TextBuffer valueCopy = null;
        if (value != null) {
            valueCopy = value.copy();
        }
        int[] meta = new int[]{2, slot, 0, 0};
        Object[] entry = new Object[]{sourceKey, meta, valueCopy};
        this.entries.add(entry);
    }

    /**
     * Replaces this node's rows with count records, each starting with a type byte. Type 0 is a
     * branch whose child records follow inline, type 2 is a leaf with flags and a value, and any
     * other type is a leaf whose two texts may be empty. Each text is a length byte followed by
     * that many 16-bit chars. On a RuntimeException reading stops, and rows already added stay in
     * entries.
     */
    public final void load(unnamed.ByteStream input)
    {
        this.entries.clear();

        // Each object under construction is pushed here and removed once it sits in entries, so on
        // failure the pool holds only the pieces not yet attached.
        unnamed.RecyclePool pool = new unnamed.RecyclePool();

        try {
            int count = input.readByte();
            while (count > 0) {
                int type = input.readByte();
                if (type == 0) {
                    int keyLen = input.readByte();
                    // Key length must be 1 to 255; otherwise the load aborts.
                    if (keyLen > 255 || keyLen <= 0) {
                        throw new java.lang.RuntimeException();
                    }

                    char[] keyChars = new char[keyLen];
                    pool.push(keyChars);
                    int i = 0;
                    while (i < keyLen) {
                        keyChars[i] = (char) input.readShort();
                        i = i + 1;
                    }
                    pool.remove(keyChars);

                    TextBuffer key = new TextBuffer(keyChars);
                    pool.push(key);

                    int mode = input.readByte();
                    if (mode != 0 && mode != 1) {
                        throw new java.lang.RuntimeException();
                    }

                    Node child = new Node();
                    pool.push(child);
                    child.flag = mode;
                    // Reads the child's records depth first. A RuntimeException inside it is
                    // caught by the child's own load, so this level then goes on reading from
                    // wherever the stream stands.
                    child.load(input);

                    Object[] entry = new Object[]{key, child};
                    pool.push(entry);
                    this.entries.add(entry);

                    pool.remove(entry);
                    pool.remove(child);
                    pool.remove(key);
                } else if (type == 2) {
                    // valueLen ends up in meta[3], so any nonzero value here makes checkEntry
                    // score the row 0.
                    int valueLen = input.readByte();
                    int flags = input.readByte();

                    int keyLen = input.readByte();
                    if (keyLen > 255 || keyLen <= 0) {
                        throw new java.lang.RuntimeException();
                    }

                    char[] keyChars = new char[keyLen];
                    pool.push(keyChars);
                    int i = 0;
                    while (i < keyLen) {
                        keyChars[i] = (char) input.readShort();
                        i = i + 1;
                    }
                    pool.remove(keyChars);

                    TextBuffer key = new TextBuffer(keyChars);
                    pool.push(key);

                    // Unlike the key, the value length is not range-checked and may be 0.
                    int len = input.readByte();
                    char[] valueChars = new char[len];
                    pool.push(valueChars);
                    int i2 = 0;
                    while (i2 < len) {
                        valueChars[i2] = (char) input.readShort();
                        i2 = i2 + 1;
                    }
                    pool.remove(valueChars);

                    TextBuffer value = new TextBuffer(valueChars);
                    pool.push(value);

                    int[] meta = new int[]{2, flags, 0, valueLen};
                    pool.push(meta);

                    Object[] entry = new Object[]{key, meta, value};
                    pool.push(entry);
                    this.entries.add(entry);

                    pool.remove(entry);
                    pool.remove(meta);
                    pool.remove(value);
                    pool.remove(key);
                } else {
                    int paramCount = input.readByte();

                    int branchLen = input.readByte();
                    if (branchLen > 255 || branchLen < 0) {
                        throw new java.lang.RuntimeException();
                    }
                    TextBuffer branch = null;
                    if (branchLen > 0) {
                        char[] branchChars = new char[branchLen];
                        pool.push(branchChars);
                        int i = 0;
                        while (i < branchLen) {
                            branchChars[i] = (char) input.readShort();
                            i = i + 1;
                        }
                        pool.remove(branchChars);
                        branch = new TextBuffer(branchChars);
                    }
                    pool.push(branch);

                    int leafLen = input.readByte();
                    if (leafLen > 255 || leafLen < 0) {
                        throw new java.lang.RuntimeException();
                    }
                    TextBuffer leaf = null;
                    if (leafLen > 0) {
                        char[] leafChars = new char[leafLen];
                        pool.push(leafChars);
                        int i = 0;
                        while (i < leafLen) {
                            leafChars[i] = (char) input.readShort();
                            i = i + 1;
                        }
                        pool.remove(leafChars);
                        leaf = new TextBuffer(leafChars);
                    }
                    pool.push(leaf);

                    // valueEnabled becomes meta[2], the number findValue matches on.
                    int valueEnabled = input.readByte();
                    int[] meta = null;
                    // If either text was empty, meta and entry stay null and a null row is added,
                    // which findValue skips and checkEntry counts as 1.
                    if (branch != null && leaf != null) {
                        meta = new int[]{1, 0, valueEnabled, paramCount};
                    }
                    pool.push(meta);

                    Object[] entry = null;
                    if (meta != null) {
                        entry = new Object[]{branch, meta, leaf};
                    }
                    pool.push(entry);

                    this.entries.add(entry);

                    pool.remove(entry);
                    pool.remove(meta);
                    pool.remove(leaf);
                    pool.remove(branch);
                }

                count = count - 1;
            }
        } catch (java.lang.RuntimeException ex) {
            pool.drain();
        }
        unnamed.ScreenBridge.disposeIfNeeded(pool);
    }

    /**
     * Searches rows in order, depth first, and returns the value of the first leaf whose meta[2]
     * equals encoded; a branch's whole subtree is searched before the next row. Leaves from
     * insertPathValue, insertPathSlot or type-2 records have meta[2] 0, so findValue(0) can return
     * any of them.
     */
    public final TextBuffer findValue(int encoded)
    {
        for (int i = 0; i < this.size(); i = i + 1) {
            Object[] row = this.getEntry(i);
            if (row != null) {
                if (row.length > 2) {
                    int[] meta = (int[]) row[1];
                    if (meta[2] == encoded) {
                        return (TextBuffer) row[2];
                    }
                } else {
                    Node child = (Node) row[1];
                    TextBuffer found = child.findValue(encoded);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the child of a branch row, or null for a leaf or null row.
     */
    public final Node getChild(int index)
    {
        Object[] row = this.getEntry(index);
        if (row != null && row.length == 2) {
            return (Node) row[1];
        }
        return null;
    }

    /**
     * Returns 1 when the row at index is a branch {key, child} and 0 for a leaf or null row.
     */
    public final int isTerminal(int index)
    {
        Object[] row = this.getEntry(index);
        if (row != null && row.length == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Builds a deep copy: branch keys and children are copied recursively, leaf meta arrays and
     * texts are duplicated, and null rows stay null at the same positions. A branch key must be
     * non-null, since it is copied without a check.
     */
    public final Node copy()
    {
        Node result = new Node();
        if (this.flag == 1) {
            result.flag = 1;
        }
        for (int i = 0; i < this.entries.size; i = i + 1) {
            Object[] row = (Object[]) this.entries.get(i);
            Object[] clone = null;
            if (row != null) {
                if (row.length == 2) {
                    TextBuffer key = ((TextBuffer) row[0]).copy();
                    Node child = ((Node) row[1]).copy();
                    clone = new Object[]{key, child};
                } else {
                    int[] meta = (int[]) row[1];
                    int[] metaCopy = new int[meta.length];
                    System.arraycopy(meta, 0, metaCopy, 0, metaCopy.length);
                    TextBuffer key = row[0] == null ? null : ((TextBuffer) row[0]).copy();
                    TextBuffer value = row[2] == null ? null : ((TextBuffer) row[2]).copy();
                    clone = new Object[]{key, metaCopy, value};
                }
            }
            result.addEntry(clone);
        }
        return result;
    }

    /**
     * Runs once while state is nonzero. It pops and disposes every row and its parts, then sets
     * entries to null, so no other method may be called afterwards.
     */
    public final void reset()
    {
        if (this.state == 0) {
            return;
        }
        this.state = 0;
        while (this.entries.size > 0) {
            Object[] row = (Object[]) this.entries.pop();
            if (row != null) {
                if (row.length == 2) {
                    Node child = (Node) row[1];
                    unnamed.ScreenBridge.disposeIfNeeded(child);
                    unnamed.ScreenBridge.disposeIfNeeded(row[0]);
                    row[0] = null;
                } else {
                    unnamed.ScreenBridge.disposeIfNeeded(row[0]);
                    row[0] = null;
                    unnamed.ScreenBridge.disposeIfNeeded(row[1]);
                    row[1] = null;
                    unnamed.ScreenBridge.disposeIfNeeded(row[2]);
                    row[2] = null;
                }
                unnamed.ScreenBridge.disposeIfNeeded(row);
            }
        }
        unnamed.ScreenBridge.disposeIfNeeded(this.entries);
        this.entries = null;
    }
}
