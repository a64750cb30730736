/*
 * Fills the whole content area with the one fragment that createContentFragment returns. The
 * fragment gets the inherited params as arguments and, optionally, a tag from getTransactionTag.
 */
package de.cyreno.android.libs.common_ui.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public abstract class CFSingleFragmentActivity extends CFParamActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment committed earlier, so a new
        // fragment is only built and committed on first creation.
        if (savedInstanceState != null) return;
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        String tag = getTransactionTag();
        Fragment f = createContentFragment();
        if (params != null) f.setArguments(params);
        if (tag == null) {
            t.replace(android.R.id.content, f);
        } else {
            t.replace(android.R.id.content, f, tag);
        }
        t.commit();
    }

    /**
     * Subclasses override this to give the fragment a tag; null means replace without a tag.
     */
    protected String getTransactionTag() {
        return null;
    }

    protected abstract Fragment createContentFragment();
}
