package unnamed;

public final class TextBuffer extends Resettable{
	
	public char[] chars;
	public int length=0;

	public final void appendBytes(byte[] bytes){
		
		if(bytes==null)
			return;
		
		appendByteRange(bytes,0,bytes.length);
	}
	
	private void appendByteRange(byte[] bytes,int position,int length) {
		if(bytes==null)
			return;
		if(position+length>bytes.length)
			length=bytes.length-position;
		char[] _chars=new char[length];
		for(int i=0;i<_chars.length;i++)
			_chars[i]=(char)bytes[position+i];
		this.appendCharRange(_chars, 0, _chars.length);
		ScreenBridge.disposeIfNeeded(_chars);
	}

	public final void appendChar(char c){
		
		if(length+1>=this.length)
			this.ensureCapacity(length+5);
			
		chars[length]=c;
		length++;
	}

	public final void assign(TextBuffer other){
		
		if(other==null)
			return;
		
		ScreenBridge.disposeIfNeeded(this.chars);
		this.chars=null;
		this.length=0;
		
		this.append(other);
		
		ScreenBridge.disposeIfNeeded(other);
	}
	
	public final void append(TextBuffer other){
		
		if(other==null)
			return;
		this.appendCharRange(other.chars, 0, other.length);
	}
	
	public final void appendChars(char[] other) {
		
		if(other==null)
				return;
		this.appendCharRange(other, 0, other.length);
	}
	
	public final void appendCharRange(char[] other,int offset,int length){
		
		if((offset+length)>other.length)
			length-=(offset+length)-other.length;
		
		if(this.chars==null || (this.length+length)>=this.chars.length)
			this.ensureCapacity(this.length+length+5);
		
		System.arraycopy(other, offset, this.chars,this.length,length);
		this.length+=length;
	}
	
	public final int indexOfFrom(TextBuffer other,int startIndex){
		return this.searchFrom(other.chars, other.length, startIndex);
	}
	
	public final int indexOf(TextBuffer other){
		return this.searchFrom(other.chars, other.length, 0);
	}
	
	public final int indexOfChar(char c,int startIndex){
		
		if(startIndex<this.length){
			
			for(int i=startIndex;i<this.length;i++){
				
				if(chars[i]==c){
					return i;
				}
			}
		}
		
		return -1;
	}
	
	public final int indexOfChars(char[] other,int startIndex){
		return searchFrom(other, other.length, startIndex);
	}

    private int searchFrom(char[] aSearch, int aSearchLength, int aIndex) {
    	
        int            needToFind = 0,offset=0;

        if (aIndex < 0)
          aIndex = 0;
        int found=0;
        
        while ((found=this.indexOfChar(aSearch[needToFind], aIndex+offset)) != -1) {
          if (found == (aIndex+offset)){
        	
            needToFind++;
            offset++;           
        	if (needToFind == aSearchLength)
                  return aIndex;

              if(offset+aIndex >= this.length)
            	  return -1;
          }else {
            // mismatch: restart at the next occurrence of the first character
            needToFind = 0;
            offset=0;
            if ((aIndex = this.indexOfChar( aSearch[0], aIndex + 1)) == -1){
            	return -1;
            }
          }
        }

        return -1;
    }

	
	public final TextBuffer copy(){
		return TextBuffer.wrap(this.chars, 0, this.length);
	}
	
	
	public final TextBuffer toLowerCase(){
			
		for(int i=0;i<this.length;i++){
			char c=chars[i];
			if(c>='A'&&c<='Z')
				chars[i]+=32;
		}
		
		return this;
	}

	public final char[] toCharArray(){
		
		if(chars==null)
			return new char[0];
			
		char[] theChars=new char[this.length];
		
		try {
		System.arraycopy(chars, 0, theChars, 0, this.length);
		}catch(Throwable t){
			throw t;
		}
		return theChars;
	}

