/*
 * Abstract BaseAdapter that adds nothing of its own; subclasses implement the adapter methods.
 */
package com.cyroro.listviewrefresh;

import android.widget.BaseAdapter;

public abstract class StoreAdapter extends BaseAdapter {
}
