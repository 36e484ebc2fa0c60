/*
 * Extends the common entry with a content item and resolves the entry's image url lazily, storing
 * the result in _url so later calls and equality see the cached value. It also picks the first
 * non-image link as the entry's target and hands the image url to YLImageUtil for sizing.
 */
package li.yapp.sdk.model.gson;

import android.content.Context;

import java.util.Objects;

import li.yapp.sdk.util.YLImageUtil;

@SuppressWarnings({"WeakerAccess", "unused"})
public class YLEntry extends YLCommonEntry {
    private static final String TAG = "YLEntry";

    public YLContent content = new YLContent();

    public String _url = null;

    public String getContentImageUrl () {
        // the image url is resolved once and cached in _url
        if ( _url != null ) {
            return _url;
        }
        if ( content != null && content.isImage () && content._src != null && ! content._src.isEmpty () ) {
            _url = content._src;
        } else {
            // An empty string, not null, marks "no image" so the lookup is not repeated; content
            // changed after the first call is not seen.
            _url = "";
        }
        return _url;
    }

    // The href of the first link that is not an image, or null: where the entry leads.
    public String getUrlLink () {
        if ( link == null ) return null;
        for ( YLLink l : link ) {
            // A link with no type counts as non-image.
            if ( l != null && ( l._type == null || ! l._type.startsWith ( "image/" ) ) ) return l._href;
        }
        return null;
    }

    public YLImageUtil.Size getContentImageSize ( Context context ) {
        return YLImageUtil.parseImageUrlToSize ( context, getContentImageUrl () );
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass () != o.getClass () ) {
            return false;
        }
        YLEntry entry = ( YLEntry ) o;
        return Objects.equals ( content, entry.content ) &&
                Objects.equals ( _url, entry._url );
    }

    @Override
    public int hashCode () {
        return Objects.hash ( content, _url );
    }
}
