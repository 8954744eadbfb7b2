/*
 * Handles the two callbacks of a network request tracked in the session's slots: handleResponse
 * runs when the status and headers arrive, and processData runs for each body chunk. processData
 * expects handleResponse to have run first, because it reads the LimitedByteStream that
 * handleResponse stored in the slot's context array. Both branch on the request type in slot[0][0]
 * and on the Channel status of the slot value, where status 4 takes a separate path. For type 12
 * they share session.pendingList, whose entries pair a key with {bytes received, expected length}.
 */
package unnamed;

public final class ResponseHandler extends Resettable {
   public static int handleResponse(int requestId, int statusCode, PayloadPair[] payloads) {
      Channel session;
      // With no slot for requestId, only the payloads are released and -1 is returned.
      Object[] slot = (session = GameCanvas2.instance.session).getSlot(requestId);
      TextBuffer headerText = Channel.resolveText(payloads, GameCanvas2.instance.config.resourceAe);
      TextBuffer lengthText = Channel.resolveText(payloads, GameCanvas2.instance.config.resourceAf);
      int result = -1;
      // An empty length header gives -1, and that value sizes the LimitedByteStream below.
      int contentLength = lengthText.length > 0 ? TextUtil.getTextLength(lengthText) : -1;
      if (slot != null) {
         Object value = Channel.readValue(slot);
         Object[] context;
         (context = (Object[])((Object[])slot[4]))[1] = new int[]{statusCode};
         // Context now holds the status code in a one-element int array at index 1, the payloads
         // at index 2, and at index 3 the body stream that processData appends to.
         context[2] = payloads;
         context[3] = new LimitedByteStream(contentLength);
         // Types other than 1, 2, 3, 10, 11 and 12 leave result at -1.
         switch(((int[])((int[])slot[0]))[0]) {
         case 1:
            if (Channel.getStatus(value) != 4) {
               Object retryValue;
               if (Channel.getRemaining(retryValue = Channel.readValue(slot)) == 0) {
                  GameCanvas2.instance.showProgressFor(GameCanvas2.instance.config.resourceAQ, GameCanvas2.instance.config.resourceUpperU, 50, 2000);
               }

               // A 200 with the expected header prefix gives 1; a 200 with another header gives
               // 258, and any other code gives 257.
               if (statusCode == 200 && headerText.startsWith(GameCanvas2.instance.config.resourceAh) == 1) {
                  result = 1;
               } else {
                  boolean handled = false;
                  result = statusCode == 200 ? 258 : 257;
               }
            } else if (statusCode != 200) {
               ScreenBridge.cancelNetTask(requestId);
               result = 257;
            } else {
               result = 1;
            }
            break;
         case 2:
            result = 1;
            break;
         case 3:
            result = 1;
            break;
         case 10:
            if (statusCode == 200 && headerText.startsWith(GameCanvas2.instance.config.resourceAh) == 1) {
               result = 1;
            } else {
               result = 257;
            }
            break;
         // Same header test as type 10, but a failure gives 2 instead of 257.
         case 11:
            if (statusCode == 200 && headerText.startsWith(GameCanvas2.instance.config.resourceAh) == 1) {
               result = 1;
            } else {
               result = 2;
            }
            break;
         case 12:
            char[] key;
            key = (char[])((char[])((Object[])Channel.getArrayValue(value))[1]);
            boolean found = false;

            int[] progress;
            // Looks for an entry whose key has the same chars, so a repeated response for one key
            // adds no second entry.
            for(int index = 0; index < session.pendingList.size; ++index) {
               if (TextBuffer.compareRanges((char[])((char[])((Object[])((Object[])session.pendingList.get(index)))[0]), ((char[])((char[])((Object[])((Object[])session.pendingList.get(index)))[0])).length, key, key.length, 0) == 0) {
                  found = true;
                  break;
               }
            }

            // Register a new pending entry for this key with zero bytes received so far
            if (!found) {
               progress = new int[]{0, contentLength};
               // progress[1] keeps the expected length taken from the header.
               Object[] entry = new Object[]{TextUtil.cloneChars(key), progress};
               session.pendingList.add(entry);
            }

            result = 1;
         }
      } else {
         Channel.release(payloads);
      }

      // Both header texts are disposed on every path, including when no slot was found.
      ScreenBridge.disposeIfNeeded(lengthText);
      ScreenBridge.disposeIfNeeded(headerText);
      return result;
   }

