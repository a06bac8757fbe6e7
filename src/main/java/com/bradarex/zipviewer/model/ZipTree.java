package com.bradarex.zipviewer.model;

import net.lingala.zip4j.model.FileHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The directory tree of an archive, built from its headers. The top directory has id 0, an empty
 * name and key (-1, -1).
 */
public class ZipTree {

	private final Map<ZipNode.Key, ZipNode> nodes = new HashMap<>();
	private final Map<Integer, ArrayList<ZipNode>> children = new HashMap<>();
	private final Map<Integer, ZipNode> parents = new HashMap<>();
	private int nextId = 0;

	public ZipTree() {
		ZipNode root = new ZipNode(nextId++, new ZipNode.Key(-1, -1), "", true);
		nodes.put(root.getKey(), root);
		children.put(root.getId(), new ArrayList<ZipNode>());
	}

	/**
	 * Adds the entry under the path given by parts ("a/b/c.txt" as ["a", "b", "c.txt"]), creating
	 * the directories on the way that are not in the tree yet. Empty parts are skipped.
	 */
	public void add(String[] parts, FileHeader header) {
		ZipNode current = getNode(new ZipNode.Key(-1, -1));
		int last = parts.length - 1;
		while (last >= 0 && parts[last].isEmpty()) {
			last--;
		}
		for (int i = 0; i <= last; i++) {
			if (parts[i].isEmpty()) {
				continue;
			}
			ZipNode child = findChild(current.getId(), parts[i]);
			if (child == null) {
				boolean directory = i < last || header.isDirectory();
				child = new ZipNode(nextId++, new ZipNode.Key(current.getId(), nextId - 1), parts[i], directory);
				nodes.put(child.getKey(), child);
				children.get(current.getId()).add(child);
				parents.put(child.getId(), current);
				if (directory) {
					children.put(child.getId(), new ArrayList<ZipNode>());
				}
			}
			if (i == last) {
				child.setFileHeader(header);
			}
			current = child;
		}
	}

	private ZipNode findChild(int parentId, String name) {
		ArrayList<ZipNode> list = children.get(parentId);
		if (list != null) {
			for (ZipNode node : list) {
				if (node.getName().equals(name)) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * The children of the directory with this id, or null when it has none in the tree.
	 */
	public ArrayList<ZipNode> getChildren(int id) {
		return children.get(id);
	}

	public ZipNode getNode(ZipNode.Key key) {
		return nodes.get(key);
	}

	/**
	 * The key of the node's parent directory, or null for the top directory.
	 */
	public ZipNode.Key getParentKey(ZipNode node) {
		ZipNode parent = node == null ? null : parents.get(node.getId());
		return parent == null ? null : parent.getKey();
	}
}
