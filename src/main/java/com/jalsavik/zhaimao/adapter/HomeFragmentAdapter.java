package com.jalsavik.zhaimao.adapter;

/**
 * Named only as the type of an unused field in MenuFragment.
 */
public class HomeFragmentAdapter {
}
