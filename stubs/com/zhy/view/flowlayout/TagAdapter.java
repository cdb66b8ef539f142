// Stands in for the TagAdapter of the tag-flow library (com.zhy.view.flowlayout), which Maven Central
// does not serve: a small working replacement.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Holds the tag data of a TagFlowLayout and builds one view per tag.
 */
public abstract class TagAdapter<T> {

    private final List<T> tagDatas;

    public TagAdapter(List<T> datas) {
        tagDatas = datas;
    }

    public int getCount() {
        return tagDatas == null ? 0 : tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
