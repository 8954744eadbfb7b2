/*
 * Decodes a byte array into tokens, one per nextToken call, starting at pos. Each call reads a
 * lead byte, sets token and any value, and moves pos past the operand bytes it used. Setting
 * pushedBack to 1 makes the next call return the current token without reading.
 */
package unnamed;

public final class TokenReader extends Resettable{
	
	private int lead=0;
	public int pos=0;
	public int value;
	public int token;
	int pushedBack;
	private byte[] data=null;
	
	public TokenReader(byte[] data){
		this.data=data;
	}
	
	public final void skip(final int bytes){
		this.pos+=bytes;
	}
	
	final int nextToken() {
		
		// a pushed-back token is handed out once more
		if(this.pushedBack==1){
			this.pushedBack=0;
			return this.token;
		}
		
		lead=(int)data[pos++]&0xff;
		value=0;

		// The top two bits pick the class: 0-63 operators and small numbers, 64-127 two-byte
		// numbers, 128-255 everything else.
		switch(lead>>6){
		case 0:
			if (lead > ' ') {
				switch (lead) {
				case 35:
				case 36:
				 case 37:
					this.value=(int)data[pos++]&0xff;
					this.token=lead;
					break;
				// 16-bit operand, low byte first.
				case 38:
					this.value=(int)data[pos++]&0xff;
					this.value|=((int)data[pos++] & 0xFF) << 8;
					this.token=lead;
					break;
				case 40:
				case 41:
				case 39:
					this.token=lead;
					break;
				default:
					// Other codes above space move the lead into the high byte, e.g. 42 gives
					// 10752.
					this.token=lead<<8;
				}
				return this.token;
			} else {
				// small number held in the lead byte itself
				this.token=192;
				this.value=lead;
			}
			break;
		case 1:
			// two-byte number, lead bits 011 mark a negative value
			this.token=9100;
			final int b1=(int)data[pos++]&0xff;
			if((lead>>5)==3){
				// e.g. lead 0x61 with b1 0x02 gives -(1<<8|2) = -258.
				this.value=-((31&lead)<<8|b1);
			}else{
				this.value=((31&lead)<<8|b1);
			}
			
			break;
			
		default:
			
			switch(lead){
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
				this.value=(int)data[pos++]&0xff;
				this.value|=((int)data[pos++]&0xff)<<8;
				this.token=lead;
				return this.token;
			case 161:
				// Equals lead<<8, e.g. 161<<8 is 41216, like the low-range default.
				this.token=41216;
				return this.token;
			case 162:
				this.token=41472;
				return this.token;
			case 163:
				this.token=41728;
				return this.token;
			case 165:
				this.token=42240;
				return this.token;
			default:
				if((lead>>4)==14){
					// four-byte number, lead bits 11101 mark a negative value
					this.token=9100;
					final int b2=(int)data[pos++]&0xff;
					final int b3=(int)data[pos++]&0xff;
					final int b4=(int)data[pos++]&0xff;
					if((lead>>3)==29){
						// Big-endian: lead 0xE0 then 00 01 2C gives 300.
						this.value=-(((lead&7)<<24)+(b2<<16)+(b3<<8)+b4);
					}else{
						this.value=((lead&7)<<24)+(b2<<16)+(b3<<8)+b4;
					}
				}else{
					this.token=lead;

				}
				// Returns token, which matches lead except for numbers, whose token is
				// 9100.
				return this.token;
			}
		}
		return this.token;
	}
	
	public final void reset(){
	
		if(this.state==0)
			return;
		
		// Clears only state; pos, data and token are kept.
		this.state=0;
		
	}
	

}
