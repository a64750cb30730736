/*
 * Lists actors and other participants as table rows inside a ViewSwitcher that holds two inflated
 * containers. setPersons fills the visible container up to MAXIMUM_ROWS rows. When the data
 * exceeds that limit, it also fills the hidden container without any limit. Tapping the parent
 * layout switches to the full container, hides the "more" label and drops the click listener, so
 * expanding happens only once. When the data fits, only one container is filled and tapping is
 * disabled. The view hides itself when there are neither actors nor participant groups.
 */
package de.cyreno.android.libs.common_ui.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.cyreno.android.libs.clientbackend.core.data.CFPersons;
import de.cyreno.android.libs.clientbackend.core.data.CFShowPerson;
import de.cyreno.android.libs.clientbackend.core.data.CFShowPersonActor;
import de.cyreno.android.libs.clientbackend.core.enums.CFShowPersonTypes;
import de.cyreno.android.libs.common_ui.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CFExpandableActorsView extends LinearLayout implements ViewSwitcher.ViewFactory, View.OnClickListener {

  /**
   * fillViewWithPersons counts this limit in table rows. setPersons, however, compares it against
   * the number of actors plus the number of participant groups, not the number of participants.
   */
  private static int MAXIMUM_ROWS = 3;

  private ViewSwitcher switcher;
  private TextView more_label;
  private boolean is_expanded = false;

  private List<CFShowPersonActor> actors;
  private LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>> participants;

  public CFExpandableActorsView(Context context) {
    super(context);
    init(null);
  }

  public CFExpandableActorsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.ui_component_expandable_actors_view, this, true);

    more_label = (TextView) findViewById(R.id.more_label);
    switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
    // ViewSwitcher.setFactory calls makeView twice, once for the current child and once for the
    // next child that showNext reveals.
    switcher.setFactory(this);

    findViewById(R.id.parent_layout).setOnClickListener(this);
  }

  public View makeView() {
    Log.i("Actors", "makeView called");
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The switcher is passed only so the root gets proper layout params; attachToRoot is false
    // because the switcher adds the view itself.
    LinearLayout persons_container = (LinearLayout) inflater.inflate(R.layout.tv_show_persons_container, this.switcher, false);
    return persons_container;
  }

  /**
   * Once expanded, the listener is removed, so the switch never flips back and is_expanded stays
   * true.
   */
  public void onClick(View v) {
    Log.i("Actors", "LayoutClickEvent");
    switcher.showNext();
    is_expanded = !is_expanded;
    more_label.setVisibility(is_expanded ? GONE : VISIBLE);
    findViewById(R.id.parent_layout).setOnClickListener(null);
  }

  /**
   * persons, its actor list and its participant map must all be non-null, since their sizes are
   * read. Example: 2 actors and 1 group give 3, which is within the limit, so everything is shown
   * at once. 2 actors and 2 groups give 4, so the collapsed view is capped at 3 rows.
   */
  public void setPersons(CFPersons persons) {
    actors = persons.getActors();
    participants = persons.getOthers();
    int actors_count = actors.size();
    int participants_groups_count = participants.size();
    // Visibility is reset first so that a view hidden by earlier empty data reappears when it is
    // reused.
    setVisibility(CFExpandableActorsView.VISIBLE);
    if (actors_count == 0 && participants_groups_count == 0) {
      setVisibility(CFExpandableActorsView.GONE);
    } else if ((actors_count + participants_groups_count) <= MAXIMUM_ROWS) {
      // Positive infinity means no cap, because the int row counter can never reach it.
      fillViewWithPersons(switcher, Double.POSITIVE_INFINITY);
      more_label.setVisibility(View.GONE);
      findViewById(R.id.parent_layout).setOnClickListener(null);
    } else {
      fillViewWithPersons(switcher, MAXIMUM_ROWS);
      // getNextView is the hidden container that showNext reveals when the user taps.
      fillViewWithPersons(switcher.getNextView(), Double.POSITIVE_INFINITY);
    }
  }

  /**
   * A single row counter runs across both sections. Example with a limit of 3, 2 actors and a
   * group of 4 directors: two actor rows are added, then one director row carrying the role name,
   * and the method returns at 3.
   */
  private void fillViewWithPersons(View container, double maximum_rows) {
    TextView actors_headline = (TextView)container.findViewById(R.id.actors_headline);
    TableLayout actors_table = (TableLayout)container.findViewById(R.id.actors_table);
    TextView participants_headline = (TextView)container.findViewById(R.id.participants_headline);
    TableLayout participants_table = (TableLayout)container.findViewById(R.id.participants_table);

    int current_rows = 0;

    // Clearing both tables first means repeated setPersons calls replace rows instead of adding to
    // them.
    actors_table.removeAllViews();
    participants_table.removeAllViews();
    if (actors.size() != 0) {
      actors_headline.setVisibility(View.VISIBLE);
      actors_table.setVisibility(View.VISIBLE);
      for (CFShowPersonActor actor : actors) {
        TVShowPersonItem table_row = new TVShowPersonItem(getContext());
        table_row.getRoleTextView().setText(actor.getRole());
        table_row.getNameTextView().setText(actor.getName());
        actors_table.addView(table_row);
        current_rows++;
        // The check comes after the row is added, so a limit that is reached yields exactly that
        // many rows.
        if (current_rows >= maximum_rows) break;
      }
    } else {
      actors_headline.setVisibility(View.GONE);
      actors_table.setVisibility(View.GONE);

    }
    // If the actors already used up the limit, the participant heading and table are hidden
    // entirely.
    if (participants.size() != 0 && (current_rows < maximum_rows)) {
      participants_headline.setVisibility(View.VISIBLE);
      participants_table.setVisibility(View.VISIBLE);
      for (Map.Entry<CFShowPersonTypes, ArrayList<CFShowPerson>> entry : participants.entrySet()) {
        if (entry.getValue().size() > 0) {
          int rowCounter = 0;
          for (CFShowPerson per : entry.getValue()) {
            TVShowPersonItem table_row = new TVShowPersonItem(getContext());
            // only the first person of a group shows the role name
            if (rowCounter == 0) {
              table_row.getRoleTextView().setText(CFUIHelper.getTVShowPersonRoleNameFromType(getContext(), per.getPerson_type()));
              table_row.getNameTextView().setText(per.getName());
            } else {
              table_row.getRoleTextView().setText("");
              table_row.getNameTextView().setText(per.getName());
            }
            participants_table.addView(table_row);
            rowCounter++;
            current_rows++;
            // Returns out of both loops at once; the participant heading was already made visible
            // above.
            if (current_rows >= maximum_rows) return;
          }
        }
      }
    } else {
      participants_headline.setVisibility(View.GONE);
      participants_table.setVisibility(View.GONE);
    }
  }
}
