package com.android.college.pickerview.listener;

/**
 * 实现本类，可以为Picker提供文本
 *
 */
public interface IPickerViewData {
    /**
     * picker滚轮显示的文本，如果想要显示的内容不是一个String，请把对应的String传递给Picker<br/>
     * 例如你写了一个Province的bean，想让Picker直接显示Province.name的值<br/>
     * 则在Province的类中返回name值<br/>
     *
     * @return
     */
    public abstract String getPickerViewText();
}
