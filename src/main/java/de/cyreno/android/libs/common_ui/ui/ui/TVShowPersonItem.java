/*
 * A table row that inflates tv_show_person_item into itself and exposes its role and name
 * TextViews. Callers fill these in, for example with labels from CFUIHelper's role lookup.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import de.cyreno.android.libs.common_ui.R;

public class TVShowPersonItem extends TableRow {
	private TextView role;
    private TextView name;
	
	public TVShowPersonItem(Context context) {
		super(context);
		
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.tv_show_person_item, this);
		
		role = (TextView) this.findViewById(R.id.tv_show_person_role);
		name = (TextView) this.findViewById(R.id.tv_show_person_name);
	}
	
	public TextView getRoleTextView() {
		return role;
	}
	public TextView getNameTextView() {
		return name;
	}
	
}
