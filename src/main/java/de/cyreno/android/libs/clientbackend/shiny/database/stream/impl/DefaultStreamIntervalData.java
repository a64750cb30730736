/*
 * Plain result holder that pairs the child rows found for a requested interval with a list of
 * intervals marked as gaps. The getters return the very lists given to the constructor, which are
 * neither copied nor wrapped.
 */
package de.cyreno.android.libs.clientbackend.shiny.database.stream.impl;

import com.activeandroid.Model;

import de.cyreno.android.libs.clientbackend.shiny.database.stream.StreamIntervalData;

import java.util.List;

import org.joda.time.Interval;

public class DefaultStreamIntervalData<ChildModel extends Model> implements StreamIntervalData<ChildModel> {

    private final List<ChildModel> childModels;
    private final List<Interval> gaps;


    public DefaultStreamIntervalData(List<ChildModel> childModels, List<Interval> gaps) {
        this.childModels = childModels;
        this.gaps = gaps;
    }


    @Override
    public List<ChildModel> getData() {
        return childModels;
    }

    @Override
    public List<Interval> getGaps() {
        return gaps;
    }
}
