/*
 * Holds a byte array written at one cursor and read at another, with little-endian integers and
 * length-prefixed text on both sides. Writes go in at writePos and raise limit, and reads take
 * bytes from position up to limit, so written bytes become readable in order. When a read runs
 * short it calls fill, which here adds nothing, so the read gives -1; a subclass can override fill
 * to wait for more bytes. An array passed to setBuffer is not disposed by reset.
 */
package unnamed;

public class ByteStream extends Resettable{
	
	
	public volatile int limit ;
	public volatile int position ;
	byte[] buffer;
	/**
	 * Set to 1 by setBuffer; reset disposes the buffer only while this is 0.
	 */
	private byte ownsBuffer;
	
	/**
	 * Next index to write; reading never moves it.
	 */
	private volatile int writePos;
	
	public ByteStream(){
		buffer=new byte[100];
		limit=0;
		position=0;
		writePos=0;
	}
	
	public ByteStream(int size){
		
		if(size<0)
			size=0;
		
		buffer=new byte[size];
		limit=0;
		position=0;
		writePos=0;
	}
	
	/**
	 * Copies the caller's bytes and makes all of them readable at once, because limit is set to
	 * their length.
	 */
	public ByteStream(byte[] buffer) {
		this.buffer=new byte[buffer.length];
		System.arraycopy(buffer, 0, this.buffer, 0, buffer.length);
		this.limit=this.buffer.length;
		this.position=0;
		this.writePos=0;
	}

	public final void setBuffer(byte[] buffer){
		ownsBuffer=1;
		ScreenBridge.disposeIfNeeded(this.buffer);
		this.buffer=null;
		this.buffer=buffer;
		this.position=0;
		this.writePos=0;
		this.limit=buffer.length;
	}
	
	//overwrite
	public int fill(final int min){
		// Returning 0 means no bytes were added; read and readLE then give -1, and readIntoRange
		// gives -1 for any result of 0 or less.
		return 0;
	}
	
	public final void skip(int skip){
		
		// Clamps the skip so position never passes limit; e.g. position 8, limit 10, skip 5 moves
		// only 2.
		if(position+skip>limit)
			skip=limit-position;
		
		position+=skip;
		
	}
	
	public int read() {
		
		if(position>=limit){
			
			if(fill(1)==0)
				return -1;
		}
		
		// Checked again because a subclass fill can return -1, which is nonzero, without adding a
		// byte.
		if(position>=limit)
			return -1;
		
		// The mask keeps the result in 0..255, apart from the -1 end marker.
		return buffer[position++]&0xff;
	}
	
	//---------------------------------------------------------------
	
	public final TextBuffer readText(){
		
		// Text is a 4-byte length followed by that many 2-byte chars, the layout that writeText
		// produces.
		final int len=this.readInt();
		
		if(len<0)
			return null;
		
		if(len>65535)
			return null;
		
		final char[] chars=new char[len];
		
		for(int i=0;i<chars.length;i++){
			
			final short c=this.readShort();
			
			if(c==-1){
				
				ScreenBridge.disposeIfNeeded(chars);
				
				return null;
			}
			
			chars[i]=(char)c;
		}
		
		return new TextBuffer(chars);
	}
	
	public final int readInt() {
		return readLE(4);
	}
	
	public final short readShort() {
		return (short)readLE(2);
	}
	
	/**
	 * Asks fill for any shortfall first and gives -1 if fill returns 0, then joins bytes lowest
	 * first; e.g. 0x34 then 0x12 with size 2 gives 0x1234.
	 */
	private int readLE(int size){
		
		int avail=this.available();
		
		if(size>avail){
			if(this.fill(size-avail)==0)
				return -1;
		}
		
		if(size>4)
			return -1;
		
		int ret=0;
		
		for(int i=0;i<(size<<3);i+=8)
			ret|=((this.read()&0xff)<<i);
		
		return ret;
	}
	
