/*
 * Adapts a list for a list view while handing every row's view creation to a callback interface,
 * so one adapter serves any row layout.
 */
package galbeza.framework.ListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CustomListAdapter<T> extends ArrayAdapter<T>{
	
	LayoutInflater inflater;
	List<T> list;
	CustomListAdapterInterface ref;
	int rowlayoutID;
	
	public CustomListAdapter(Context context, int resource, List<T> objects, CustomListAdapterInterface ref) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.list = objects;
		this.ref = ref;
		rowlayoutID = resource;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Building the row, reusing convertView and binding data are all left to ref, which
		// receives the layout id and inflater kept by the constructor.
		return ref.getView(position, convertView, parent, rowlayoutID, inflater);
	}
	
}