   public static int processData(int requestId, byte[] data, int length, int lastChunk) {
      Channel session = GameCanvas2.instance.session;
      UiResources config = GameCanvas2.instance.config;
      Object[] slot;
      // An unknown request id returns 0; otherwise slot[6][0] is stamped with the elapsed time on
      // each chunk.
      if ((slot = session.getSlot(requestId)) != null) {
         ((int[])slot[6])[0] = ScreenBridge.elapsedMillis();
         int requestType = ((int[])slot[0])[0];
         Object[] context = (Object[])slot[4];
         Object value = Channel.readValue(slot);
         LimitedByteStream stream = (LimitedByteStream)context[3];
         if (Channel.getStatus(value) != 4) {
            DataLoader loader = session.loader;
            // A loader in any state other than 0 or 3 is marked failed, and the chunk is dropped
            // with result 5 before anything is written.
            if (loader != null && loader.loadState != 0 && loader.loadState != 3) {
               loader.setFailedState();
               return 5;
            }

            stream.writeByteRange(data, 0, length);
            // The signature check runs only while no DataLoader owns this request, and only once
            // stream.limit exceeds 12, which is the 2-byte header plus the 10-byte signature.
            if (loader == null || loader.resourceId != requestId) {
               if (stream.limit > 12) {
                  switch(requestType) {
                  case 1:
                     short header = stream.readShort();
                     byte[] signature;
                     stream.readInto(signature = new byte[10]);
                     TextBuffer signatureText;
                     (signatureText = new TextBuffer((char[])null)).appendBytes(signature);
                     ScreenBridge.disposeIfNeeded(signature);
                     // A mismatch gives 258. A match with a zero header hands the stream to a new
                     // DataLoader, records the start time and sets phase 1, so later chunks skip
                     // this check.
                     if (signatureText.compareFrom(config.resourceAd, 1) == 0) {
                        ScreenBridge.disposeIfNeeded(signatureText);
                        if (header == 0) {
                           TextBuffer name = Channel.toText(Channel.readValue(slot));
                           session.loader = new DataLoader(requestId, name, stream);
                           session.startMillis = ScreenBridge.elapsedMillis();
                           session.phase = 1;
                        }
                     } else {
                        ScreenBridge.disposeIfNeeded(signatureText);
                        return 258;
                     }
                  default:
                  }
               }
            }
         } else {
            stream.writeByteRange(data, 0, length);
            // Adds the chunk length to progress[0] of the entry that handleResponse registered for
            // this key.
            if (requestType == 12) {
               char[] key = (char[])((char[])((Object[])Channel.getArrayValue(value))[1]);

               int[] progress;
               for(int index = 0; index < session.pendingList.size; ++index) {
                  if (TextBuffer.compareRanges((char[])((char[])((Object[])((Object[])session.pendingList.get(index)))[0]), ((char[])((char[])((Object[])((Object[])session.pendingList.get(index)))[0])).length, key, key.length, 0) == 0) {
                     (progress = (int[])((int[])((Object[])((Object[])session.pendingList.get(index)))[1]))[0] += length;
                     break;
                  }
               }
            }
         }

         // Only a final chunk marks the stream finished; every chunk accepted here returns 1.
         if (lastChunk == 1) {
            stream.finished = 1;
         }

         return 1;
      } else {
         return 0;
      }
   }

   public final void reset() {
      if (this.state != 0) {
         this.state = 0;
      }

   }
}
