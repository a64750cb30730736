/*
 * Base for the video screens: reports a TTL of zero to the smart fragment activity and answers the
 * comment and tab-animation callbacks by doing nothing.
 */
package de.quaneza.ui.activities.video;

import de.cyreno.android.libs.common_ui.ui.smart.CFSmartFragmentActivity;
import de.cyreno.android.libs.common_ui.ui.ui.interfaces.OnNewCommentsAddedListener;

public abstract class VSVideoActivity extends CFSmartFragmentActivity implements OnNewCommentsAddedListener
{
    @Override
    protected int getTTL()
    {
        return 0;
    }

    @Override
    public void onNewCommentsAdded()
    {
    }

    @Override
    public void clearFadingAnimationOnTab()
    {
    }
}
