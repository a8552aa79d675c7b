/*
 * Only add(T) enforces the bound, by removing index 0 before appending: with capacity 3, adding d
 * to [a, b, c] gives [b, c, d].
 */
package com.lorvevel.liblinker.common;

import java.util.ArrayList;

/** A list holding at most capacity elements: adding to a full list drops the oldest. */
public class CircularArrayList<T> extends ArrayList<T> {
    private final int mCapacity;

    public CircularArrayList(int capacity) {
        super();
        mCapacity = capacity;
    }

    @Override
    public boolean add(T element) {
        if (size() >= mCapacity) {
            remove(0);
        }
        return super.add(element);
    }
}
