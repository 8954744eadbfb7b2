/*
 * Runs a tokenized script: execute pulls tokens through nextToken, executeStatement dispatches
 * each statement to assignments, calls, while loops, if blocks and return, and parseExpression
 * builds each expression into a tree of pooled nodes that evaluate reduces to an int. String and
 * object values travel beside that int through the engine's stringResult and objectResult, with
 * Integer.MIN_VALUE and Integer.MIN_VALUE + 1 returned as markers. Calls load their arguments into
 * the engine through readArguments; callProcedure then runs a built-in opcode or a fresh
 * ScriptInterpreter over a sub-session that shares this scope's variables. Arrays, readers and
 * buffers made for a scope are pushed on stack and released by reset.
 */
package unnamed;

/**
 * One instance runs one procedure. A top-level scope is built with the package constructor and
 * gets its session and context through setProgram and setContext; callProcedure builds one per
 * call with the private constructor, runs it and hands it to disposal afterwards.
 */
public final class ScriptInterpreter extends Resettable {
    /**
     * The session whose script is run by <code>this</code>.
     */
    private GameSession program;
    /**
     * Reader over the whole script byte array, created by execute. The statement and expression
     * methods all move it, and each leaves it on the token that ended its construct, so the caller
     * can check that token or step over it.
     */
    private TokenReader currentToken;
    /**
     * Byte position where this scope's code ends; nextToken reports token 9200 once the reader's
     * pos reaches it, so a procedure stops at its own end even though its reader covers the whole
     * array.
     */
    private int endIndex;

    /**
     * The local INT variables, copied from the procedure's initial values.
     */
    private int[] intVars;

    /**
     * The INT values shared with the calling procedure.
     */
    public int[] intConsts;

    /**
     * The parse context used for built-in function calls.
     */
    private ParseContext machine;

    /**
     * The value set by a return statement. Once it is set, execution of this procedure stops.
     */
    private Object returnValue;

    /**
     * The local STRING variables, copied from the procedure's initial values.
     */
    private char[][] strVars;

    /**
     * The STRING values shared with the calling procedure.
     */
    public char[][] strConsts;

    /**
     * The INT arrays of the running procedure.
     */
    private int[][] globalIntArrays;

    /**
     * The STRING arrays of the running procedure.
     */
    private char[][][] globalStrArrays;

    /**
     * The object arrays of the running procedure. Theyre called OBJECT but actually hold references to
     * {@link ScriptObject}s.
     */
    private Object[][] globalObjArrays;

    /**
     * The INT arrays handed down to every called procedure.
     */
    int[][] localIntArrays;

    /**
     * The STRING arrays handed down to every called procedure.
     */
    char[][][] localStrArrays;

    /**
     * The OBJECT arrays handed down to every called procedure.
     */
    Object[][] localObjArrays;

    /**
     * The object-typed local variables. The last 64 slots take objects that are stored while assigning
     * properties.
     */
    private Object[] objectVars;

    /**
     * An index at which new local object-variables are appended.
     */
    private int objectVarCount;

    /**
     * Everything allocated for <code>this</code> scope; it is released in {@link #reset()}.
     */
    private ObjectList stack = new ObjectList();

    /**
     * The object variables shared with the calling procedure.
     */
    public Object[] localObjects;

    /**
     * The session that holds the evaluation state and the node pools.
     */
    private GameSession context;

    /**
     * The look-up table for operator precedence.
     */
    private static int[] precedenceTable = null;


    /**
     * Must be set before execute, since statements and expressions read and write the engine held
     * by context.
     */
    final void setContext(GameSession context) {
        this.context = context;
    }

    /**
     * Only machine is set here. intConsts, strConsts and localObjects start null, which
     * callProcedure takes to mean that this scope's own variables are the ones to share with a
     * callee.
     */
    ScriptInterpreter(ParseContext machine) {
        this.machine = machine;
    }


    /**
     * Builds a callee scope from a sub-session's initial values and the arrays shared by its
     * caller; callProcedure fills in the context, program and array fields after construction.
     */
    private ScriptInterpreter(ParseContext machine, int[] ints, int[] sharedInts, char[][] strings, char[][] sharedStrings, Object[] objects, Object[] sharedObjects) {
        this.machine = machine;
        // The INT values go through TextUtil.cloneInts, and the resulting array is pushed on stack
        // so reset disposes it with the scope.
        intVars = TextUtil.cloneInts(ints);
        stack.add(intVars);
        intConsts = sharedInts;

        // Strings are placed in a new array holding the same char array references, so assigning a
        // STRING variable replaces an entry here without changing the session's own array. A null
        // strings array leaves strVars null.
        if (strings != null) {
            strVars = new char[strings.length][];
            stack.add(strVars);
            System.arraycopy(strings, 0, strVars, 0, strings.length);
        }
        strConsts = sharedStrings;

        // The object array is used as given, not copied: it comes from createObjects with 64 spare
        // slots at the end, so objectVarCount starts at the first spare slot. Example: 3 class
        // indices give length 67 and objectVarCount 3.
        if (objects != null) {
            objectVars = objects;
            objectVarCount = objectVars.length - 64;
        }

        localObjects = sharedObjects;
    }

    /**
     * program supplies the script bytes, the sub-sessions callable by index, and the class table
     * used by createObjects.
     */
    final void setProgram(GameSession program) {
        this.program = program;
    }

    /**
     * Runs statements from the first token up to endIndex and returns the one-element int array
     * set by a return statement, or null when the code ends without one or the script is empty.
     */
    private Object execute(int start, int end) {
        // An empty script returns before any reader is made, so nothing is pushed on stack.
        if (program.scriptBytes.length <= 0) {
            return null;
        }
        endIndex = end;
        // A fresh reader starts at the beginning of the byte array and goes on stack so reset
        // releases it.
        currentToken = new TokenReader(program.scriptBytes);
        stack.add(currentToken);

        // The first token is read before the loop; after each statement the loop advances past the
        // token the statement left current.
        nextToken();

        // 9200 marks the end of the script
        while (currentToken.token != 9200) {
            executeStatement();

            // A return inside nested while or if bodies sets returnValue, and each of those loops
            // checks it after every statement, so control unwinds straight back to here.
            if (returnValue != null) {
                return returnValue;
            }

            nextToken();
        }

        return null;
    }

    /**
     * Creates a callee's object variables: one instance per class index from start onward, in an
     * array with 64 extra slots at the end for objects that assign stores later. Slots below start
     * stay null so callProcedure can copy the object arguments into them. Returns null when
     * classIndices is null.
     */
    private Object[] createObjects(int start, int[] classIndices) {
        Object[] obj = null;

        if (classIndices != null) {
            obj = new Object[classIndices.length + 64];

            stack.add(obj);

            // start is the number of object arguments, so instances are made only for the slots
            // they do not fill.
            for (int i = start; i < classIndices.length; i++) {
                // A failure to instantiate and a failed cast both surface as a RuntimeException
                // with no message and no cause.
                try {
                    obj[i] = (ScriptObject) program.classes[classIndices[i]].newInstance();
                } catch (Throwable e) {
                    throw new RuntimeException();
                }

                ((ScriptObject) obj[i]).setEngine(context);
                ((ScriptObject) obj[i]).slot = i;

                // Rows of functionTable are scanned from index 1; row 0 is left alone. A kind 2
                // row whose entry 1 is -1 is bound to this instance's own slot: an object at slot
                // 3 with row [2, -1, ...] ends with [2, 3, ...].
                int[][] t = ((ScriptObject) obj[i]).functionTable;

                for (int j = 1; j < t.length; j++) {
                    switch (t[j][0]) {
                        case 2:
                            if (t[j][1] == -1) {
                                t[j][1] = i;
                            }
                            break;
                    }
                }
            }
        }

        return obj;
    }