	public final int codeAt(final int index){
		return (TextUtil.measureWithLimit(index, chars, 0, length, 65535*10)>>16)&65535;
	}
	
	public final void drawTo(int graphicsContext,final int face,int x,int y,int alignment){
		
		final int old=ScreenBridge.getFontKind(graphicsContext);
		
		if(old!=face){
			ScreenBridge.setFont2(graphicsContext, face);
		}
		
		ScreenBridge.drawText(graphicsContext, chars, 0, length, x, y, alignment);
		
		if(old!=face){
			ScreenBridge.setFont2(graphicsContext, old);
		}
			 
	}
	
	public final TextBuffer substring(final int index){
		return substringRange(index,length);
	}
	
	public final TextBuffer substringRange(final int start,final int end){
		
		final int len=end>this.length?this.length:end;

		final char[] c=new char[len-start];
		
		System.arraycopy(this.chars,start,c,0,len-start);
		
		return new TextBuffer(c);
		
	}
	
	public final TextBuffer trim(){
		
		int startLen=0,endLen=length-1;
		
		while(startLen<length && chars[startLen]==' ')
			startLen++;
		
		while(endLen>startLen && chars[endLen]==' ')
			endLen--;
	
		final int newLen=(length-startLen-(length-endLen-1));
		final char[] theChars=new char[newLen+5];
		System.arraycopy(this.chars, startLen, theChars, 0, newLen);
		
		ScreenBridge.disposeIfNeeded(this.chars);
		this.chars=null;
		
		this.chars=theChars;
		this.length=newLen;
		
		return this;
	}

	public final char charAt(final int index){
		if(index<0||index>=this.length)
			return '\u0000';
		
		return chars[index];
	}
	
	public final void setChars(final char[] _chars,final int start,final int length){
		
		if(_chars==null || start<0 || start>=_chars.length || start+length>_chars.length)
			return;
		
		ScreenBridge.disposeIfNeeded(this.chars);
		this.chars=null;
		this.chars=new char[length];
		System.arraycopy(_chars, start, this.chars, 0, length);
		this.length=length;
		
	}
	
	public int startsWithChars(char[] substring,int substringLength){
		return searchFrom(substring,substringLength,0)==0?1:0;
	}
	
	public final int startsWith(TextBuffer other){
		return this.startsWithChars(other.chars, other.length)==1?1:0;
	}
	
	public final int compareFrom(final TextBuffer other,final int negate){
		
		if(other==null)
			return 1;
		
		return TextBuffer.compareRanges(chars, length, other.chars, other.length, negate);
	}

	public final int compareWith(final char[] other,final int negate){
		return TextBuffer.compareRanges(chars, length, other, other.length, negate);
	}
	
	public static int compareRanges(char[] a,int la,char[] b,int lb,int negate){
		
		if(b==null)
			return 1;
		
		final int len=TextUtil.min(la, lb);
		
		if(la>len && len==0)
			return 1;
		
		if(la<len)
			return -1;
		
		for(int i=0;i<len;i++){
			
			if(a[i]!=b[i]){
				if(negate!=0 || !(a[i]>='A'&&a[i]<='Z'?a[i]==b[i]-32:a[i]>='a'&&a[i]<='z'?a[i]==b[i]+32:false)){
					if(a[i]>b[i])
						return 1;
					else
						return -1;
				}
			}
		}
	
		if(la<lb)
			return -1;
		else if(la>lb)
			return 1;
		
		return 0;
	}

	private void ensureCapacity(final int newLength){

		final char[] c=new char[newLength];
		
		if(this.chars!=null)
			System.arraycopy(this.chars, 0, c, 0,this.chars.length);
		
		ScreenBridge.disposeIfNeeded(this.chars);
		this.chars=null;
		
		this.chars=c;
	}

	public final void clear(){
		ScreenBridge.disposeIfNeeded(this.chars);
		this.chars=null;
		this.chars=new char[5];
		this.length=0;
	}
	
