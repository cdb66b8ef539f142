package unnamed;

import java.util.List;

/**
 * The artist tags' adapter of SearchFragment: a TagAdapter of the tag-flow layout over a list of
 * names.
 */
public abstract class TagAdapter<T> extends com.zhy.view.flowlayout.TagAdapter<T> {

    public TagAdapter(List<T> names) {
        super(names);
    }
}