    /**
     * Executes the single statement at the current token and leaves the reader on the token that
     * ends it; the calling loop then advances once before the next statement. Nothing runs once
     * returnValue is set.
     */
    private void executeStatement() {
        if (returnValue != null) {
            return;
        }

        returnValue = null;

        switch (currentToken.token) {
            case 128:
                executeCall(1);
                break;
            case 144:
                executeCall(0);
                break;
            // Scalar assignments: 160 and 164 write the shared INT and STRING arrays, 192 and 208
            // the local ones, each at the index carried by the variable token's value.
            case 160:
            case 164:
            case 192:
            case 196:
            case 208:
            case 240: {
                // kind and index are saved because the reader moves past the variable token before
                // the value is stored.
                final int kind = currentToken.token;
                // Clearing both results first means a right-hand side that sets neither stores the
                // empty string or null rather than a value left by an earlier statement.
                context.engine.stringResult = GameSession.EMPTY_CHARS;
                context.engine.objectResult = null;
                final int index = currentToken.value;
                nextToken();
                // The variable token must be followed by '=' (10752), otherwise the statement
                // throws.
                if (currentToken.token != 10752) throw new RuntimeException("Expected '='");
                nextToken();
                switch (kind) {
                    case 160:
                        intConsts[index] = parseExpression();
                        break;
                    case 164:
                        parseExpression();
                        // For STRING targets the int result is ignored and the value stored is
                        // whatever stringResult holds after the expression.
                        strConsts[index] = context.engine.stringResult;
                        break;
                    case 192:
                        intVars[index] = parseExpression();
                        break;
                    case 196:
                        parseExpression();
                        break;
                    case 208:
                        parseExpression();
                        strVars[index] = context.engine.stringResult;
                        break;
                    case 240:
                        parseExpression();
                        break;
                }
                break;
            }
            // Element assignments: 168, 172 and 173 write the arrays handed down from the caller,
            // while 200, 9650, 244 and 245 write the procedure's own arrays. Object variables
            // follow: 176 and 184 go through this scope's objectVars, 180 through the shared
            // localObjects.
            case 168:
                assignIntElement(0);
                break;
            case 172:
                assignStringElement(0);
                break;
            case 173:
                assignObjectElement(0);
                break;
            case 176:
            case 184:
                assign(1);
                break;
            case 180:
                assign(0);
                break;
            case 200:
            case 9650:
                assignIntElement(1);
                break;
            case 244:
                assignStringElement(1);
                break;
            case 245:
                assignObjectElement(1);
                break;
            // The end marker as a statement does nothing, leaving execute's loop to see it and
            // stop.
            case 9200:
                return;
            // Keyword statements: 14592 returns a value, 15104 runs a while loop and 15872 an if.
            // The 14848 that closes a while body and the 15616 that closes an if branch throw 'Not
            // a keyword' when met as statements of their own.
            case 14592:
            case 14848:
            case 15104:
            case 15616:
            case 15872:
                switch (currentToken.token) {
                    case 14592: {
                        // return statement
                        nextToken();
                        // The value is boxed in a one-element array so that a non-null returnValue
                        // signals the return even when the value is 0.
                        returnValue = new int[]{parseExpression()};
                        break;
                    }
                    case 15104: {
                        // while loop: remember where the condition starts
                        int start = currentToken.pos;
                        // Restoring start at the end of each pass and calling nextToken re-reads
                        // the condition from its first token; the nextToken after the condition
                        // steps over the token that ended it, landing on the first body statement.
                        nextToken();
                        int cond = parseExpression();
                        nextToken();
                        // A condition that is 0 on the first test skips the body entirely through
                        // the depth scan below.
                        while (cond != 0) {
                            while (currentToken.token != 14848 && currentToken.token != 9200) {
                                executeStatement();
                                if (returnValue != null) {
                                    return;
                                }
                                nextToken();
                            }
                            // After each pass the reader jumps back and the condition is evaluated
                            // afresh; when it gives 0 the reader sits on the first body token,
                            // which is where the scan begins.
                            currentToken.pos = start;
                            nextToken();
                            cond = parseExpression();
                            nextToken();
                        }
                        // skip the body, including nested loops
                        int depth = 1;
                        // Starting at depth 1, each nested 15104 adds one and each 14848 takes one
                        // away, so the scan stops on the matching 14848; with one nested loop the
                        // depth goes 1, 2, 1, 0. Reaching the end marker first throws.
                        do {
                            if (currentToken.token == 15104)
                                depth++;
                            if (currentToken.token == 14848)
                                depth--;
                            if (currentToken.token == 9200) {
                                throw new RuntimeException("Can't find endwhile.");
                            }
                            if (depth > 0)
                                nextToken();
                        } while (depth > 0);
                        // Steps past the matching 14848 so the caller's advance lands on the
                        // statement after the loop.
                        nextToken();
                        break;
                    }
                    case 15872:
                        executeIf();
                        break;
                    default:
                        throw new RuntimeException("Not a keyword");
                }
                break;
            // A bare 16128 is accepted as a statement that does nothing.
            case 16128:
                return;
            // Any other token throws, with its code in the message.
            default:
                throw new RuntimeException("Expected identifier tok.type=" + currentToken.token);
        }
    }