	public final void writeText(TextBuffer text){
		
		final char[] chars=text.toCharArray();
		
		this.writeLE(chars.length, 4);
		
		for(int i=0;i<chars.length;i++)
			this.writeLE((short)chars[i], 2);
		
		ScreenBridge.disposeIfNeeded(chars);
	
	}
	
	public final void writeInt(int a) {
		writeLE(a,4);
	}
	
	public final void writeShort(short n){
		writeLE(n, 2);
	}
	
	private void writeLE(int value,int size){
		
		// Leaves 100 bytes of slack beyond this write so small writes do not reallocate every
		// time.
		if(writePos+size>buffer.length)
			grow(writePos+size+100);
		
		// Low byte first: writeInt(0x01020304) stores 04 03 02 01.
		for(int i=0;i<(size<<3);i+=8)
			buffer[writePos++]=(byte)(value>>i);
		
		limit+=size;
	}

	public final void write(byte b){
		
		if(writePos+1>buffer.length)
			grow(buffer.length+100);
		
		buffer[writePos]=b;
		writePos++;
		limit++;
		
	}
	
	
	public final void writeBytes(byte[] b) {
		
		if(b==null)
			return;
		
		this.writeByteRange(b,0,b.length);
		
	}

	public final void writeByteRange(byte[] b,int offset,int length) {
		
		if (b == null) {
            return;
          }
		
          if (length > b.length) {
            length = b.length;
          }
		
		if(writePos+length>buffer.length)
			grow(writePos+length+100);
		
          System.arraycopy(b,offset,this.buffer,this.writePos,length);
          this.writePos+=length;
          this.limit+=length;
	}
	
	/**
	 * Copies the whole old array, not only up to writePos, before disposing it.
	 */
	private void grow(int newLength){
		
		final byte[] b=new byte[newLength];
		
		if(buffer!=null)
			System.arraycopy(buffer, 0, b, 0, buffer.length);
		
		ScreenBridge.disposeIfNeeded(this.buffer);
		this.buffer=null;
		
		this.buffer=b;
		
	}
	
	//---------------------------------------------------------------
	
	public final byte[] toByteArray(){
		
		// Copies from index 0, not from position, so bytes already read are included.
		final byte[] b=new byte[limit];
		
		System.arraycopy(buffer, 0, b, 0, limit);
		
		return b;
	}
	
	public final byte readByte() {
		
		return (byte)readLE(1);
	}
	
	public final int readInto(byte[] b) {
		return readIntoRange(b, 0, b.length);
	}

	/**
	 * Loops because readIntoRange may return fewer bytes, or 0 right after a fill; gives -1 as
	 * soon as the stream runs out.
	 */
	public final int readFully(byte[] b){
		
		int pos=0;
		final int len=b.length;
		
		while(pos<len){
			
			int n=this.readIntoRange(b,pos,len-pos);
			
			if(n==-1)
				return -1;
			
			pos+=n;
		}
		
		return len;
	}
	
	public final int readIntoRange(byte[] b,int off,int len){
		
		if (b == null) {
            return 0;
          }

          // When empty, a successful fill reports 0 instead of copying, and the caller must call
          // again.
          if (this.position >= this.limit) {
            if ((this.fill(1)) <= 0) {
              return -1;
            }
            return 0;
          }
          
          int toRead = len;
          int avail=this.available();
          
          if (toRead > avail) {
            toRead = avail;
          }

          java.lang.System.arraycopy(buffer, position, b, off, toRead);
          
          position += toRead;
          
          return toRead;
          
	}
	
	public final int available(){
		return limit-position;
	}
	
	public void reset(){
		
		// Acts only while state is nonzero, so repeat calls do nothing.
		if(this.state==0)
			return;
		
		this.state=0;
		
		if(ownsBuffer==0){
			ScreenBridge.disposeIfNeeded(buffer);
			buffer=null;
		}
		
	}
		
}
