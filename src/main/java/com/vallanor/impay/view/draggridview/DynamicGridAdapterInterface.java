/*
 * Adapter contract: move an item, check whether a position can move, and report the column count.
 */
package com.vallanor.impay.view.draggridview;

public interface DynamicGridAdapterInterface {

	void reorderItems(int originalPosition, int newPosition);

	boolean canReorder(int position);
	
	int getColumnCount();
}
