/*
 * Callback contract for list items: tap, long press and child-view tap, each with the view and its
 * position.
 */
package com.jalsavik.recyclerview.interfaces;

import android.view.View;

/**
 * 点击Item的接口  需要实现的方法：item点击
 * item的长按点击
 * item的子控件点击
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onItemSubViewClick(View view, int position);
}
