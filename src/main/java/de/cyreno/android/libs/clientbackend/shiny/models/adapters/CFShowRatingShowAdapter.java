/*
 * Links a show rating to the rated show by its show_id, leaving the loading of the show to the
 * show-referencing base class.
 */
package de.cyreno.android.libs.clientbackend.shiny.models.adapters;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowRatingModel;

public class CFShowRatingShowAdapter extends AbstractCFShowReferencingAdapter<CFShowRatingModel>{
	
	public CFShowRatingShowAdapter() {}

	public CFShowRatingShowAdapter(CFShowRatingModel model) {
		super(model);
	}

	@Override
	protected String getReferencedModelId() {
		return this.getModel().getData().getShow_id();
	}
	
}
