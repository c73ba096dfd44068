/*
 * List-backed stack of page names: push and pop work at the end, while getName and delName reach
 * any index. pop and top throw IndexOutOfBoundsException on an empty stack.
 */
package com.bratanor.videomonitor.util;

import java.util.ArrayList;

/**
 * 标签页内的页面名称栈
 */
public class TaskStack {
	private ArrayList<String> names = new ArrayList<String>();

	public void push(String name) {
		names.add(name);
	}

	public String pop() {
		return names.remove(names.size() - 1);
	}

	public String top() {
		return names.get(names.size() - 1);
	}

	public int size() {
		return names.size();
	}

	public String getName(int index) {
		return names.get(index);
	}

	public void delName(int index) {
		names.remove(index);
	}

	public void clear() {
		names.clear();
	}
}
