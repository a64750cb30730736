/*
 * Callbacks for loading shows: receive loaded shows grouped by CategoryType, and be told that a
 * load request was made.
 */
package de.cyreno.android.libs.common_ui.ui.ui.interfaces;

import de.cyreno.android.libs.clientbackend.core.data.CFShow;
import de.cyreno.android.libs.clientbackend.core.enums.CategoryType;

import java.util.HashMap;
import java.util.List;

public interface InitShowInterface {
    void onShowFinishLoadPopulate(HashMap<CategoryType, List<CFShow>> stringListHashMap);
    void madeRequestForLoadShow();
}
