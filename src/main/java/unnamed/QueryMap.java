/*
 * Keeps keyed entries that tie an owner widget to named fields, each field collecting widgets.
 * addEntry creates or finds an entry and gives its index, which addValue then needs to file
 * widgets under field names. findValue and findAttributes look entries up by key. updateAttributes
 * sets the int flag in the programs of a widget, or of every widget in its field. buildQuery reads
 * those flags to build a query string from the enabled widgets and sends it through the session.
 * reset disposes all entries and leaves the list null.
 */
package unnamed;

public final class QueryMap extends Resettable {
	// each entry is { key, widget, list of fields, marker }; each field is { name, list of widgets }
	public ObjectList entries;

	public QueryMap() {
		this.entries = new ObjectList();
	}

	/**
	 * Returns the field list of the entry with the given key, or null.
	 */
	public final ObjectList findAttributes(TextBuffer key) {
		if (this.entries.size <= 0) {
			return null;
		} else {
			Object[] entry = null;
			int index = 0;
			while (index < this.entries.size) {
				entry = (Object[]) this.entries.get(index);
				TextBuffer textbuffer;
				// Entries with a null key are skipped, not matched.
				if ((textbuffer = (TextBuffer) entry[0]) != null) {
					if (textbuffer.compareFrom(key, 1) == 0) {
						// The first entry whose key compares equal wins, and its slot 2 holds the
						// field list.
						return (ObjectList) entry[2];
					}
					index++;
				} else {
					index++;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the widget of the entry with the given key, or null.
	 */
	public final Widget2 findValue(TextBuffer key) {
		if (this.entries.size <= 0) {
			return null;
		} else {
			Object[] entry = null;
			int index = 0;
			while (index < this.entries.size) {
				entry = (Object[]) this.entries.get(index);
				TextBuffer textbuffer;
				if ((textbuffer = (TextBuffer) entry[0]) != null) {
					if (textbuffer.compareFrom(key, 1) == 0) {
						// Same scan as findAttributes, but it returns slot 1, the owner widget.
						return (Widget2) entry[1];
					}
					index++;
				} else {
					index++;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the index of the entry with the given key, adding a new entry if there is none.
	 */
	public final int addEntry(TextBuffer key, Widget2 widget) {
		Object[] entry = null;
		int index = 0;
		// Unlike the find methods, this loop does not skip null keys, so every stored key must be
		// non-null, as it is for entries made here.
		while (index < this.entries.size) {
			entry = (Object[]) this.entries.get(index);
			TextBuffer textbuffer = (TextBuffer) entry[0];
			if (textbuffer.compareFrom(key, 1) == 0) {
				return index;
			}
			index++;
		}
		ObjectList fields = new ObjectList();
		// Stores key.copy() rather than the caller's buffer. The marker slot starts null, which
		// makes buildQuery add a '?' or '&' separator.
		Object[] newEntry = new Object[]{key.copy(), widget, fields, null };

		this.entries.add(newEntry);
		// The new entry sits at the end, so with 3 entries already present this returns 3.
		return this.entries.size - 1;
	}

	/**
	 * Adds the widget under the named field of the entry at the given index.
	 * Returns the field's index, or -1 if the name is null or the index is out of range.
	 */
	public final int addValue(int entryIndex, TextBuffer name, Widget2 widget) {
		if (name == null) {
			return -1;
		}
		if (entryIndex >= 0
			&& entryIndex < this.entries.size) {
			Object[] entry = (Object[]) this.entries.get(entryIndex);
			ObjectList fields = (ObjectList) entry[2];
			TextBuffer src = null;
			int fieldIndex = 0;
			// A field with the same name takes the widget, compared by identity, so a widget
			// already in that field is not added twice.
			while (fieldIndex < fields.size) {
				src = (TextBuffer) ((Object[]) fields.get(fieldIndex))[0];
				if (src.compareFrom(name, 1) == 0) {
					ObjectList fieldWidgets = (ObjectList) ((Object[]) fields
							.get(fieldIndex))[1];
					int widgetIndex = 0;
					while (widgetIndex < fieldWidgets.size) {
						if (fieldWidgets.get(widgetIndex) == widget) {
							return fieldIndex;
						}
						widgetIndex++;
					}
					fieldWidgets.add(widget);
					return fieldIndex;
				}
				fieldIndex++;
			}
			// With no field of that name, a new field holding just this widget is appended. With 2
			// fields present this returns 2.
			ObjectList newWidgets = new ObjectList();
			newWidgets.add(widget);

			Object[] field = new Object[]{name.copy(), newWidgets };

			fields.add(field);
			return fields.size - 1;
		}
		return -1;
	}

	/**
	 * Updates the enabled state of the widget, and for grouped widgets of the others in its field.
	 */
	public final void updateAttributes(Widget2 widget, int selected) {
		if (widget == null) {
			return;
		}
		CommandList advancedcommand;
		if ((advancedcommand = widget.getProgram()) == null) {
			return;
		}
		TextBuffer textbuffer = advancedcommand.getSlot(0, null);
		if (textbuffer == null) {
			return;
		}
		int value;
		// Program int 3 chooses the behaviour. For 4 the widget toggles alone: selected 3 writes
		// 1, while selected 0 or -1 writes 0.
		if ((value = advancedcommand.getInt(3, -1)) == 4) {
			Widget.dirty = 1;
			ArgAccessors.setSlot4Int(advancedcommand, selected > 0 ? 1 : 0);
			return;
		}
		// For kind 5, program int 5 gives the entry index and slot 0 gives the field name.
		// selected is ignored, and fields with other names are untouched. An out-of-range index
		// changes nothing, but dirty is still set below.
		if ((value = advancedcommand.getInt(5, -1)) >= 0
				&& value < this.entries.size
				&& advancedcommand.getInt(3, -1) == 5) {
			Object[] entry = (Object[]) this.entries.get(value);
			ObjectList fields = (ObjectList) entry[2];
			TextBuffer src = null;
			int fieldIndex = 0;
			while (fieldIndex < fields.size) {
				src = (TextBuffer) ((Object[]) fields.get(fieldIndex))[0];
				if (src.compareFrom(textbuffer, 1) == 0) {
					ObjectList fieldWidgets = (ObjectList) ((Object[]) fields
							.get(fieldIndex))[1];
					int widgetIndex = 0;
					// only the given widget of the group stays enabled
					while (widgetIndex < fieldWidgets.size) {
						CommandList program = ((Widget2) fieldWidgets.get(widgetIndex)).getProgram();
						if (fieldWidgets.get(widgetIndex) == widget) {
							ArgAccessors.setSlot4Int(program, 1);
						} else {
							ArgAccessors.setSlot4Int(program, 0);
						}
						widgetIndex++;
					}
				}
				fieldIndex++;
			}
		}
		// Also reached when int 3 is neither 4 nor 5, so dirty is set even though no flag changed.
		Widget.dirty = 1;
	}

	/**
	 * Builds the query string for the entry at the given index and sends it.
	 */
	public final void buildQuery(int entryIndex) {
		if (entryIndex < 0
				|| entryIndex >= this.entries.size) {
			return;
		}
		Object[] entry = (Object[]) this.entries.get(entryIndex);
		Widget2 owner = (Widget2) entry[1];
		ObjectList fields = (ObjectList) entry[2];
		TextBuffer textbuffer = null;
		CommandList ownerProgram = owner.getProgram();
		TextBuffer encoded = null;
		CommandList program = null;
		// Slot 1 of the owner's program is the base text, and without it nothing is sent.
		if ((textbuffer = ownerProgram.getSlot(1, null)) == null) {
			return;
		}
		TextBuffer query = new TextBuffer(null);
		query.append(textbuffer);
		// If the base has no question mark, '?' is appended. Otherwise '&' is appended when
		// endsWithChars reports 0 for the ampersand. Entries whose marker is non-null get neither.
		if (entry[3] == null) {
			if (query.indexOfChars(GameCanvas2.instance.config.questionMark, 0) == -1) {
				query.appendChar('?');
			} else if (query.endsWithChars(GameCanvas2.instance.config.ampersand) == 0) {
				query.appendChar('&');
			}
		}
		int appendedFields = 0;
		TextBuffer extra = new TextBuffer(null);
		int fieldIndex = 0;
		while (fieldIndex < fields.size) {
			Object[] field = (Object[]) fields.get(fieldIndex);
			TextBuffer pair = new TextBuffer(null);
			pair.append((TextBuffer) field[0]);
			pair.appendChar('=');
			ObjectList fieldWidgets = (ObjectList) field[1];
			int appendedValues = 0;
			int widgetIndex = 0;
			while (widgetIndex < fieldWidgets.size) {
				Widget2 fieldWidget = (Widget2) fieldWidgets.get(widgetIndex);
				program = fieldWidget.getProgram();
				// Only widgets whose program int 4 is 1 contribute. Further values repeat the
				// name, so enabled values x and y under field c give "c=x&c=y".
				if (program.getInt(4, 0) == 1) {
					if (appendedValues > 0) {
						pair.appendChar('&');
						pair.append((TextBuffer) field[0]);
						pair.appendChar('=');
					}
					// For typeId 11 the value is the second element of the item chosen by program
					// int 0. An out-of-range choice still counts, leaving the value empty, as in
					// "name=".
					if (fieldWidget.typeId == 11) {
						int selectedIndex;
						ObjectList contentlist1;
						if ((contentlist1 = ArgAccessors
								.getList(program, null)) != null && (selectedIndex = program
								.getInt(0, -1)) >= 0
								&& selectedIndex < contentlist1.size) {
							encoded = TextUtil
									.urlEncode((TextBuffer) ((Object[]) contentlist1
											.get(selectedIndex))[1]);
							pair.append(encoded);
							ScreenBridge.disposeIfNeeded(encoded);
						}
					} else {
						// The widget's slot 1 text is URL-encoded, appended, and the temporary
						// encoded buffer is disposed.
						encoded = TextUtil.urlEncode(fieldWidget.getProgram()
								.getSlot(1, null));
						pair.append(encoded);
						ScreenBridge.disposeIfNeeded(encoded);
					}
					appendedValues++;
				}
				widgetIndex++;
			}
			// A field with no enabled widget is left out entirely, and '&' goes only between
			// appended fields, for example "base?a=1&c=x".
			if (appendedValues > 0) {
				if (appendedFields > 0) {
					query.appendChar('&');
				}
				query.append(pair);
				appendedFields++;
			}
			ScreenBridge.disposeIfNeeded(pair);
			fieldIndex++;
		}
		if (extra.length > 0) {
			query.appendChar('&');
			TextBuffer name = TextUtil.createFromId(19204);
			query.append(name);
			ScreenBridge.disposeIfNeeded(name);
			encoded = TextUtil
					.urlEncode(extra);
			query.append(encoded);
			ScreenBridge.disposeIfNeeded(encoded);
		}
		ScreenBridge.disposeIfNeeded(extra);
		// The query is sent with code 2 and then disposed.
		GameCanvas2.instance.session.send(2, query);
		ScreenBridge.disposeIfNeeded(query);
	}

	public final void reset() {
		// State 0 marks an already-reset map, so a second call does nothing.
		if (super.state == 0) {
			return;
		}
		super.state = 0;
		if (this.entries != null) {
			while (this.entries.size > 0) {
				// Entries are popped from the end. Each entry's key, owner widget, field names and
				// widget lists are disposed and their slots cleared.
				Object[] entry = (Object[]) this.entries.pop();
				ScreenBridge.disposeIfNeeded(entry[0]);
				entry[0] = null;
				ScreenBridge.disposeIfNeeded(entry[1]);
				entry[1] = null;
				ObjectList fields;
				if ((fields = (ObjectList) entry[2]) != null) {
					while (fields.size > 0) {
						Object[] field;
						if ((field = (Object[]) fields.pop()) != null) {
							ScreenBridge.disposeIfNeeded(field[0]);
							field[0] = null;
							ScreenBridge.disposeIfNeeded(field[1]);
							field[1] = null;
							ScreenBridge.disposeIfNeeded(field);
						}
					}
					ScreenBridge.disposeIfNeeded(entry[2]);
					entry[2] = null;
				}
			}
			ScreenBridge.disposeIfNeeded(this.entries);
			this.entries = null;
		}
	}
}
