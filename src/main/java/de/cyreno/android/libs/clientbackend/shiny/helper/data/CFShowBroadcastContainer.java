/*
 * Pairs a show with an optional broadcast and answers display queries (images, title, description,
 * episode title) from the broadcast when one can be found, otherwise from the show. Each getter
 * goes through getBroadcast, so a broadcast embedded in the show's data counts even when none was
 * set explicitly.
 */
package de.cyreno.android.libs.clientbackend.shiny.helper.data;

import de.cyreno.android.libs.clientbackend.shiny.models.models.CFBroadcastModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;

import java.util.ArrayList;
import java.util.Arrays;

public class CFShowBroadcastContainer {
	private CFShowModel show = null;
	private CFBroadcastModel broadcast = null;

	public CFShowBroadcastContainer(){
	}

	public CFShowBroadcastContainer(CFShowModel show, CFBroadcastModel broadcast){
		this.show = show;
		this.broadcast = broadcast;
	}

	public CFShowModel getShow() {
		return show;
	}

	public void setShow(CFShowModel show) {
		this.show = show;
	}

	/**
	 * An explicitly set broadcast wins; otherwise one is wrapped from the show's embedded
	 * broadcast, but only if that has a non-empty id. The wrapped model is built anew on each call
	 * and never stored in the field.
	 */
	public CFBroadcastModel getBroadcast() {
		CFBroadcastModel result = null;
		if (this.broadcast!=null){
			result = this.broadcast;
		} else if (this.show.getData().getBroadcast()!=null && this.show.getData().getBroadcast().getId().length()>0){
			result = new CFBroadcastModel(this.show.getData().getBroadcast());
		}
		return result;
	}

	public void setBroadcast(CFBroadcastModel broadcast) {
		this.broadcast = broadcast;
	}

	/**
	 * In the broadcast case its best show image comes first, followed by its full image list.
	 * Without a broadcast the array holds just the show's best image.
	 */
	public String[] getImages(){
		ArrayList<String> images = new ArrayList<String>();
		CFBroadcastModel broadcast = this.getBroadcast();
		if (broadcast!=null){
			String broadcast_image = this.getBroadcast().getData().getBestAvailableShowImage(false);
			if (broadcast_image!=null){
				images.add(broadcast_image);
			}
			String[] broadcast_images = this.getBroadcast().getData().getImages();
			if (broadcast_images!=null){
				images.addAll(Arrays.asList(broadcast_images));
			}
		} else {
			images.add(this.show.getData().getBestAvailableImage());
		}
		return images.toArray(new String[images.size()]);
	}

	public String getTitle(){
		String title;
		CFBroadcastModel broadcast = this.getBroadcast();
		if (broadcast!=null){
			title = this.getBroadcast().getData().getTitle();
		} else {
			title = this.getShow().getData().getTitle();
		}
		return title;
	}

	public String getDescription(){
		CFBroadcastModel broadcast = this.getBroadcast();
		return broadcast != null ? broadcast.getData().getDescription() : this.show.getData().getDescription();
	}

	public String getEpisodeTitle(){
		CFBroadcastModel broadcast = this.getBroadcast();
		// An empty string, not null, signals that no broadcast exists.
		return broadcast != null ? broadcast.getData().getEpisode_title() : "";
	}
}