    /**
     * Returns 1 after disposing value when it is a ScriptObject whose getHandle() is -1, telling
     * the caller to clear the slot that held it; null and all other values give 0 and are left as
     * they are.
     */
    private static int releaseTemp(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof ScriptObject && ((ScriptObject) value).getHandle() == -1) {
            ScreenBridge.disposeIfNeeded(value);
            return 1;
        }
        return 0;
    }

    /**
     * Handles a statement that starts with an object variable. Either '=' replaces the variable,
     * or a member chain follows that ends in a method call or in a member assignment that rewrites
     * a row of the target's functionTable. scope 1 reads this scope's objectVars, scope 0 the
     * shared localObjects.
     */
    private void assign(int scope) {
        // method stays 1 while a call in the chain hands back an object to continue on, and turns
        // 0 once the final member is reached.
        int method = 1;

        // i is the variable's index, read before the reader moves on.
        int i = currentToken.value;
        ScriptObject ptr = null;

        if (scope == 1) {
            ptr = (ScriptObject) objectVars[i];
        } else {
            ptr = (ScriptObject) localObjects[i];
        }

        nextToken();

        if (currentToken.token == 10752) // '='
        {
            nextToken();

            parseExpression();

            // save the object reference to either the own or the shared scope
            if (scope == 1) {
                // Only scope 1 releases the old value, and only when releaseTemp disposed it; the
                // scope 0 branch overwrites the shared slot without releasing anything.
                if ((releaseTemp(objectVars[i]) == 1)) {
                    objectVars[i] = null;
                }

                // The stored value is whatever objectResult holds after the expression, so
                // the right-hand side has to be an object expression.
                objectVars[i] = context.engine.objectResult;
            } else {
                localObjects[i] = context.engine.objectResult;
            }
        } else {
            int d2, d3, i3;

            while (method == 1) {
                while (currentToken.token == 37) // member access
                {
                    // A row whose first entry is 1 takes its object from objectResult; any
                    // other row holds in entry 1 the objectVars index of its target.
                    if (ptr.functionTable[currentToken.value][0] == 1) {
                        ptr = context.engine.objectResult;
                    } else {
                        ptr = (ScriptObject) objectVars[ptr.functionTable[currentToken.value][1]];
                    }

                    nextToken();
                }

                // d2 is the functionTable row of the last member reached in the chain.
                d2 = currentToken.value;

                if (currentToken.token == 36) // method call
                {
                    // Arguments go to the engine, the member is invoked, and unless 16128 ends the
                    // statement the chain goes on from the object the call left in objectResult.
                    nextToken();
                    readArguments();
                    ptr.invoke(d2);
                    nextToken();

                    if (currentToken.token == 16128) {
                        method = 0;
                    } else {
                        ptr = context.engine.objectResult;
                    }

                    continue;
                } else {
                    method = 0;
                }

                // Not a call, so this is a member assignment: the two reads step over the member
                // token and the token after it, landing on the first token of the right-hand side.
                nextToken();
                nextToken();

                // Entry 0 of the row decides how the member is set. Kind 0 takes an ordinary
                // expression; every other kind takes an object reference and rewrites entries of
                // the row.
                switch (ptr.functionTable[d2][0]) {
                    case 0:
                        parseExpression();
                        break;
                    default:
                        // d3 is the index carried by the first right-hand token, and i3 records
                        // that this token is a shared object variable (180) rather than one of
                        // this scope's own.
                        d3 = currentToken.value;
                        i3 = 0;

                        if (currentToken.token == 180) {
                            i3 = 1;
                        }

                        // A procedure call token (144) on the right is not run: the row gets -2 in
                        // entry 1 and the procedure index in entry 2, entries 3 and 4 are cleared,
                        // and the statement ends after stepping past the call token.
                        if (currentToken.token == 144) {
                            ptr.functionTable[d2][1] = -2;
                            ptr.functionTable[d2][2] = d3;
                            ptr.functionTable[d2][3] = 0;
                            ptr.functionTable[d2][4] = 0;
                            nextToken();

                            return;
                        }

                        ScriptObject ptr2 = null;

                        // The token after the first right-hand token tells a lone variable (16128)
                        // from the start of a chain.
                        nextToken();

                        // The right-hand side is a single object variable. A kind 1 property hands
                        // it over through objectResult; other kinds record its index.
                        if (currentToken.token == 16128) {
                            if (ptr.functionTable[d2][0] == 1) {
                                context.engine.objectResult = (ScriptObject) ((i3 == 1) ? localObjects[d3] : objectVars[d3]);

                                // method is already 0 here, so continue ends the outer loop and
                                // with it the statement; the same holds for the continue below.
                                continue;
                            } else {
                                // mark which index this property points to
                                ptr.functionTable[d2][1] = d3;
                            }

                            ptr.functionTable[d2][2] = 0;
                            ptr.functionTable[d2][3] = 0;

                            continue;
                        }

                        // follow the chain of properties and method calls on the right-hand side
                        ptr2 = (ScriptObject) objectVars[d3];

                        // ptr2 follows the right-hand chain the way ptr followed the left one,
                        // until 16128 ends the statement.
                        while (currentToken.token != 16128) {
                            while (currentToken.token == 37) // member access
                            {
                                if (ptr2.functionTable[currentToken.value][0] == 1) {
                                    // call the exported property and continue on its result
                                    ptr2.invoke(currentToken.value);

                                    ptr2 = context.engine.objectResult;
                                } else {
                                    ptr2 = (ScriptObject) objectVars[ptr2.functionTable[currentToken.value][1]];
                                }

                                nextToken();
                            }

                            d3 = currentToken.value;

                            if (currentToken.token == 36) // method call
                            {
                                // After the call the chain continues on the returned object; when
                                // 16128 follows, that object becomes the member's value.
                                nextToken();
                                readArguments();
                                ptr2.invoke(d3);
                                ptr2 = context.engine.objectResult;
                                nextToken();

                                if (currentToken.token == 16128) {
                                    // A kind 1 member receives the object through objectResult.
                                    // Other kinds need an index into objectVars, so an object with
                                    // no slot (-1) is first appended at objectVarCount in the
                                    // spare area, which holds 64 entries, and takes that slot.
                                    if (ptr.functionTable[d2][0] == 1) {
                                        context.engine.objectResult = ptr2;

                                        continue;
                                    } else {
                                        if (ptr2.slot == -1) {
                                            objectVars[objectVarCount] = ptr2;
                                            ptr2.slot = objectVarCount++;
                                        }
                                        ptr.functionTable[d2][1] = ptr2.slot;
                                        ptr.functionTable[d2][2] = 0;
                                        ptr.functionTable[d2][3] = 0;
                                    }
                                }

                                continue;
                            }

                            // The chain ended on a plain member d3 of ptr2. Example: with ptr2 at
                            // slot 2 and its row d3 = [k, 7, 4, 5], a target row that is not kind
                            // 1 gets 7, 4 and 5 in entries 1 to 3; had entry 1 been -1, it would
                            // get 2, ptr2's own slot.
                            if (ptr.functionTable[d2][0] == 1) {
                                if (ptr2.functionTable[d3][1] != -1) {
                                    context.engine.objectResult = (ScriptObject) objectVars[ptr2.functionTable[d3][1]];
                                } else {
                                    context.engine.objectResult = ptr2;
                                }
                            } else {
                                if (ptr2.slot == -1) {
                                    objectVars[objectVarCount] = ptr2;
                                    ptr2.slot = objectVarCount++;
                                }
                                if (ptr2.functionTable[d3][1] != -1) {
                                    ptr.functionTable[d2][1] = ptr2.functionTable[d3][1]; // point to the property index
                                } else {
                                    ptr.functionTable[d2][1] = ptr2.slot; // point to the property index
                                }
                                ptr.functionTable[d2][2] = ptr2.functionTable[d3][2];
                                ptr.functionTable[d2][3] = ptr2.functionTable[d3][3];
                            }

                            // Steps past the member token; the inner loop ends when this lands on
                            // 16128.
                            nextToken();
                        }
                }
            }
        }
    }

    /**
     * Parses a call's argument list into a pooled RecycledBuffers set and publishes it through the
     * engine. argTypes records each argument's kind in order, while ints, strings and objects hold
     * the values of each kind packed from index 0. Example: f(3, s, 5) gives argTypes 0, 1, 0,
     * ints [3, 5], strings [s], and counts 2, 1 and 0.
     */
    private void readArguments() {
        int intCount = 0, strCount = 0, objCount = 0;
        RecycledBuffers buffers = null;

        buffers = context.obtainNode();

        byte[] codes = buffers.bytes;
        int[] ints = buffers.ints;
        char[][] strings = buffers.charArrays;
        Object[] objects = buffers.objects;

        // Each pass reads one token, and a 39 there closes the list with no further argument.
        // Parsing an argument stops on the token after it, and the loop repeats only while that
        // token is 41.
        do {
            nextToken();

            if (currentToken.token == 41) // next argument
            {
                nextToken();
            } else if (currentToken.token == 39) // end of the argument list
            {
                break;
            }

            // The marker value returned by parseExpression decides which buffer receives the
            // argument, and codes is indexed by the running total so it keeps the original
            // argument order.
            int value = parseExpression();

            switch (value) {
                case Integer.MIN_VALUE: // STRING
                    codes[strCount + intCount + objCount] = 1;
                    strings[strCount++] = context.engine.stringResult;
                    break;
                case Integer.MIN_VALUE + 1: // INTERNAL OBJECT
                    codes[strCount + intCount + objCount] = 2;
                    objects[objCount++] = context.engine.objectResult;
                    break;
                default: // primary term (int, etc)
                    codes[strCount + intCount + objCount] = 0;
                    ints[intCount++] = value;
                    break;
            }
        } while (currentToken.token == 41);

        context.engine.argTypes = null;

        // Each kind with no arguments gets the engine's default array in place of the buffer's,
        // and argTypes falls back the same way when the list is empty.
        if ((intCount + strCount + objCount) > 0) {
            context.engine.argTypes = codes;
        } else {
            context.engine.argTypes = context.engine.defaultArgTypes; // re-use
        }

        context.engine.ints = null;

        if (intCount > 0) {
            context.engine.ints = ints;
        } else {
            ScreenBridge.disposeIfNeeded(ints);
            context.engine.ints = context.engine.defaultInts; // re-use
        }

        context.engine.strings = null;

        if (strCount > 0) {
            context.engine.strings = strings;
        } else {
            context.engine.strings = context.engine.defaultStrings; // re-use
        }

        context.engine.objects = null;

        if (objCount > 0) {
            context.engine.objects = objects;
        } else {
            context.engine.objects = context.engine.defaultObjects; // re-use
        }

        // set the argument counts for the callee
        context.engine.intArgCount = intCount;
        context.engine.stringArgCount = strCount;
        context.engine.objectArgCount = objCount;

        // With no arguments the buffers go straight back to the pool and the evaluation state uses
        // its default arrays. Otherwise they stay in use until reset recycles them.
        if (intCount == 0 && strCount == 0 && objCount == 0) {
            buffers.recycle();

            return;
        }

        // Buffers in use stay on stack until reset recycles them, so the argument arrays remain in
        // place until this scope is released.
        stack.add(buffers);
    }

    /**
     * Statement form of a call: kind 1 for a built-in (token 128), 0 for a procedure (token 144).
     * The call's result is dropped, and the reader steps past the token that closed the arguments.
     */
    private void executeCall(int kind) {
        // The call token's value is the index of the function or procedure.
        int i = currentToken.value;

        nextToken();

        invoke(i, kind);

        nextToken();
    }

    /**
     * Parses 'element = value' for INT arrays, storing into the procedure's own arrays for scope 1
     * or the handed-down arrays for scope 0. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private void assignIntElement(int scope) {
        int i = currentToken.value;

        nextToken();

        // The index expression ends on '=', which stays current for the check below.
        int index = parseExpression();

        if (currentToken.token != 10752) {
            throw new RuntimeException("Expected '='");
        }

        nextToken();

        // The value expression ends on the statement's last token, which is left current for the
        // caller.
        int ptr = parseExpression();

        if (scope == 1) {
            globalIntArrays[i][index] = ptr;
        } else {
            localIntArrays[i][index] = ptr;
        }
    }

    /**
     * Same form for STRING arrays; the element receives the char array left in stringResult, so
     * the array is shared with wherever that reference came from.
     */
    private void assignStringElement(int scope) {
        int i = currentToken.value;

        nextToken();

        int index = parseExpression();

        if (currentToken.token != 10752) {
            throw new RuntimeException("Expected '='");
        }

        nextToken();

        parseExpression();

        char[] ptr = context.engine.stringResult;

        if (scope == 1) {
            globalStrArrays[i][index] = ptr;
        } else {
            localStrArrays[i][index] = ptr;
        }
    }

    /**
     * Same form for object arrays, storing objectResult; the int returned by the value expression
     * is ignored.
     */
    private void assignObjectElement(int scope) {
        int i = currentToken.value;

        nextToken();

        int index = parseExpression();

        if (currentToken.token != 10752) {
            throw new RuntimeException("Expected '='");
        }

        nextToken();

        parseExpression();

        ScriptObject ptr = context.engine.objectResult;

        if (scope == 1) {
            globalObjArrays[i][index] = ptr;
        } else {
            localObjArrays[i][index] = ptr;
        }
    }

    /**
     * Runs a call whose arguments readArguments has already put in the engine and returns its int
     * result. kind 1 hands index to the built-in opcode handler; kind 0 runs sub-session index in
     * a new interpreter and returns the value of its return statement, or 0 if it has none. A
     * procedure index outside subSessions returns 0 at once, before resetState.
     */
    final int callProcedure(int index, int kind) {
        int d2 = 0;
        ScriptInterpreter state = null;

        if (kind == 0 && (index < 0 || index >= program.subSessions.length)) {
            return 0;
        } else {
            if (kind == 1) {
                try {
                    // Any failure in the handler is rethrown as a RuntimeException carrying only
                    // its message.
                    d2 = machine.ownerSession.state2.opcodeHandler.executeOpcode(index);
                } catch (Throwable e) {
                    throw new RuntimeException(e.getMessage());
                }
            } else {
                // The arguments are written into the sub-session's own arrays, so they remain
                // there after the call returns.
                if (program.subSessions[index].scriptInts != null) {
                    // The INT and STRING arguments overwrite the first intArgCount and stringArgCount initial
                    // values of the callee session. The constructor copies these, so they become
                    // the callee's first local variables; later slots keep what the session held
                    // before.
                    System.arraycopy(context.engine.ints, 0, program.subSessions[index].scriptInts, 0, context.engine.intArgCount);
                }

                if (program.subSessions[index].scriptStrings != null) {
                    System.arraycopy(context.engine.strings, 0, program.subSessions[index].scriptStrings, 0, context.engine.stringArgCount);
                }

                // the callee shares the variables of this scope
                int[] sharedInts = (this.intConsts == null) ? intVars : intConsts;
                // sharedStrings and sharedObjects follow the same rule as sharedInts: a scope that
                // already has shared arrays passes them on and one without passes its own
                // variables, so a chain of calls keeps sharing the arrays of the first scope that
                // had none.
                char[][] sharedStrings = (strConsts == null) ? strVars : strConsts;
                Object[] sharedObjects = (localObjects == null) ? objectVars : localObjects;

                // New instances start after the object arguments, which are copied into the first
                // objectArgCount slots. Without class indices the object arguments are not passed on.
                Object[] objArray = createObjects(context.engine.objectArgCount, program.subSessions[index].scriptIndices);
                // With classIndices null, objArray is null, the callee's objectVars stays null and
                // the object arguments are not copied.
                if (objArray != null) {
                    System.arraycopy(context.engine.objects, 0, objArray, 0, context.engine.objectArgCount);
                }

                // The callee's locals come from the session's initial values with the arguments
                // written over their first entries, next to the shared arrays chosen above and the
                // object array just built.
                state = new ScriptInterpreter(machine, program.subSessions[index].scriptInts, sharedInts, program.subSessions[index].scriptStrings, sharedStrings, objArray, sharedObjects);

                state.setContext(context);

                // The callee's own arrays come from its session, while the handed-down arrays pass
                // through unchanged, so every nested level indexes the same localIntArrays,
                // localStrArrays and localObjArrays.
                state.globalIntArrays = program.subSessions[index].scriptTable;
                state.globalStrArrays = program.subSessions[index].scriptNames;
                state.globalObjArrays = program.subSessions[index].scriptArgs;
                state.localIntArrays = localIntArrays;
                state.localStrArrays = localStrArrays;
                state.localObjArrays = localObjArrays;
                state.setProgram(program.subSessions[index]);
                // The callee's session is given the caller's subSessions table, so procedure
                // indices used inside it resolve against that same table.
                state.program.subSessions = program.subSessions;
                Object value = state.execute(0, program.subSessions[index].scriptBytes.length);
                if (value != null) {
                    int[] d5 = (int[]) value;
                    d2 = d5[0];
                    // The one-element result array goes on stack so reset disposes it with this
                    // scope.
                    stack.add(value);
                }

                ScreenBridge.disposeIfNeeded(state);
            }

            // resetState runs after both kinds of call, but not on the early return for a bad
            // procedure index.
            context.resetState();

            return d2;
        }
    }

    /**
     * Reads the call arguments into the evaluation state and then calls the procedure or function at
     * <code>index</code>.
     *
     * @param index The index of the procedure or function.
     * @param kind  1 for a built-in function, 0 for a procedure of the session.
     * @return The result of the call.
     */
    private int invoke(int index, int kind) {
        int i = 0;
        // parse all arguments and process their values
        readArguments();
        // call the execution entry with the current frame elements
        i = callProcedure(index, kind);

        return i;
    }

    /**
     * Parses an expression into a tree of pooled nodes and evaluates it.
     *
     * @return The value of the expression, or <code>Integer.MIN_VALUE</code> for a string result and
     * <code>Integer.MIN_VALUE + 1</code> for an object result.
     */
    private int parseExpression() {
        // result holds the latest operand's value until it is stored in a leaf; a token with no
        // value of its own leaves it unchanged.
        int result = 1;

        PooledNode tree = null;

        // negate and not are set by a 14080 or 11008 where an operand is expected, apply only to
        // the next operand, and are then cleared.
        int negate = 0;
        int not = 0;

        // expectOperand is true at the start and after each binary operator and false after each
        // operand; it is what tells a unary 14080 or 11008 from a binary one.
        boolean expectOperand = true;
        boolean parseExpression = true;

        while (parseExpression) {
            switch (currentToken.token) {
                // A '(' starts a nested expression that is parsed recursively, and its value
                // becomes one leaf, so the inner tree never mixes with this one. The token that
                // ended the inner parse is stepped over by the advance at the bottom of the loop.
                case 40: {
                    // parse the inner expression
                    nextToken();
                    result = parseExpression();
                    if (not == 1) {
                        result = (result != 0) ? 0 : 1;
                        not = 0;
                    }
                    if (negate == 1) {
                        result = -result;
                        negate = 0;
                    }

                    // Leaves have hash 1 and their value in size.
                    PooledNode node = context.obtainSlot();

                    node.size = result;
                    node.hash = 1;

                    // After an operator the last node is that operator with its left child already
                    // set, so the leaf becomes its right child and then the last node.
                    if (tree != null) {
                        if (tree.left == null) {
                            tree.left = null;
                            tree.left = node;
                            node.parent = tree;
                            tree = node;
                        } else if (tree.right == null) {
                            tree.right = null;
                            tree.right = node;
                            node.parent = tree;
                            tree = node;
                        }
                    } else {
                        tree = node;
                    }

                    expectOperand = false;
                    break;
                }
                // Operand tokens: variables, array elements, calls, object references and literals
                // each end as one leaf, unless they produce a string or object, which is handed
                // back at once.
                case 128:
                case 144:
                case 160:
                case 164:
                case 168:
                case 172:
                case 173:
                case 176:
                case 180:
                case 184:
                case 192:
                case 196:
                case 200:
                case 208:
                case 240:
                case 244:
                case 245:
                case 9000:
                case 9100:
                case 9500:
                case 9600:
                case 9650: {
                    // The leaf is taken from the context's pool before the token is examined;
                    // every early return below releases it along with the partial tree.
                    PooledNode node = context.obtainSlot();
                    node.hash = 1;

                    switch (currentToken.token) {
                        case 128: {
                            int i = currentToken.value;
                            nextToken();
                            // Built-in call (128): the result is the function's int, or
                            // Integer.MIN_VALUE with the text in stringResult.
                            result = invoke(i, 1);
                            if (Integer.MIN_VALUE == result) {
                                // A string result may only be followed by '=' (12544) or '<>'
                                // (12288) against a STRING variable, which turns it into an
                                // integer operand of 1 or 0. Otherwise the string itself is the
                                // result, left in evalState.stringResult with Integer.MIN_VALUE returned.
                                nextToken();
                                if (currentToken.token == 12544) {
                                    char[] left = context.engine.stringResult;
                                    nextToken();
                                    context.engine.stringResult = strVars[currentToken.value];
                                    result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 1 : 0;
                                } else if (currentToken.token == 12288) {
                                    char[] left = context.engine.stringResult;
                                    nextToken();
                                    context.engine.stringResult = strVars[currentToken.value];
                                    result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 0 : 1;
                                } else {
                                    if (tree != null) {
                                        tree.release();
                                    }
                                    if (node != null) {
                                        node.release();
                                    }
                                    return Integer.MIN_VALUE;
                                }
                            }
                            break;
                        }
                        case 144: {
                            int i = currentToken.value;
                            nextToken();
                            // Procedure call (144), with the same string handling as a built-in
                            // call.
                            result = invoke(i, 0);
                            if (Integer.MIN_VALUE == result) {
                                nextToken();
                                if (currentToken.token == 12544) {
                                    char[] left = context.engine.stringResult;
                                    nextToken();
                                    context.engine.stringResult = strVars[currentToken.value];
                                    result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 1 : 0;
                                } else if (currentToken.token == 12288) {
                                    char[] left = context.engine.stringResult;
                                    nextToken();
                                    context.engine.stringResult = strVars[currentToken.value];
                                    result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 0 : 1;
                                } else {
                                    if (tree != null) {
                                        tree.release();
                                    }
                                    if (node != null) {
                                        node.release();
                                    }
                                    return Integer.MIN_VALUE;
                                }
                            }
                            break;
                        }
                        // 160 reads the shared INT array; 192 below reads the local one.
                        case 160:
                            result = intConsts[currentToken.value];
                            break;
                        // A shared STRING variable is the result unless '=' or '<>' against a
                        // local STRING follows. On either side of this file's string comparisons,
                        // the right operand is read from strVars at the next token's value.
                        case 164: {
                            context.engine.stringResult = strConsts[currentToken.value];

                            nextToken();

                            if (currentToken.token == 12544) {
                                char[] left = context.engine.stringResult;
                                nextToken();
                                context.engine.stringResult = strVars[currentToken.value];
                                result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 1 : 0;
                            } else if (currentToken.token == 12288) {
                                char[] left = context.engine.stringResult;
                                nextToken();

                                // Only this '<>' checks the right-hand index: an index past the
                                // end of strVars gives 0 without comparing.
                                if (currentToken.value >= strVars.length) {
                                    result = 0;
                                } else {
                                    context.engine.stringResult = strVars[currentToken.value];
                                    result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 0 : 1;
                                }
                            } else {
                                if (tree != null) {
                                    tree.release();
                                }
                                if (node != null) {
                                    node.release();
                                }
                                return Integer.MIN_VALUE;
                            }
                            break;
                        }
                        // Local INT array element: the two reads step over the array token and the
                        // token after it, and the index expression stops on the closing token,
                        // which the loop's advance then steps over.
                        case 168: {
                            int i = currentToken.value;
                            nextToken();
                            nextToken();
                            int index = parseExpression();
                            result = localIntArrays[i][index];
                            break;
                        }
                        // STRING element: the closing token is stepped over here because the
                        // method returns before the loop's advance, and the string itself is the
                        // result, marked by Integer.MIN_VALUE.
                        case 172: {
                            int i = currentToken.value;
                            nextToken();
                            nextToken();
                            int index = parseExpression();
                            context.engine.stringResult = localStrArrays[i][index];
                            nextToken();
                            if (tree != null) {
                                tree.release();
                            }
                            if (node != null) {
                                node.release();
                            }
                            return Integer.MIN_VALUE;
                        }
                        // Object element, returned through objectResult and marked by
                        // Integer.MIN_VALUE + 1.
                        case 173: {
                            int i = currentToken.value;
                            nextToken();
                            nextToken();
                            int index = parseExpression();
                            context.engine.objectResult = (ScriptObject) localObjArrays[i][index];
                            nextToken();
                            if (tree != null) {
                                tree.release();
                            }
                            if (node != null) {
                                node.release();
                            }
                            return Integer.MIN_VALUE + 1;
                        }
                        case 176:
                        case 180:
                        case 184: {
                            // Object variable: 176 and 184 read objectVars, 180 the shared
                            // localObjects, where the value 65535 gives null.
                            boolean more = true;
                            int i = currentToken.value;
                            ScriptObject obj;
                            if (currentToken.token == 180) {
                                if (i == 65535) {
                                    obj = null;
                                } else {
                                    obj = (ScriptObject) localObjects[i];
                                }
                            } else {
                                obj = (ScriptObject) objectVars[i];
                            }
                            nextToken();

                            // When the object variable stands alone before 39, 41 or 16128, the
                            // object itself is the result, passed in objectResult.
                            switch (currentToken.token) {
                                case 39:
                                case 41:
                                case 16128:
                                    context.engine.objectResult = obj;
                                    if (tree != null) {
                                        tree.release();
                                    }
                                    if (node != null) {
                                        node.release();
                                    }
                                    return Integer.MIN_VALUE + 1;
                                default:
                                    // Walks the member chain: 37 steps into a member, 36 calls a
                                    // method with arguments, and anything else reads the member
                                    // through getArgCount. A following 35, 36 or 37 continues the
                                    // chain on the object left in objectResult.
                                    while (more) {
                                        while (currentToken.token == 37) // member access
                                        {
                                            // As on the assignment side, a row whose entry 0 is 1
                                            // takes its object from objectResult, and any other
                                            // row takes the objectVars entry named by its entry 1.
                                            if (obj.functionTable[currentToken.value][0] == 1) {
                                                obj = context.engine.objectResult;
                                            } else {
                                                obj = (ScriptObject) objectVars[obj.functionTable[currentToken.value][1]];
                                            }

                                            nextToken();
                                        }

                                        // d3 is the member's row in the object's functionTable.
                                        int d3 = currentToken.value;

                                        // A null object in the chain, including the 65535 case,
                                        // throws a RuntimeException whose message is
                                        // NullPointerException.
                                        if (obj == null) {
                                            throw new RuntimeException("NullPointerException");
                                        }

                                        if (currentToken.token == 36) // method call
                                        {
                                            nextToken();
                                            readArguments();
                                            // The member's int result becomes the operand unless
                                            // it is the string marker handled below.
                                            result = obj.invoke(d3);
                                        } else {
                                            result = obj.getArgCount(d3);
                                        }

                                        // A chain continues only through 35, 36 or 37; any other
                                        // token ends it and is flagged pushedBack for the checks
                                        // that follow.
                                        nextToken();

                                        switch (currentToken.token) {
                                            case 35:
                                            case 36:
                                            case 37:
                                                obj = context.engine.objectResult;
                                                continue;
                                            default:
                                                currentToken.pushedBack = 1;
                                                more = false;
                                                continue;
                                        }
                                    }

                                    // A member that produced a string is handled like a string
                                    // variable: '=' or '<>' against a local STRING gives 1 or 0,
                                    // and otherwise the string itself is the result.
                                    if (Integer.MIN_VALUE == result) {
                                        nextToken();
                                        if (currentToken.token == 12544) {
                                            char[] left = context.engine.stringResult;
                                            nextToken();
                                            context.engine.stringResult = strVars[currentToken.value];
                                            result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 1 : 0;
                                        } else if (currentToken.token == 12288) {
                                            char[] left = context.engine.stringResult;
                                            nextToken();
                                            context.engine.stringResult = strVars[currentToken.value];
                                            result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 0 : 1;
                                        } else {
                                            if (tree != null) {
                                                tree.release();
                                            }
                                            if (node != null) {
                                                node.release();
                                            }
                                            return Integer.MIN_VALUE;
                                        }
                                    }
                                    break;
                            }
                            break;
                        }
                        case 192:
                            result = intVars[currentToken.value];
                            break;
                        case 196:
                            // 196 maps the token's value to a fixed int. 0 to 9 and 48 to 57 give
                            // themselves, 58 to 63 give 64, 32, 16, 4, 2 and 1, 64 to 67 give 0 to
                            // 3, 77 to 84 give 0 to 7, 68 to 76 a fixed small value each, and any
                            // other value 0. Example: 66 gives 2, 80 gives 3.
                            try {
                                int id = currentToken.value;
                                switch (id) {
                                    case 0: case 1: case 2: case 3: case 4:
                                    case 5: case 6: case 7: case 8: case 9:
                                    case 48: case 49: case 50: case 51: case 52:
                                    case 53: case 54: case 55: case 56: case 57:
                                        result = id;
                                        break;
                                    case 58:
                                        result = 64;
                                        break;
                                    case 59:
                                        result = 32;
                                        break;
                                    case 60:
                                        result = 16;
                                        break;
                                    case 61:
                                        result = 4;
                                        break;
                                    case 62:
                                        result = 2;
                                        break;
                                    case 63:
                                        result = 1;
                                        break;
                                    case 64: case 65: case 66: case 67:
                                        result = id - 64;
                                        break;
                                    case 68:
                                        result = 0;
                                        break;
                                    case 69:
                                    case 70:
                                        result = 1;
                                        break;
                                    case 71:
                                        result = 2;
                                        break;
                                    case 72:
                                    case 73:
                                        result = 3;
                                        break;
                                    case 74:
                                        result = 1;
                                        break;
                                    case 75:
                                        result = 0;
                                        break;
                                    case 76:
                                        result = 2;
                                        break;
                                    case 77: case 78: case 79: case 80:
                                    case 81: case 82: case 83: case 84:
                                        result = id - 77;
                                        break;
                                    default:
                                        result = 0;
                                        break;
                                }
                                break;
                            } catch (Exception e) {
                                throw new RuntimeException(e.getMessage());
                            }
                        // The procedure's own INT array element, read the same way as the local
                        // one above.
                        case 200:
                        case 9650: {
                            int i = currentToken.value;
                            nextToken();
                            nextToken();

                            int index = parseExpression();

                            result = globalIntArrays[i][index];
                            break;
                        }
                        // Local STRING variable, where the value 65535 gives the empty string. As
                        // with 164, '=' or '<>' against a local STRING turns it into 1 or 0;
                        // otherwise it is the result.
                        case 208:
                            if (currentToken.value == 65535) {
                                context.engine.stringResult = GameSession.EMPTY_CHARS;
                            } else {
                                context.engine.stringResult = strVars[currentToken.value];
                            }

                            nextToken();

                            if (currentToken.token == 12544) {
                                char[] left = context.engine.stringResult;
                                nextToken();
                                context.engine.stringResult = strVars[currentToken.value];
                                result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 1 : 0;
                            } else if (currentToken.token == 12288) {
                                char[] left = context.engine.stringResult;
                                nextToken();
                                context.engine.stringResult = strVars[currentToken.value];
                                result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 0 : 1;
                            } else {
                                if (tree != null) {
                                    tree.release();
                                }
                                if (node != null) {
                                    node.release();
                                }
                                return Integer.MIN_VALUE;
                            }
                            break;
                        // 240 reads no variable: stringResult keeps whatever it held before, and
                        // only the comparison or string handling follows.
                        case 240:
                            nextToken();

                            if (currentToken.token == 12544) {
                                char[] left = context.engine.stringResult;
                                nextToken();
                                context.engine.stringResult = strVars[currentToken.value];
                                result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 1 : 0;
                            } else if (currentToken.token == 12288) {
                                char[] left = context.engine.stringResult;
                                nextToken();
                                context.engine.stringResult = strVars[currentToken.value];
                                result = (TextBuffer.compareRanges(left, left.length, context.engine.stringResult, context.engine.stringResult.length, 1) == 0) ? 0 : 1;
                            } else {
                                if (tree != null) {
                                    tree.release();
                                }
                                if (node != null) {
                                    node.release();
                                }
                                return Integer.MIN_VALUE;
                            }
                            break;
                        // The procedure's own STRING array element, returned like the local one.
                        case 244: {
                            int i = currentToken.value;
                            nextToken();
                            nextToken();
                            int index = parseExpression();
                            context.engine.stringResult = globalStrArrays[i][index];
                            nextToken();
                            if (tree != null) {
                                tree.release();
                            }
                            if (node != null) {
                                node.release();
                            }
                            return Integer.MIN_VALUE;
                        }
                        // The procedure's own object array element, returned through objectResult.
                        case 245: {
                            int i = currentToken.value;
                            nextToken();
                            nextToken();
                            int index = parseExpression();
                            context.engine.objectResult = (ScriptObject) globalObjArrays[i][index];
                            nextToken();
                            if (tree != null) {
                                tree.release();
                            }
                            if (node != null) {
                                node.release();
                            }
                            return Integer.MIN_VALUE + 1;
                        }
                        // Literal (9100): the token's value is the number itself.
                        case 9100:
                            result = currentToken.value;
                            // A literal that is the first operand and is followed directly by 39,
                            // 41 or 16128 is the whole expression and is returned with any pending
                            // not or minus, without a tree. Example: tokens 14080, 9100 with value
                            // 5, then 16128, return -5. The peek uses the reader's own nextToken,
                            // not the endIndex-bounded one.
                            if (tree == null) {
                                currentToken.nextToken();
                                switch (currentToken.token) {
                                    case 39:
                                    case 41:
                                    case 16128:
                                        if (tree != null) {
                                            tree.release();
                                        }
                                        if (node != null) {
                                            node.release();
                                        }

                                        if (not == 1) {
                                            result = (result != 0) ? 0 : 1;
                                        }

                                        if (negate == 1) {
                                            return -result;
                                        }

                                        return result;
                                    default:
                                        // Otherwise the peeked token is flagged pushedBack, and
                                        // the literal becomes an ordinary leaf.
                                        currentToken.pushedBack = 1;
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // A pending not turns any non-zero value into 0 and 0 into 1; minus is applied
                    // after it, so a not and a minus on the same operand give 0 or -1.
                    if (not == 1) {
                        result = (result != 0) ? 0 : 1;
                        not = 0;
                    }
                    if (negate == 1) {
                        result = -result;
                        negate = 0;
                    }

                    // The operand's final value goes into the leaf.
                    node.size = result;

                    if (tree != null) {
                        if (tree.left == null) {
                            tree.left = null;
                            tree.left = node;
                            node.parent = tree;
                            tree = node;
                        } else if (tree.right == null) {
                            tree.right = null;
                            tree.right = node;
                            node.parent = tree;
                            tree = node;
                        }
                    } else {
                        tree = node;
                    }

                    expectOperand = false;
                    break;
                }
                // Binary operators; their arithmetic is in evaluate and their binding strength in
                // precedence.
                case 11008:
                case 11264:
                case 11520:
                case 11776:
                case 12032:
                case 12288:
                case 12544:
                case 12800:
                case 13056:
                case 13312:
                case 13568:
                case 13824:
                case 14080:
                case 14336:
                case 41216:
                case 41472:
                case 41728:
                case 42240: {
                    // an operator where an operand is expected is a unary minus or a logical not
                    if (expectOperand) {
                        // Only 14080 and 11008 have a unary meaning; any other operator where an
                        // operand is expected is skipped without effect.
                        if (currentToken.token == 14080) {
                            negate = 1;
                            break;
                        }
                        if (currentToken.token == 11008) {
                            not = 1;
                        }
                        break;
                    }

                    // Operator nodes have hash 0 and their token code in size. Because
                    // expectOperand starts true, a binary operator only arrives after an operand,
                    // so tree is never null here.
                    PooledNode node = context.obtainSlot();

                    node.hash = 0;
                    node.size = currentToken.token;

                    // The new operator is placed by comparing its precedence with the operators
                    // above the last operand (tree.parent and up). While the new value is lower or
                    // equal, the subtree of the operator above becomes its left operand and the
                    // comparison moves up. If it is higher, it takes the last operand's place as
                    // that operator's right child.
                    // For 2 - 3 - 4 the second '-' ties with the first, giving (2 - 3) - 4 = -5.
                    // For 2 + 3 * 4, '*' (20) beats '+' (10), giving 2 + (3 * 4) = 14.
                    // For 10 - 2 * 3 - 1 the second '-' takes 10 - (2 * 3) as its left operand: 3.
                    if (tree.parent != null) {
                        if (precedence(currentToken.token) <= precedence(tree.parent.size)) {
                            while (tree.parent.parent != null && precedence(currentToken.token) <= precedence(tree.parent.parent.size)) {
                                tree = tree.parent;
                            }
                            // The new node takes the climbed subtree as its left child and takes
                            // that subtree's place under its parent, or becomes the new root when
                            // there is none.
                            node.parent = tree.parent.parent;
                            node.left = tree.parent;
                            if (tree.parent.parent != null) {
                                tree.parent.parent.right = null;
                                tree.parent.parent.right = node;
                            }
                            tree.parent = node;
                            tree = node;
                        } else {
                            // Higher precedence: the last operand moves down to be the new node's
                            // left child, and the new node takes its place as the right child of
                            // the operator above.
                            tree.parent.right = null;
                            tree.parent.right = node;
                            node.left = tree;
                            node.parent = tree.parent;
                            tree.parent = null;
                            tree.parent = node;
                            tree = node;
                        }
                    } else {
                        // First operator: the single operand becomes its left child, and it
                        // becomes the root.
                        node.left = tree;
                        tree.parent = null;
                        tree.parent = node;
                        tree = node;
                    }

                    expectOperand = true;
                    break;
                }
                default:
                    // Any other token ends the expression and stays current for the caller, e.g.
                    // the '=' after an index in an element assignment or the 16128 after a
                    // statement.
                    parseExpression = false;
                    break;
            }

            if (parseExpression) {
                // This advance goes to the reader directly, so it is not limited by endIndex.
                currentToken.nextToken();
            }
        }

        // An expression with no operand, such as one made only of unary operators, throws.
        if (tree == null) {
            throw new RuntimeException("Missing Expression");
        }

        // tree points at the last node added, so the root is found by climbing parents.
        while (tree.parent != null) {
            tree = tree.parent;
        }

        // The value is computed before the pooled nodes are released.
        int value = evaluate(tree);

        if (tree != null) {
            tree.release();
        }

        return value;
    }

    /**
     * Finds of a given token ID, the precedence that determines how a score of operator affects the whole tree. This
     * determines which token gets further processing in an expression.
     *
     * @param token The token ID to get the precedence for.
     * @return The precedence level wanted.
     */
    private static int precedence(int token) {
        // Built on first use: every index defaults to 20 and a few are lowered. The index is the
        // token code's upper byte: 12800 (50) gives 1, 13056 (51) gives 2, the comparisons 11264
        // to 12544 (44 to 49) give 5, and 14080 and 14336 (55, 56) give 10. *, / and % (52 to 54)
        // and 41216 to 42240 (161 to 165) keep 20. Lower binds looser, so 'a + 1 = b or c' groups
        // as ((a + 1) = b) or c.
        if (precedenceTable == null) {
            precedenceTable = new int[255];

            for (int i = 0; i < precedenceTable.length; i++) {
                precedenceTable[i] = 20;
            }

            precedenceTable[50] = 1;
            precedenceTable[51] = 2;
            precedenceTable[49] = 5;
            precedenceTable[48] = 5;
            precedenceTable[47] = 5;
            precedenceTable[45] = 5;
            precedenceTable[46] = 5;
            precedenceTable[44] = 5;
            precedenceTable[56] = 10;
            precedenceTable[55] = 10;
        }

        // Codes whose upper byte is negative or 255 and above fall outside the table and get 20.
        token >>= 8;

        if (token >= 0 && token < precedenceTable.length) {
            return precedenceTable[token];
        }

        return 20;
    }

    /**
     * Evaluates an expression tree.
     *
     * @param node The root of the tree.
     * @return The value of the tree.
     */
    private int evaluate(PooledNode node) {
        // Leaves (hash 1) return their stored value. An operator evaluates both children first,
        // but the operand values were already computed while parsing, so any calls on both sides
        // of 'and' and 'or' have run before this point.
        if (node.hash == 1) {
            return node.size;
        }

        final int p1 = evaluate(node.left);
        final int p2 = evaluate(node.right);

        final int i1 = node.size;

        int result = 0;

        // An operator code with no case below gives 0. Example: for 7 % 3 the left leaf is 7 and
        // the right 3, giving 1; for 5 <> 5 the result is 0.
        switch (i1) {
            case 14080: // -
                result = p1 - p2;
                break;
            case 14336: // +
                result = p1 + p2;
                break;
            case 13824: // *
                result = p1 * p2;
                break;
            // A zero right operand makes / and % throw ArithmeticException, and Java's shifts use
            // only the low five bits of p2.
            case 13568: // /
                result = p1 / p2;
                break;
            case 13312: // %
                result = p1 % p2;
                break;
            case 11520: // >=
                result = (p1 >= p2) ? 1 : 0;
                break;
            case 11776: // <
                result = (p1 < p2) ? 1 : 0;
                break;
            case 12032: // >
                result = (p1 > p2) ? 1 : 0;
                break;
            case 11264: // <=
                result = (p1 <= p2) ? 1 : 0;
                break;
            case 12288: // <>
                result = (p1 == p2) ? 0 : 1;
                break;
            case 12544: // =
                result = (p1 == p2) ? 1 : 0;
                break;
            case 12800: // or
                result = (p1 == 0 && p2 == 0) ? 0 : 1;
                break;
            case 13056: // and
                result = (p1 == 0 || p2 == 0) ? 0 : 1;
                break;
            case 41216: // &
                result = (p1 & p2);
                break;
            case 41472: // |
                result = (p1 | p2);
                break;
            case 41728: // <<
                result = (p1 << p2);
                break;
            case 42240: // >>
                result = (p1 >> p2);
                break;
        }

        return result;
    }

    /**
     * Runs an if statement. A true condition runs the first branch until 15616, 15360 or the end
     * marker and jumps over any branch after 15360; a false one jumps over the first branch with
     * skip and runs a branch after 15360 until 15616. The reader ends past the construct.
     */
    private void executeIf() {
        nextToken();

        int i;
        // Only a ClassCastException from the condition is reworded; other failures pass through
        // unchanged.
        try {
            i = parseExpression();
        } catch (ClassCastException ce) {
            throw new RuntimeException("invalid if statement");
        }
        if (i != 0) {
            // true ifbranch
            nextToken();
            // After the condition the reader steps over the token that ended it, then over a 16128
            // if one follows, and then one more token, arriving at the first statement of the
            // branch.
            if (currentToken.token == 16128) {
                nextToken();
            }
            nextToken();
            // run the branch until its end or the start of the other branch
            while (currentToken.token != 15616 && currentToken.token != 15360 && currentToken.token != 9200) {
                executeStatement();

                if (returnValue != null) {
                    return;
                }

                nextToken();
            }

            if (currentToken.token == 15360) {
                // skip the other branch
                nextToken();
                // The second token after 15360 carries in its value the amount skip jumps over,
                // after which the reader moves on past the skipped branch.
                nextToken();
                currentToken.skip(currentToken.value);
                nextToken();
            } else {
                // Otherwise the reader steps past the 15616 or end marker that stopped the branch.
                nextToken();
            }
        } else {
            // false ifbranch
            nextToken();
            // The token after the condition carries in its value the amount skip jumps over to
            // pass the first branch.
            currentToken.skip(currentToken.value);
            nextToken();
            // If 15360 follows the skipped branch, the three tokens after it are stepped over, and
            // the other branch runs until 15616, which is then passed.
            if (currentToken.token == 15360) {
                nextToken();
                nextToken();
                nextToken();

                // run the other branch
                while (currentToken.token != 15616) {
                    executeStatement();

                    if (returnValue != null) {
                        return;
                    }

                    nextToken();
                }

                nextToken();
            } else if (currentToken.token != 16128 && currentToken.token != 9200) {
                nextToken();
            }
        }
    }

    /**
     * Statement-level reads come through here: at or past endIndex the token becomes 9200 without
     * reading, which is how a procedure's code ends inside the shared byte array.
     */
    private void nextToken() {
        if (currentToken.pos >= endIndex) {
            currentToken.token = 9200;
        } else {
            currentToken.nextToken();
        }
    }

    /**
     * Releases the scope once: while state is 0 it does nothing, so repeated calls have no effect.
     * Object variables that releaseTemp disposes are cleared, then stack is emptied, with buffers
     * going back to their pool and everything else to ScreenBridge.disposeIfNeeded.
     */
    public final void reset() {
        if (super.state == 0) {
            return;
        } else {
            super.state = 0;

            if (objectVars != null) {
                for (int i = 0; i < objectVars.length; i++) {
                    if ((releaseTemp(objectVars[i]) == 1)) {
                        objectVars[i] = null;
                    }
                }
            }

            while (stack.size > 0) {
                Object o;

                if ((o = stack.pop()) instanceof RecycledBuffers) {
                    ((RecycledBuffers) o).recycle();
                } else {
                    ScreenBridge.disposeIfNeeded(o);
                }
            }

            // stack is null afterwards, so this instance can no longer push anything and is not
            // run again.
            ScreenBridge.disposeIfNeeded(stack);

            stack = null;
        }
    }
}
