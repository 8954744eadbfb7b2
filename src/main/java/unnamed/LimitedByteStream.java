/*
 * Byte stream whose fill blocks until enough bytes are available, driving the game session and
 * sleeping between checks.
 */
package unnamed;

public final class LimitedByteStream extends ByteStream{
	
	public int finished;
	private int maxSize=-1;
	
	public LimitedByteStream(int maxSize) {
		super(maxSize);
		this.maxSize=maxSize;
	}
	
	public final int fill(final int min){
	
		if(finished==1)
			return -1;
		
		if(maxSize!=-1 && min>=maxSize)
			return -1;
			
		while(this.available()<min) {
		   
			// Waits only while not finished and, under a cap, while position+min stays within
			// maxSize; each pass resumes the session and sleeps 100 ms.
			if((this.maxSize==-1 && this.finished==0) || (this.maxSize!=-1 && this.finished==0 && this.position+min<=this.maxSize)){
				if(GameCanvas2.instance.session.loader!=null && (GameCanvas2.instance.session.loader.loadState!=0 && GameCanvas2.instance.session.loader.loadState!=3))
					return -1;
				GameCanvas2.instance.session.setPhase(0);
				GameCanvas2.instance.session.resume();
				ScreenBridge.sleep(100);
			}else
				return -1;
			
		}

	   // 1 means at least min bytes are now available.
	   return 1;
	   
	}

	public final int read() {
		return super.read();
	}
	
	public final void reset(){
		
		if(this.state==0)
			return;
		
		this.state=0;
		
		ScreenBridge.disposeIfNeeded(this.buffer);
		this.buffer=null;

	}
	

}
