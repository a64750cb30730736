package de.cyreno.android.libs.clientbackend.shiny.models.models;

import de.cyreno.android.libs.clientbackend.shiny.data.CFNews;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Models one news entry or a list of them. The feature bitmask and the matching ContentAdapter are
 * worked out once, on demand, from the entry's news_type.
 */
public class CFNewsModel extends AbstractCFDataModelUsingList<CFNews> {
    /**
     * -1 means "not computed yet". getFeatures() replaces it with a mask that is never negative,
     * since only bits 0 to 4 are ever set.
     */
    private int features = -1;

    /**
     * Stays null until the first getFeatures() call, which picks the adapter together with the
     * feature mask.
     */
    private ContentAdapter contentAdapter;

    /** Use this constructor if you want to model a list of news entries */
    public CFNewsModel() {
    }

    /** Use this constructor if you only want to model one news entry (like if you got one by push) */
    public CFNewsModel(CFNews data) {
        super(data);
    }

    @Override
    public Class<CFNews> getDataClass() {
        return CFNews.class;
    }

    @Override
    protected String getApiPath() { return ""; }

    @Override
    protected Map<String, String> getApiParams() {
        final Map<String, String> map = new HashMap<>();
        // The id is sent in list form, e.g. id 42 becomes "ids" = "[42]".
        map.put("ids", String.format("[%s]", getId()));
        return map;
    }

    /**
     * Returns true if this news entry has the listed feature.
     * @param feature one of FEATURE_*
     * @see #getFeatures()
     */
    public synchronized boolean hasFeature(int feature) {
        // Every bit of the argument must be present. A combined mask such as FEATURE_TITLE |
        // FEATURE_TEXT is true only when both are set, and an argument of 0 is always true.
        return (getFeatures() & feature) == feature;
    }

    /**
     * Returns a bitmask describing the features this news entry has.
     *
     * Not all entries will have all elements; getFeatures() may be called to determine
     * if an element may be in this news entry.
     *
     * getFeatures() will also setup the ContentAdapter, see the implementations of
     * ContentAdapter.fetch*() for more information.
     *
     * @see #hasFeature(int)
     */
    public synchronized int getFeatures() {
        // Computed once and cached, and nothing in this class resets it. Later changes to the data
        // are therefore not seen. Synchronized so the mask and the adapter are always set
        // together.
        if (this.features == -1 || contentAdapter == null) {
            // Cleared to 0 first, so an entry with no usable fields still counts as computed and
            // is not evaluated again.
            this.features = 0;

            final CFNews data = getData();

            // A String switch throws NullPointerException on a null news_type. An unknown type
            // gets the base adapter and no features.
            switch (data.getNews_type()) {
                case "cf_news":
                    if (data.getTitle() != null && !data.getTitle().isEmpty())
                        this.features |= FEATURE_TITLE;

                    if (data.getText() != null && !data.getText().isEmpty())
                        this.features |= FEATURE_TEXT;

                    if (data.getImage() != null && !data.getImage().isEmpty())
                        this.features |= FEATURE_IMAGE;

                    contentAdapter = new CFContentAdapter();
                    break;
                case "fb_news":
                    if (data.getMessage() != null && !data.getMessage().isEmpty())
                        this.features |= FEATURE_TEXT;

                    // A null fb_type throws here as well. Types not listed below leave at most
                    // FEATURE_TEXT set.
                    switch (data.getFb_type()) {
                        case "link":
                        case "video":
                            if (data.getTitle() != null && !data.getTitle().isEmpty())
                                this.features |= FEATURE_TITLE;

                            if (data.getDescription() != null && !data.getDescription().isEmpty())
                                this.features |= FEATURE_DESCRIPTION;

                            if (data.getLink() != null && !data.getLink().isEmpty())
                                this.features |= FEATURE_LINK;

                            // no break!
                        case "photo":
                            // Reached by link and video entries through the fall-through, as well
                            // as by photo entries, so all three can get FEATURE_IMAGE from
                            // picture.
                            if (data.getPicture() != null && !data.getPicture().isEmpty())
                                this.features |= FEATURE_IMAGE;
                            break;
                        default:
                            // nothing to do
                    }

                    contentAdapter = new FBContentAdapter();
                    break;
                case "tw_news":
                    if (data.getText() != null && !data.getText().isEmpty())
                        this.features |= FEATURE_TEXT;

                    // A null media list is treated as an empty one.
                    for (final CFNews.NewsMediaEntity newsMediaEntity : ((data.getMedia_entities() != null) ? data.getMedia_entities() : Collections.<CFNews.NewsMediaEntity>emptyList())) {
                        // The first photo with a non-empty source is enough, and the loop stops
                        // there.
                        if (newsMediaEntity.type.equals("photo") && !newsMediaEntity.source.isEmpty()) {
                            this.features |= FEATURE_IMAGE;
                            break;
                        }
                    }

                    contentAdapter = new TWContentAdapter();
                    break;
                default:
                    contentAdapter = new ContentAdapter();
            }
        }

        return this.features;
    }

    /**
     * Returns a ContentAdapter object configured by this model.
     */
    public synchronized ContentAdapter getContentAdapter() {
        // Lets callers use the adapter without calling getFeatures() first. The one-time setup
        // runs here if needed.
        if (contentAdapter == null)
            getFeatures(); // will setup the adapter for you

        return contentAdapter;
    }

