/*
 * Shows the comment stream for a publisher's chat as one tab page. It resolves the publisher from
 * the "publisher_id" parameter, follows its chat show id to a show model, and then embeds a
 * VSCommentStreamFragment for that show as a child fragment. doLoadData fetches both models in
 * sequence through CacheController and settles a single deferred, and doFillView reads the stored
 * show only after a successful load. Parameters live in params, which onCreate fills and
 * onSaveInstanceState writes back under "params".
 */
package de.quaneza.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.cyreno.android.libs.clientbackend.shiny.cache.CacheController;
import de.cyreno.android.libs.clientbackend.shiny.helper.CFBundleHelper;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.FailDelegation;
import de.cyreno.android.libs.clientbackend.shiny.helper.deferreds.SimpleDeferred;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFPublisherModel;
import de.cyreno.android.libs.clientbackend.shiny.models.models.CFShowModel;
import de.cyreno.android.libs.common_ui.ui.fragments.CFTabControllerFragment;
import de.cyreno.android.libs.common_ui.ui.smart.AutoLoadingDataFragmentDelegate;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragment;
import de.cyreno.android.libs.common_ui.ui.smart.DataFragmentDelegate;
import de.quaneza.R;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class VSPublisherDetailCommentStreamFragment extends DataFragment implements CFTabControllerFragment.CFTabContentPage
{
    public static VSPublisherDetailCommentStreamFragment newInstance(Bundle args)
    {
        VSPublisherDetailCommentStreamFragment fragment = new VSPublisherDetailCommentStreamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parameter bundle for this page; doLoadData reads "publisher_id" from it.
     */
    private Bundle params;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so params is already available if the superclass's start-up
        // leads to doLoadData, which dereferences it without a null check.
        params = CFBundleHelper.getParamsFromSavedInstanceState(savedInstanceState, this);

        super.onCreate(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated layout has to contain the R.id.childFragment container, because doFillView
        // replaces its content with the comment stream.
        return inflater.inflate(R.layout.fragment_publisher_detail_chat, container, false);
    }

    /**
     * Assigned only inside the second cache callback, right before the load deferred resolves, so
     * it is set whenever didLoadData is true.
     */
    private CFShowModel show;

    /**
     * {@inheritDoc}
     */
    @Override
    public Promise<?, Exception, ?> doLoadData()
    {
        final SimpleDeferred dataLoadDeferred = new SimpleDeferred();

        final String publisherId = params.getString("publisher_id");

        // Two dependent cache lookups: the publisher by id, then the show whose id is that
        // publisher's chat show id. A failure at either step is handed to a FailDelegation
        // wrapping dataLoadDeferred, and the returned promise settles only through that deferred.
        CacheController.getInstance().get(CFPublisherModel.class, publisherId).done(new DoneCallback<CFPublisherModel>()
        {
            @Override
            public void onDone(CFPublisherModel publisherModel)
            {
                CacheController.getInstance().get(CFShowModel.class, publisherModel.getData().getChat_show_id()).done(new DoneCallback<CFShowModel>()
                {
                    @Override
                    public void onDone(CFShowModel showModel)
                    {
                        VSPublisherDetailCommentStreamFragment.this.show = showModel;
                        dataLoadDeferred.resolve();
                    }
                }).fail(new FailDelegation<Void>(dataLoadDeferred));

            }
        }).fail(new FailDelegation<CFPublisherModel>(dataLoadDeferred));

        return dataLoadDeferred.promise();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doFillView(boolean didLoadData)
    {
        // This method adds nothing when loading failed; the child is built only after a successful
        // load, with the show's data passed as a parcelable.
        if (didLoadData)
        {
            Bundle args = new Bundle();
            args.putParcelable("show", show.getData());
            args.putString("categoryType", "cc");

            VSCommentStreamFragment commentStreamFragment = VSCommentStreamFragment.newInstance(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace rather than add, under a fixed tag, so filling the view again swaps out the
            // earlier comment stream instead of stacking another one; commit only schedules the
            // change.
            transaction.replace(R.id.childFragment, commentStreamFragment, "commentStreamFragment");
            transaction.commit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDataFailedToLoad(Exception ex)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Promise<?, Exception, ?> doTriggerDataLoad()
    {
        return dataFragmentDelegate.triggerDataLoad();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doTriggerDataLoadIfNecessarry()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageDeselected()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doPrepareOptionsMenu(Menu menu)
    {
        // We just use this method from our superclass
        onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // We just use this method from our superclass
        onCreateOptionsMenu(menu, inflater);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleOptionsItemSelection(MenuItem item)
    {
        // Forwarded to this fragment's own onOptionsItemSelected, like the two menu methods above.
        return onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DataFragmentDelegate createDataFragmentDelegate()
    {
        return new AutoLoadingDataFragmentDelegate(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTTL()
    {
        return 60000;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Written before the superclass adds its state, so a recreated fragment's
        // savedInstanceState carries params back into onCreate.
        outState.putBundle("params", params);

        super.onSaveInstanceState(outState);
    }
}
