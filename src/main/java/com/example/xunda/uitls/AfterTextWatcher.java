package com.example.xunda.uitls;

import android.text.TextWatcher;

/**
 * 只关心改动后文字的 TextWatcher：子类只写 afterTextChanged
 */
public abstract class AfterTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
