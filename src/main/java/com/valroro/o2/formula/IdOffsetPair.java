/*
 * One entry of IdOffsetMap; putValue changes its value in place and leaves its key as constructed.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class IdOffsetPair extends BaseValue {
    public int key = 0;
    public int value = 0;

    /**
     * 构造函数，实例化时完成最初的初始化工作
     */
    public IdOffsetPair(int key, int value) {
        this.key = key;
        this.value = value;
    }
}
