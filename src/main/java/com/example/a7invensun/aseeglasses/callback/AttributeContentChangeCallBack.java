/*
 * Two-method listener that receives a changed content string, or an operation type with a content
 * key.
 */
package com.example.a7invensun.aseeglasses.callback;

public interface AttributeContentChangeCallBack {

    void contentChangeCallBack(String change_content_string);
    //当参数内容或参数发生变化时，回调布局和底部参数界面更新

    void updateContentCallBack(int operate_type, String key_content_id);
    //更新参数内容界面

}
