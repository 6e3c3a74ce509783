package com.example.xunda.widget;

import java.util.ArrayList;

public class MaxLengthList<E> extends ArrayList<E> {

    /**
     *要设置的长度
     */
    private int maxLength = 3;

    @Override
    public boolean add(E object) {
        // Only add(E) is limited; addAll and add(int, E) are not.
        if (this.size() >= maxLength) {
            return false;
        }
        return super.add(object);
    }

    /**
     *设置长度为n，n为0时使用默认长度3
     */
    public void setMaxLength(int n) {
        // Negative values are stored as given, which makes every add after that fail.
        if(n == 0){
            this.maxLength = 3;
        }else {
            this.maxLength = n;
        }

    }
}
