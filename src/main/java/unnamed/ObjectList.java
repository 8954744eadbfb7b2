/*
 * Growable object array with stack-style pop and peek. Mutating methods are synchronized and also
 * spin on busy, sleeping 1 ms until it is 0; pop, peek and get do neither. Removed and cleared
 * slots are set to null.
 */
package unnamed;

public final class ObjectList extends Resettable{
	
	/**
	 * 1 while a mutation is in progress; other mutators wait for it to drop back to 0.
	 */
	public volatile int busy;
	public Object[] elements;
	public int size=0;

	public ObjectList(){
		elements=new Object[10];
	}
	
	public ObjectList(final int capacity){
		elements=null;
		elements=new Object[capacity];
	}
	
	public final synchronized void add(Object element){
		
		while(busy==1)
			ScreenBridge.sleep(1);
		
		busy=1;
		
		if(size>=elements.length){
			
			// Grows by 10 slots at a time.
			final int newSize=size+10;
			
			final Object[] newElements=new Object[newSize];
			System.arraycopy(elements, 0, newElements, 0, elements.length);
			
			ScreenBridge.disposeIfNeeded(elements);
			elements=null;
			
			elements=newElements;
		}
		
		elements[size++]=element;
		
		busy=0;
	}
	
	public final Object pop(){
		
		if(size==0)
			return null;
		
		final Object o=elements[size-1];
		elements[size-1]=null;
		size--;
		return o;
	}
	
	public final Object peek(){
		
		if(size==0)
			return null;
		
		return elements[size-1];
	}
	
	public final synchronized void clear(){
		
		while(busy==1)
			ScreenBridge.sleep(1);
		
		busy=1;
		while((size--)>0)
			elements[size]=null;
		size=0;
		
		busy=0;
	}
	
	public final Object get(int index){

		if(index<0||index>=size)
			return null;
			
		return elements[index];
	}
	
	public final synchronized void set(final int index,final Object object){
		
		if(index<0||index>=size)
			return;
		while(busy==1)
			ScreenBridge.sleep(1);
		
		busy=1;
		this.elements[index]=object;
		
		busy=0;
	}
	
	public final synchronized void insert(Object o,int index){
		
		if(index<0||index>size)
			return;
		
		while(busy==1)
			ScreenBridge.sleep(1);
		
		busy=1;
		size++;
		
		// Always reallocates, to 10 slots or to size+10 once size passes 10; e.g. size 3, insert
		// at 1: size becomes 4, o lands at 1 and old slots 1..2 move to 2..3.
		int len=10;
		
		if(size>10)
			len=size+10;
		
		final Object[] newElements=new Object[len];
		System.arraycopy(elements,0,newElements,0,index);
		newElements[index]=o;
		System.arraycopy(elements,index,newElements,index+1,size-index-1);
		
		ScreenBridge.disposeIfNeeded(this.elements);
		elements=null;
		elements=newElements;
		busy=0;
	}
	
	public final synchronized void removeAt(int index){
		
		if(index<0||index>=size)
			return;
		
		while(busy==1)
			ScreenBridge.sleep(1);
		
		busy=1;
		size--;
		
		int len=10;
		
		if(size>10)
			len=size+10;
		
		final Object[] newElements=new Object[len];
		elements[index]=null;
		
		System.arraycopy(elements, 0, newElements, 0, index);
		// Moves the size-index elements after the removed one down by one slot.
		System.arraycopy(elements, index+1, newElements, index, size-index);
		
		
		
		ScreenBridge.disposeIfNeeded(this.elements);
		elements=null;
		elements=newElements;
		
		busy=0;
	}
	
	public final void reset(){
		
		if(this.state==0)
			return;
		
		this.state=0;
		
		ScreenBridge.disposeIfNeeded(elements);
		elements=null;
		
	}
	
}
