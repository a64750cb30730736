/*
 * Supplies row views to the base comment stream adapter, inflating a separate layout for the
 * user's own comments.
 */
package de.quaneza.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.common_ui.ui.ui.listadapter.CommentsStreamAdapter;
import de.quaneza.R;

public class VSCommentStreamAdapter extends CommentsStreamAdapter
{

	public VSCommentStreamAdapter(Context c, int textViewResourceId, String userNumericId)
	{
		super(c, textViewResourceId, userNumericId);
	}

	@Override
	protected View getView(boolean isOwn, ViewGroup parent)
	{
		View v;
		if (isOwn)
		{
			// attachToRoot is false so the list, not this call, adds the row to parent.
			v = mInflater.inflate(R.layout.listitem_commentsingle_own, parent, false);
		}
		else
		{
			v = mInflater.inflate(R.layout.listitem_commentsingle, parent, false);
		}
		return v;
	}
}
