/*
 * Links a single comment rating to its show by the show_id in the rating's comment_dump data; the
 * show is loaded by the show-referencing base class.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFCommentSingleRatingModel;

public class CFCommentRatingShowAdapter extends AbstractCFShowReferencingAdapter<CFCommentSingleRatingModel>{
	
	public CFCommentRatingShowAdapter(){}
	
	public CFCommentRatingShowAdapter(CFCommentSingleRatingModel commentRatingModel){
		super(commentRatingModel);
	}
	
	@Override
	protected String getReferencedModelId() {
		return this.getModel().getData().getComment_dump().getShow_id();
	}
	
}
