import java.util.Vector;

/**
 * The scene's items; an item's id is its index here.
 */
public final class ItemTable {
	private static Vector items = new Vector();
	/** Set once a level has set its scene up (init). */
	private static boolean ready;

	/** Makes a new item at the end of the table; type and flags are not kept. */
	public static TreeNode create(int type, int flags) {
		// An id equals the index only because items are appended and cleared all together.
		TreeNode node = new TreeNode(items.size());
		items.addElement(node);
		return node;
	}

	public static TreeNode get(int id) {
		return (TreeNode) items.elementAt(id);
	}

	/** Marks the scene as set up. */
	public static void init() {
		ready = true;
	}

	/**
	 * True when a scene was set up and holds items. A clear empties the table without undoing init,
	 * so a scene that loadLevel makes again after a clear is drawn too.
	 */
	public static boolean isReady() {
		// ready is never cleared, so once init runs it only hinges on the table being non-empty.
		return ready && !items.isEmpty();
	}

	/** Drops every item; ids start again at 0. */
	public static void clear() {
		// Nodes still held elsewhere keep ids that may now name other items.
		items.removeAllElements();
	}
}
