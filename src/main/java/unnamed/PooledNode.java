/*
 * Tree node whose release hands its slot to the owner's free-slot list, then releases its left,
 * right and parent links; the freed flag stops repeat visits through those links.
 */
package unnamed;

final class PooledNode{

	public int hash;
	public int size;
	public byte freed;
	
	public PooledNode left;
	public PooledNode right;
	public PooledNode parent;
	public int slot;
	public GameSession owner;
	
	
	public final void release(){
		
		if(this.freed==1)
			return;
		
		freed=1;
		
		final int[] slots=new int[1];
		slots[0]=this.slot;
		owner.state2.freeNodeSlots.add(slots);
		
		if(left!=null)
			left.release();
		
		left=null;
		
		if(right!=null)
			right.release();
		
		right=null;
		
		if(parent!=null)
			parent.release();
		
		parent=null;

	}
}