    @Override
    public int getTTL() {
        // 5 * 60 * 1000 = 300000 ms, five minutes.
        return 5*60*1000;
    }

    /**
     * Utility class to make retrieval of the data contained by this news entry easier.
     *
     * ContentAdapter makes available several hooks to configure what data should be shown for a given news-type.
     *
     * ContentAdapter also provides methods to find out which fields contain data.
     *
     */
    public class ContentAdapter {

        /**
         * Returns the id of this news entry, as defined by the backend.
         */
        public long getId() {
            return getData().getId();
        }

        /**
         * Returns the title of this news entry (if available) or an empty String (if there is no title).
         *
         * @see #fetchTitle()
         */
        public String getTitle() {
            // When the flag is absent the hook is not called and "" is returned instead.
            return (hasFeature(FEATURE_TITLE)) ? fetchTitle() : "";
        }

        /**
         * Returns the text of this news entry (if available) or an empty String (if there is no text).
         *
         * @see #fetchText()
         */
        public String getText() {
            return (hasFeature(FEATURE_TEXT)) ? fetchText() : "";
        }

        /**
         * Returns the image most associated to this news entry (if available) or an empty String (if there is no image).
         *
         * @see #fetchImageSource()
         */
        public String getImageSource() {
            return (hasFeature(FEATURE_IMAGE)) ? fetchImageSource() : "";
        }

        /**
         * Returns the description of this news entry (if available) or an empty String (if there is no description).
         *
         * @see #fetchDescription()
         */
        public String getDescription() {
            return (hasFeature(FEATURE_DESCRIPTION)) ? fetchDescription() : "";
        }

        /**
         * Returns the external (web) link linked by this news entry (if available) or an empty String (if there is no link).
         *
         * @see #fetchLink()
         */
        public String getLink() {
            return (hasFeature(FEATURE_LINK)) ? fetchLink() : "";
        }

        /**
         * Returns the publish date of this news entry.
         */
        public DateTime getPublishDate() {
            return getData().getPublished_at();
        }

        /**
         * Hook method to fetch the title of this news entry.
         *
         * Will only be called if hasFeature(FEATURE_TITLE) returns true.
         *
         * @see #getTitle()
         */
        protected String fetchTitle() {
            // The base hooks all return "", so a subclass overrides only the fields its news type
            // supplies.
            return "";
        }

        /**
         * Hook method to fetch the text of this news entry.
         *
         * Will only be called if hasFeature(FEATURE_TEXT) returns true.
         *
         * @see #getText()
         */
        protected String fetchText() {
            return "";
        }

        /**
         * Hook method to fetch the image url of this news entry.
         *
         * Will only be called if hasFeature(FEATURE_IMAGE) returns true.
         *
         * @see #getImageSource()
         */
        protected String fetchImageSource() {
            return "";
        }

        /**
         * Hook method to fetch the description of this news entry.
         *
         * Will only be called if hasFeature(FEATURE_DESCRIPTION) returns true.
         *
         * @see #getDescription()
         */
        protected String fetchDescription() {
            return "";
        }

        /**
         * Hook method to fetch the link of this news entry.
         *
         * Will only be called if hasFeature(FEATURE_LINK) returns true.
         *
         * @see #getLink()
         */
        protected String fetchLink() {
            return "";
        }
    }

    /**
     * Adapter for "cf_news". Title, text and image map straight to the entry's fields.
     */
    public final class CFContentAdapter extends ContentAdapter {
        @Override
        protected String fetchTitle() {
            return getData().getTitle();
        }

        @Override
        protected String fetchText() {
            return getData().getText();
        }

        @Override
        protected String fetchImageSource() {
            return getData().getImage();
        }
    }

    /**
     * Adapter for "fb_news". The text comes from message rather than text.
     */
    public final class FBContentAdapter extends ContentAdapter {
        @Override
        protected String fetchTitle() {
            return getData().getTitle();
        }

        @Override
        protected String fetchText() {
            return getData().getMessage();
        }

        @Override
        protected String fetchImageSource() {
            // Photo posts use source; link and video posts use picture.
            return (getData().getFb_type().equals("photo")) ? getData().getSource() : getData().getPicture();
        }

        @Override
        protected String fetchDescription() {
            return getData().getDescription();
        }

        @Override
        protected String fetchLink() {
            return getData().getLink();
        }
    }

    /**
     * Adapter for "tw_news". It supplies only text and the first photo media entity, with no
     * title, description or link.
     */
    public final class TWContentAdapter extends ContentAdapter {
        @Override
        protected String fetchText() {
            return getData().getText();
        }

        @Override
        protected String fetchImageSource() {
            // Through getImageSource this runs only when FEATURE_IMAGE is set, which requires a
            // non-null list containing a photo.
            for (final CFNews.NewsMediaEntity newsMediaEntity : getData().getMedia_entities()) {
                if (newsMediaEntity.type.equals("photo") && !newsMediaEntity.source.isEmpty())
                    return newsMediaEntity.source;
            }
            return "";
        }
    }

    /**
     * Each flag is a single bit so flags can be OR-ed into one mask, e.g. TEXT | IMAGE = 1 + 4 =
     * 5.
     */
    public static final int FEATURE_TEXT = 1<<0, FEATURE_TITLE = 1<<1, FEATURE_IMAGE = 1<<2, FEATURE_DESCRIPTION = 1<<3, FEATURE_LINK = 1<<4;
}
