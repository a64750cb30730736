/*
 * Links a comment to its author by the user_id in the comment's user data; the author is loaded by
 * the user-referencing base class.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;

public class CFCommentUserAdapter extends AbstractCFUserReferencingAdapter<CFCommentModel>{
	
	public CFCommentUserAdapter(){}
	
	public CFCommentUserAdapter(CFCommentModel model) {
		super(model);
	}

	@Override
	protected String getReferencedModelId() {
		return this.getModel().getData().getUser().getUser_id();
	}
}
