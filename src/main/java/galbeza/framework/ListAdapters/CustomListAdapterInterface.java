package galbeza.framework.ListAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the row views of a CustomListAdapter.
 */
public interface CustomListAdapterInterface {
	/**
	 * layout and inflater come from the adapter. convertView is a recycled row to reuse, or null
	 * when a new one must be inflated.
	 */
	View getView(int position, View convertView, ViewGroup parent, int layout, LayoutInflater inflater);
}
