/*
 * Photo grid adapter that keeps a per-position toggle array for multi-selection, overriding the
 * selection hooks of SelectPhotoAdapter.
 */
package com.example.xunda.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 本地相册照片网格，多选（点击切换选中）
 */
public class DeletePhotoAdapter extends SelectPhotoAdapter {
    private boolean[] isCheck;

    public DeletePhotoAdapter(Context context, ArrayList<String> list) {
        super(context, list);
        // Sized once from the list, so the list must not grow afterwards; all entries start
        // unselected.
        isCheck = new boolean[list.size()];
    }

    @Override
    protected boolean isSelected(int position) {
        return isCheck[position];
    }

    public boolean[] getSelectPhoto() {
        return isCheck;
    }

    @Override
    public void setSelectPhoto(int position) {
        isCheck[position] = !isCheck[position];
    }
}
