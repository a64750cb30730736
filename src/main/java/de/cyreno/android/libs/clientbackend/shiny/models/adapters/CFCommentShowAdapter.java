/*
 * Links a comment to its show by the comment's show_id, leaving the loading of the show to the
 * show-referencing base class.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentModel;

public class CFCommentShowAdapter extends AbstractCFShowReferencingAdapter<CFCommentModel> {

	public CFCommentShowAdapter(){}
	
	public CFCommentShowAdapter(CFCommentModel model){
		super(model);
	}
	
	@Override
	protected String getReferencedModelId() {
		return this.getModel().getData().getShow_id();
	}

}
