/**
 * Node of a circular doubly linked list.
 * The default constructor creates a sentinel that links to itself.
 */
public final class TreeNode {
	public int id;
	public int size;
	public int[] position = new int[3];
	public int[] velocity = new int[3];
	public TreeNode prev;
	public TreeNode next;
	public int hash;
	public int[] data;

	/**
	 * Sentinel: an empty list whose prev and next point to itself, marked by id -1.
	 */
	public TreeNode() {
		id = -1;
		next = this;
		prev = this;
		hash = Integer.MIN_VALUE;
	}

	/**
	 * prev and next stay null here, so the node must be linked before it is traversed.
	 */
	public TreeNode(int id) {
		this.id = id;
	}
}