	public final void reverse() {
		
		int i=0;
		
		while(i<this.length){
			final int j=this.length-i-1;
			final char o=chars[j];
			if(j<=i)
				break;
			chars[j]=chars[i];
			chars[i]=o;
			i++;
		}
		
	}
	
	public final int lastIndexOf(final char find) {
		return this.lastIndexOfFrom(find, this.length-1);
	}
	
	public final int lastIndexOfFrom(final char find,final int from) {
		final char[] chars={find};
		final int ret=this.lastIndexOfChars(chars,from);
		ScreenBridge.disposeIfNeeded(chars);
		return ret;
	}
	
	public final int lastIndexOfChars(final char[] other,final int fromIndex) {
		
		final TextBuffer temp=new TextBuffer(null);
		
		temp.appendChars(other);
		temp.reverse();
		
		final TextBuffer me=this.copy();
		me.reverse();
		
		final int ret=me.indexOfFrom(temp, me.length-fromIndex-temp.length);
		
		ScreenBridge.disposeIfNeeded(temp);
		ScreenBridge.disposeIfNeeded(me);
		
		if(ret==-1)
			return -1;
		
		return this.length-ret-other.length;
	};
	
	public final int endsWithChars(final char[] other){
		
		if(this.length<other.length)
			return 0;
		
		final int thisLength=this.length-other.length;
		
		final int n=this.indexOfChars(other, thisLength);
		
		return n==thisLength?1:0;
	}
	
	public final int endsWith(final TextBuffer other){
		
		if(other.length>this.length)
			return 0;
		
		final char[] chars=other.toCharArray();
		final int ret=this.endsWithChars(chars);
		ScreenBridge.disposeIfNeeded(chars);
		
		return ret;
	}
	
	public static TextBuffer ofChar(final char c){
		final char[] chars={c};
		return new TextBuffer(chars);
	}

	public TextBuffer(final char[] _chars){
		
		this.chars=_chars;
		
		if(this.chars==null){
			this.chars=new char[5];
			this.length=0;
		}else{
			this.length=_chars.length;
		}
	
	}

	public final byte[] toBytes() {
		
		final byte[] out=new byte[length];
		int bl=0;
		
		for(int i=0;i<length;i++){
			char c=chars[i];
			
			if(c>0 && c<127)
				out[bl++]=(byte)c;
			else
				out[bl++]=(byte)'?';
		}
		return out;
		
	}

	public final ObjectList split(final TextBuffer regex){
		
		TextBuffer left=this.copy();
		
		int i=0;
		ObjectList ret=new ObjectList();
		
		int offset=0;
		
		do{

			offset=left.indexOf(regex);
			
			final TextBuffer part=new TextBuffer(null);

			if(offset==-1)
				part.assign(left.copy());
			else{
				part.assign(left.substringRange(0,offset));
				left.assign(left.substring(offset+regex.length));
			}
			
			ret.add(part);

		}while(offset!=-1);
		
		ScreenBridge.disposeIfNeeded(left);
		return ret;
	}

	public final ObjectList splitByChar(final char regex){
		final char[] chars={regex};
		final TextBuffer text=new TextBuffer(chars);
		final ObjectList ret=this.split(text);
		ScreenBridge.disposeIfNeeded(text);
		return ret;
	}

	public static TextBuffer fromBytes(final byte[] fromB,int position,int length) {
		final TextBuffer buffer=new TextBuffer(null);
		buffer.appendByteRange(fromB, position, length);
		return buffer;
	}

	public static TextBuffer wrap(char[] _chars, int _offset, int _length) {
		final TextBuffer buffer=new TextBuffer(null);
		buffer.setChars(_chars, _offset, _length);
		return buffer;
	}
	
	public final void reset(){
		
		if(this.state==0)
			return;
		
		this.state=0;
		
		ScreenBridge.disposeIfNeeded(chars);
		chars=null;
		length=0;
		
		
	}
	
}
