/*
 * Holds one content item's source, type and filter strings as filled from parsed JSON. isImage
 * checks whether the type starts with "image/", and getFilterType turns the filter string into an
 * enum. Equality and hashing cover all three fields.
 */
package li.yapp.sdk.model.gson;

import java.util.Objects;

@SuppressWarnings ( "unused" )
public class YLContent {

    public String _src;
    public String _type;
    public String _filter;

    public boolean isImage () {
        if ( _type == null ) {
            return false;
        }
        return _type.startsWith ( "image/" );
    }

    public Filter getFilterType () {
        if(_filter == null) return Filter.COLOR;
        // Only a filter beginning with "none" gives NONE; null, empty or any other text falls back
        // to COLOR, e.g. "none" gives NONE and "sepia" gives COLOR.
        if(_filter.startsWith ( Filter.NONE.getText())) return Filter.NONE;
        return Filter.COLOR;
    }


    public enum Filter {
        NONE("none"), COLOR("color");
        private String text;

        Filter(String text) { this.text = text; }

        public String getText() { return text; }
    }

    @Override
    public boolean equals ( Object o ) {
        if ( this == o ) {
            return true;
        }

        if ( o == null || getClass () != o.getClass () ) {

            return false;
        }

        YLContent content = ( YLContent ) o;
        return Objects.equals ( _src, content._src ) &&
                Objects.equals ( _type, content._type ) &&
                Objects.equals ( _filter, content._filter );
    }

    @Override
    public int hashCode () {

        return Objects.hash ( _src, _type, _filter );
    }
}
